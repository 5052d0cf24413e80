/*
 * Fetches remote content: callService performs a JSON GET and turns every outcome, including a
 * missing permission, an SSL failure or an error status, into a NetworkResponse. getArticle and
 * getCancerTypeArticle download an XML feed, parse it with DOM and turn its items into display
 * HTML or ContentNode children. The class keeps no fields, and callers reach its single instance
 * through the companion object. readStream and readByteStream are used only by callService.
 */
package com.zalratra.cancernet.net

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.text.Html

import androidx.core.content.ContextCompat

import com.zalratra.cancernet.R
import com.zalratra.cancernet.model.ContentNode
import com.zalratra.cancernet.model.NetworkResponse

import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.StringWriter
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.Charset

import javax.net.ssl.SSLException
import javax.xml.parsers.DocumentBuilderFactory
import javax.xml.transform.OutputKeys
import javax.xml.transform.TransformerFactory
import javax.xml.transform.dom.DOMSource
import javax.xml.transform.stream.StreamResult

import org.w3c.dom.Element

import timber.log.Timber

@Suppress("PrivatePropertyName")
class HttpHelper private constructor() {

    /**
     * Returns success only for a 2xx status. Every other path, including exceptions, yields a
     * failed NetworkResponse instead of throwing; only the null-URL check on the next line throws.
     */
    fun callService(context: Context, url: URL?): NetworkResponse {
        requireNotNull(url) { "Cannot perform network request: URL is required." }
        // Checked before any connection is opened; a denial returns SC_OS_PERMISSION_BLOCKED with
        // no body.
        val permInternet: Int = ContextCompat.checkSelfPermission(context, Manifest.permission.INTERNET)
        return if (permInternet != PackageManager.PERMISSION_GRANTED) {
            NetworkResponse(false, NetworkResponse.SC_OS_PERMISSION_BLOCKED)
        } else {
            // -1 marks a request that never got a status; if it is never replaced, it fails the
            // final 2xx check.
            var responseCode = -1
            var responseMessage: String? = null
            var responseBody: String? = null
            var urlConnection: HttpURLConnection? = null
            try {

                urlConnection = url.openConnection() as HttpURLConnection

                urlConnection.doInput = true
                urlConnection.setRequestProperty("Accept", "application/json")
                urlConnection.setRequestProperty("User-Agent", context.getString(R.string.user_agent))

                // If the first read of the status throws, a second read is tried; if that also
                // throws, the outer catch handles it with responseCode still -1.
                try {
                    responseCode = urlConnection.responseCode
                } catch (ioEx: IOException) {
                    responseCode = urlConnection.responseCode
                }

                responseMessage = urlConnection.responseMessage

                // For status 400 and up the body comes from errorStream, because inputStream
                // throws for such codes; a 404 with an error page returns that page as the failed
                // response's body.
                if (responseCode >= 400 && urlConnection.errorStream != null) {
                    val inputStream = BufferedInputStream(urlConnection.errorStream)
                    responseBody = readStream(inputStream)
                    inputStream?.close()
                } else if (urlConnection.inputStream != null) {
                    val inputStream = BufferedInputStream(urlConnection.inputStream)
                    responseBody = readStream(inputStream)
                    inputStream?.close()
                }
            } catch (ex: Exception) {
                // An SSLException replaces any status with SC_SSL_ERROR. A 4xx or 5xx status is
                // kept, so the failure still reports what the server answered.
                if (ex is SSLException) {
                    responseCode = NetworkResponse.SC_SSL_ERROR
                } else if (responseCode in 200..299) {
                    // A body that could not be read is no success.
                    responseCode = -1
                }

                Timber.e(ex, "Exception caught while attempting to execute HTTP GET ($url)")
                ex.printStackTrace()
            } finally {
                // Runs on every path, so the connection is released even after an exception.
                urlConnection?.disconnect()
            }

            if (responseCode in 200..299) {
                NetworkResponse(true, responseCode, responseBody)
            } else {
                Timber.e("Request failed ($responseCode, $responseMessage), URL = $url")
                NetworkResponse(false, responseCode, responseBody)
            }
        }
    }

