// Stand-in for the analytics SDK's callback type, the one MobileCore.start takes.
package com.adobe.marketing.mobile

fun interface AdobeCallback<T> {
    fun call(value: T)
}
