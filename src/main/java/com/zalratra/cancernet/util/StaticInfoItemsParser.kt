/*
 * Reads the whole stream as UTF-8 text and turns it into content nodes through XMLHelper.parseXML.
 */
package com.zalratra.cancernet.util

import com.zalratra.cancernet.model.ContentNode

import java.io.InputStream

class StaticInfoItemsParser {

    fun parse(inputStream: InputStream): ArrayList<ContentNode> {
        return XMLHelper.parseXML(inputStream.bufferedReader().readText())
    }
}
