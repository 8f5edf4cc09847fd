/*
 * Streams an HTTP response body into a file and reports progress, with pause and cancel flags kept
 * per download URL in two synchronized maps. simpleDownload builds a DownloadWrapper from the
 * caller's block and resets both flags for its URL. It then sends the request on the IO dispatcher
 * and passes a successful response to realDownload. realDownload copies the body in 1 KB chunks,
 * checks the flags before each write and clears both entries when it ends. Failures from the
 * request or from the copy go to the wrapper's onDownloadFailed.
 */
package app.download

import android.util.Log
import d.f.lazy.SafeLazy
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Collections
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Response

class DownloadHelper private constructor() {
    /**
     * Keyed by download URL; while the value is true, realDownload sleeps in 300 ms steps before
     * its next write.
     */
    private val paused = Collections.synchronizedMap(HashMap<String, Boolean>())
    private val cancelled = Collections.synchronizedMap(HashMap<String, Boolean>())
    companion object : SafeLazy<DownloadHelper>({ DownloadHelper() })

    internal suspend fun realDownload(response: Response, wrapper: DownloadWrapper) {
        val downloadUrl = wrapper.downloadUrl
        val input: InputStream? = response.body?.byteStream()
        // A missing body or a non-2xx status closes the response and reports failure without
        // touching the target file.
        if (input == null || !response.isSuccessful) {
            response.close()
            wrapper.onDownloadFailed(IllegalStateException("illegal input stream"))
        } else {
            // The US locale keeps the decimal separator a dot, so toFloat can parse the text back;
            // for example, 512 of 1536 bytes formats as 00.33 and gives 0.33.
            val decimalFormat = DecimalFormat("00.00", DecimalFormatSymbols.getInstance(Locale.US))
            val targetFile = File(wrapper.storedFilePath)
            val buff = ByteArray(1024)
            var output: FileOutputStream? = null

            try {
                targetFile.parentFile?.run {
                    if (!exists()) mkdirs()
                }
                if (!targetFile.exists()) targetFile.createNewFile()

                // With an unknown length (-1), no progress is reported per chunk, only the final
                // 1.
                val fileSize = response.body?.contentLength() ?: -1L

                var downloadedLength: Long = 0
                if (fileSize == -1L) {
                    Log.e("Download", "error on get contentLength for download url: $downloadUrl, maybe service internal error")
                }
                // Opened without append, so an existing file at this path is overwritten from its
                // start.
                output = FileOutputStream(targetFile)

                var bytesRead = input.read(buff)
                while (bytesRead != -1) {
                    // A cancelled download drops the partial file, stops reading and reports the failure
                    if (cancelled[downloadUrl] == true) {
                        targetFile.delete()
                        cancelled.remove(downloadUrl)
                        wrapper.onDownloadFailed(IllegalStateException("download cancelled"))
                        return
                    }

                    // Blocks the current thread while the download is paused
                    while (paused[downloadUrl] == true) {
                        try { Thread.sleep(300L) } catch (ex: Exception) { ex.printStackTrace() }
                    }

                    output.write(buff, 0, bytesRead)
                    downloadedLength += bytesRead
                    if (fileSize > 0) {
                        val percent = (downloadedLength * 1.0f / fileSize)
                        val percentFormat = decimalFormat.format(percent).toFloat()
                        wrapper.onProgressChange(percentFormat)
                    }
                    bytesRead = input.read(buff)
                }
                output.flush()

                // Completion reports 1 even when the length was unknown or the rounded ratios
                // never reached it.
                wrapper.onProgressChange(1f)
                wrapper.onDownloadFinished()
            } catch (ex: Exception) {
                ex.printStackTrace()
                wrapper.onDownloadFailed(ex)
            } finally {
                input.close()
                output?.close()
                // Clearing both flags here keeps a later download of the same URL from starting
                // paused or cancelled.
                paused.remove(downloadUrl)
                cancelled.remove(downloadUrl)
            }
        }
    }

    suspend fun simpleDownload(init: DownloadWrapper.() -> Unit) {
        val wrapper = DownloadWrapper()
        wrapper.init()
        // Both flags start false, so the copy runs until something else sets them.
        this.paused[wrapper.downloadUrl] = false
        this.cancelled[wrapper.downloadUrl] = false

        sendRequest {
            flowDispatcher = Dispatchers.IO
            baseUrl = wrapper.downloadUrl
            params = wrapper.urlParams

            // The copy blocks on reads and sleeps, so it runs on Dispatchers.IO.
            onSuccess = {
                withContext(Dispatchers.IO) { realDownload(it, wrapper) }
            }

            onFail = {
                wrapper.onDownloadFailed(it)
            }
        }
    }
}
