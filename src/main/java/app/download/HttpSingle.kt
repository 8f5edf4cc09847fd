/*
 * Builds OkHttp requests from an OkRequestWrapper and delivers the response or error to its
 * callbacks. executeForResult runs executeRequest inside a flow, which picks the HTTP method,
 * encodes params as a query string or form body, and sends the call on a client created once and
 * cached in client. The companion is a SafeLazy over the private constructor.
 */
package app.download

import com.google.gson.Gson
import d.f.lazy.SafeLazy
import d.g.a.a.http.HttpClientFactory
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.net.URLEncoder
import java.util.Locale

/**
 * 网络请求工具
 */
class HttpSingle private constructor() {

    /**
     * Null until the first request, then reused by every later call.
     */
    private var client: OkHttpClient? = null

    /**
     * Returns basicUrl unchanged when params is empty; non-String values become Gson JSON before
     * URL-encoding, e.g. "a?x=1" with {b:"c"} gives "a?x=1&b=c".
     */
    fun appendQuery(params: HashMap<String, Any>, basicUrl: String): String {
        var url: String
        if (params.isEmpty()) {
            url = basicUrl
        } else {
            val buffer = StringBuilder(basicUrl)
            buffer.append(if (basicUrl.contains("?")) "&" else "?")
            if (params.isNotEmpty()) {
                for ((key, value) in params) {
                    buffer.append(URLEncoder.encode(key, "UTF-8")).append("=")
                            .append(URLEncoder.encode(if (value is String) value else Gson().toJson(value), "UTF-8")).append("&")
                }
            }
            // Drops the trailing "&" left by the loop.
            url = buffer.substring(0, buffer.length - 1)
        }
        return url
    }

    fun buildFormBody(params: HashMap<String, Any>): FormBody {
        val builder = FormBody.Builder()
        if (params.isNotEmpty()) {
            for ((key, value) in params) {
                // Non-String values are sent as their Gson JSON text; empty params yield an empty
                // form.
                builder.add(key, if (value is String) value else Gson().toJson(value))
            }
        }
        return builder.build()
    }

    private fun executeRequest(requestWrapper: OkRequestWrapper): Response {
        val request = Request.Builder()
        requestWrapper.headers.let {
            if (it.isNotEmpty()) {
                it.entries.map {
                    request.addHeader(it.key, it.value)
                }
            }
        }
        // post, put and delete send requestBody, or a form of params when it is null; any other
        // method becomes a GET with params in the query.
        val builtRequest = when (requestWrapper.method.lowercase(Locale.getDefault())) {
            "post" -> request.url(requestWrapper.baseUrl).post(
                    (requestWrapper.requestBody ?: buildFormBody(requestWrapper.params)))
            "put" -> request.url(requestWrapper.baseUrl).put(
                    (requestWrapper.requestBody ?: buildFormBody(requestWrapper.params)))
            "delete" -> request.url(requestWrapper.baseUrl).delete(
                    (requestWrapper.requestBody ?: buildFormBody(requestWrapper.params)))
            else -> request.url(appendQuery(requestWrapper.params, requestWrapper.baseUrl)).get()
        }.build()
        val okHttpClient = client ?: HttpClientFactory.createClient().apply {
            client = this
        }
        // execute blocks the calling thread, so executeForResult moves it onto a dispatcher.
        return okHttpClient.newCall(builtRequest).execute()
    }

    /** 执行请求,结果交给onSuccess,异常交给onFail */
    suspend fun executeForResult(requestWrapper: OkRequestWrapper) {
        // catch only sees errors from executeRequest upstream, so an exception thrown inside
        // onSuccess is not passed to onFail.
        flow {
            // 执行传递进来的请求
            emit(executeRequest(requestWrapper))
        }.flowOn(requestWrapper.flowDispatcher ?: GlobalScope.coroutineContext)
                .catch {
                    requestWrapper.onFail(it)
                }
                .collect {
                    requestWrapper.onSuccess(it)
                }
    }

    companion object : SafeLazy<HttpSingle>({ HttpSingle() })
}
