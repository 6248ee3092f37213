/*
 * Sends one HTTP request per call and returns the whole answer body as UTF-8 text, or throws one
 * of two IOException subclasses. The short GET overload forwards to the full overload with no body
 * and no content type. The full overload opens a new connection, sets timeouts and method, writes
 * the body if there is one, checks the status and reads the answer. The object keeps no fields, so
 * calls share no connection or state, and the connection is disconnected in finally whenever one
 * was opened.
 */
package air.ru.samis.pribyvalka63.backend

import java.io.IOException
import java.net.HttpURLConnection
import java.net.NoRouteToHostException
import java.net.URL
import java.net.UnknownHostException

/**
 * Plain HTTP over HttpURLConnection, text in UTF-8. Every failure reaches the caller as one of the
 * two IOExceptions below, so the screens can tell "no internet" from "server down".
 */
object NetworkUtils {
    /**
     * A value for the contentType parameter that declares the body as form-encoded UTF-8 text.
     */
    const val CONTENT_TYPE_FORM_URLENCODED = "application/x-www-form-urlencoded; charset=UTF-8"

    /** The server answered with a non-2xx status, or did not answer at all (timeout, refused). */
    class TosamaraDownException(message: String?, cause: Throwable? = null) : IOException(message, cause)

    /** The device has no connection: the host name cannot be resolved or no route leads to it. */
    class InternetDownException(message: String?, cause: Throwable? = null) : IOException(message, cause)

    /** GET request; the body of the answer is returned as text. */
    @JvmStatic
    @Throws(IOException::class)
    fun downloadUrlToString(url: String, timeoutMs: Int): String =
            downloadUrlToString(url, null, "GET", null, timeoutMs)

    /**
     * Sends body (when not null) with the given method and content type. timeoutMs applies to
     * connecting and to reading each.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun downloadUrlToString(url: String, body: String?, method: String, contentType: String?, timeoutMs: Int): String {
        /**
         * Declared outside try so that finally can disconnect it. It stays null if the url cannot
         * be parsed; that MalformedURLException is an IOException, so it reaches the caller as
         * TosamaraDownException.
         */
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connectTimeout = timeoutMs
            connection.readTimeout = timeoutMs
            connection.requestMethod = method
            connection.setRequestProperty("Accept-Charset", "UTF-8")
            if (body != null) {
                val bytes = body.toByteArray(Charsets.UTF_8)
                connection.doOutput = true
                if (contentType != null) connection.setRequestProperty("Content-Type", contentType)
                // The declared length is the byte count, not the character count. For example, a
                // body of two Cyrillic letters is 2 chars but 4 bytes in UTF-8, and 4 is what is
                // declared and written.
                connection.setFixedLengthStreamingMode(bytes.size)
                connection.outputStream.use { it.write(bytes) }
            }
            // Reading responseCode sends the request if it has not been sent yet and waits for the
            // status line. Connect and read timeouts therefore surface here as IOException and are
            // mapped below.
            val code = connection.responseCode
            // Any status outside 200..299 throws here, for example 304 or 503, with the code and
            // the url in the message.
            if (code !in 200..299) throw TosamaraDownException("HTTP $code from $url")
            return connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: TosamaraDownException) {
            // Rethrown unchanged so that the broader IOException branch below does not wrap it a
            // second time.
            throw e
        } catch (e: UnknownHostException) {
            throw InternetDownException(e.message, e)
        } catch (e: NoRouteToHostException) {
            throw InternetDownException(e.message, e)
        } catch (e: IOException) {
            // timeouts, refused connections, broken answers
            throw TosamaraDownException(e.message, e)
        } finally {
            // Runs after success and after every exception, so each call ends with its own
            // connection disconnected.
            connection?.disconnect()
        }
    }
}
