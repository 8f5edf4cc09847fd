/*
 * Builds a request by running the caller's block. A baseUrl that fails the client's urlPattern is
 * reported through onFail and never sent; any other request goes to HttpSingle's executeForResult.
 */
package app.download

import d.g.a.a.http.HttpClientFactory

/**
 * 发送一次网络请求,在block中配置请求
 */
suspend fun sendRequest(block: OkRequestWrapper.() -> Unit) {
    val okRequestWrapper = OkRequestWrapper()
    okRequestWrapper.block()
    if (!HttpClientFactory.urlPattern.matches(okRequestWrapper.baseUrl)) {
        okRequestWrapper.onFail(IllegalStateException("Illegal url"))
        return
    }
    HttpSingle.getValue().executeForResult(okRequestWrapper)
}