    /**
     * Downloads a feed and returns its first item as HTML, headed by its centered, italic
     * publication date. Title, link, dc:creator, pubDate and guid are removed from the item, so
     * only its other children appear in the body. If the item or any of those five elements is
     * missing, or one is not a direct child of the item, the cast or removeChild throws to the
     * caller.
     */
    @Throws(Exception::class)
    fun getArticle(url: String): String {
        val url = URL(url)
        val stream = url.openStream()

        val dbFactory = DocumentBuilderFactory.newInstance()
        dbFactory.isValidating = false
        val dBuilder = dbFactory.newDocumentBuilder()
        val document = stream.use { dBuilder.parse(it) }

        val rss = document.getElementsByTagName("item").item(0) as Element

        val title = rss.getElementsByTagName("title").item(0) as Element
        rss.removeChild(title)

        val link = rss.getElementsByTagName("link").item(0) as Element
        rss.removeChild(link)

        // The factory is not namespace aware by default, so the prefixed name dc:creator is what
        // matches.
        val creator = rss.getElementsByTagName("dc:creator").item(0) as Element
        rss.removeChild(creator)

        val pubDate = rss.getElementsByTagName("pubDate").item(0) as Element
        rss.removeChild(pubDate)

        val guid = rss.getElementsByTagName("guid").item(0) as Element
        rss.removeChild(guid)

        val transformerFactory = TransformerFactory.newInstance()
        val transformer = transformerFactory.newTransformer()
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8")
        transformer.setOutputProperty(OutputKeys.INDENT, "yes")
        val writer = StringWriter()
        // The detached pubDate element is serialized on its own, with its tags.
        transformer.transform(DOMSource(pubDate), StreamResult(writer))
        val publicationDate = writer.toString()


        val writer2 = StringWriter()
        transformer.transform(DOMSource(rss), StreamResult(writer2))

        // escapeHtml escapes every tag and entity, and the replacements below undo this in stages.
        // Feed text stored as &lt;p&gt; becomes &amp;lt;p&amp;gt;, which the first pair restores
        // to <p>. The plain &lt;/&gt; pair then restores the serializer's own tags. Relative href
        // and src values are made absolute first, because the image replacements match only
        // absolute URLs. h2 headings become HTML comments, and iframe tags are renamed so they are
        // not rendered.
        val output =
            "<div style=\"text-align: center;\"><i>$publicationDate</i></div><br/><br/>$writer2"

        // Unescape the feed markup, make site-relative links absolute and hide unwanted media
        return Html.escapeHtml(output)
            .replace("&amp;lt;", "<")
            .replace("&amp;gt;", ">")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("href=\"/", "href=\"http://www.portal.example/")
            .replace("src=\"/", "src=\"http://www.portal.example/")
            .replace("<h2", "<!--")
            .replace("</h2>", "-->")
            .replace("&amp;amp;", "&")
            .replace("class=\"content\"", "style=\"display:none;\"")
            .replace("&amp;#128;&amp;#148;", "")
            .replace("iframe", "iframe_remove")
            .replace(
                "img src=\"http://www.portal.example/sites/portal.example/files/imported/audio.png",
                "img_hide src=\"http://www.portal.example/sites/portal.example/files/imported/audio.png"
            )
            .replace(
                "img style=\"margin-left: 3px; margin-right: 3px;\" src=\"http://www.portal.example/sites/portal.example/files/audio_play_icon.png",
                "img_hide src=\"http://www.portal.example/sites/portal.example/files/imported/audio.png"
            )
            .replace(
                "http://www.portal.example/sites/portal.example/files/imported/video.png",
                "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNgqAcAAIIAgLO2btEAAAAASUVORK5CYII="
            )
            .replace(
                "http://www.portal.example/sites/portal.example/files/imported/audio.png",
                "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNgqAcAAIIAgLO2btEAAAAASUVORK5CYII="
            )
            .replace(
                "img src=\"http://www.portal.example/sites/portal.example/files/imported/audio.png",
                "img_hide src=\"http://www.portal.example/sites/portal.example/files/imported/audio.png"
            )
            .replace("href=\"sites/", "href=\"http://www.portal.example/sites/")
    }

    /**
     * Replaces parent.childNodes with one ContentNode per item of the first channel, in feed
     * order, each linked back to parent. The list is assigned before the loop, so an exception
     * partway through leaves the earlier children attached; the catch logs it and rethrows it.
     */
    @Throws(Exception::class)
    fun getCancerTypeArticle(url: String?, parent: ContentNode) {
        try {
            val url = URL(url)
            val stream = url.openStream()

            val dbFactory = DocumentBuilderFactory.newInstance()
            dbFactory.isValidating = false
            val dBuilder = dbFactory.newDocumentBuilder()
            val doc = stream.use { dBuilder.parse(it) }
            val transformerFactory = TransformerFactory.newInstance()
            val transformer = transformerFactory.newTransformer()
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8")
            transformer.setOutputProperty(OutputKeys.INDENT, "yes")

            val channel = doc.getElementsByTagName("channel").item(0) as Element

            val writer2 = StringWriter()
            transformer.transform(DOMSource(channel), StreamResult(writer2))

            val list = channel.getElementsByTagName("item")
            parent.childNodes = ArrayList()

            val len = list.length

            for (j in 0 until len) {
                val element = list.item(j) as Element

                val child = ContentNode()
                val title = element.getElementsByTagName("title").item(0).textContent.trim()
                // Only the text after the last " -" becomes the name. For "Cancer Types - Lung"
                // the dash is at 12, and substring(15) skips " - " to give "Lung". A title without
                // " -" is used whole. A title ending in " -" makes substring throw.
                val dash = title.lastIndexOf(" -")
                val name = if (dash < 0) title else title.substring(dash + 3)
                val description =
                    element.getElementsByTagName("description").item(0).textContent.trim()

                child.name = name
                // textContent has already decoded entities, so escapeHtml re-escapes the text and
                // only < and > are restored. For example, <b>x</b> becomes &lt;b&gt;x&lt;/b&gt;
                // and then <b>x</b> again, while & stays as &amp;.
                child.description = Html.escapeHtml(description)
                    .replace("&amp;lt;", "<")
                    .replace("&amp;gt;", ">")
                    .replace("&lt;", "<")
                    .replace("&gt;", ">")
                child.parentNode = parent
                parent.childNodes?.add(child)
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to load article")
            // The caller is told, as the children may be missing or partial.
            throw e
        }
    }

    @Throws(IOException::class)
    private fun readStream(inputStream: InputStream): String {
        // Always decodes as UTF-8, whatever charset the server declares; an empty stream gives an
        // empty string.
        val allDataBytes = readByteStream(inputStream)
        val charset = Charset.forName("UTF-8")
        return String(allDataBytes, 0, allDataBytes.size, charset)
    }

    @Throws(IOException::class)
    private fun readByteStream(inputStream: InputStream): ByteArray {
        // Copies in 1024-byte chunks until read returns -1, writing only the bytes each call
        // filled; 2500 bytes arrive as 1024, 1024 and 452. The caller closes the stream.
        val bos = ByteArrayOutputStream()
        val size = 1024
        val buf = ByteArray(size)
        var read = 0
        while (inputStream.read(buf).also { read = it } != -1) {
            bos.write(buf, 0, read)
        }
        return bos.toByteArray()
    }

    companion object {
        /**
         * Created once with the class; getInstance returns this same object.
         */
        @get:JvmName("instance") val instance = HttpHelper()
        fun getInstance() = instance
    }
}
