/*
 * Shows the "title" extra and loads the "url" extra in a WebView. Callers start it through the
 * static navigator instance, which puts exactly those two extras. A plain WebViewClient keeps
 * followed links in this WebView rather than opening a browser app.
 */
package com.torrebex.ringtone.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import app.util.StatusBarHelper
import com.dallaza.base.android.kotlin.baseviews.BaseActivity
import com.torrebex.ringtone.R

/**
 * 网页详情：用户协议、隐私政策等
 */
class WebDetailsActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_web_details

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarStyle(this)
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<WebView>(R.id.webView).apply {
            webViewClient = WebViewClient()
            // A missing url extra becomes an empty string, not null.
            loadUrl(intent.getStringExtra("url").orEmpty())
        }
    }

    class Navigator {
        fun start(context: Context, url: String, title: String) {
            context.startActivity(Intent(context, WebDetailsActivity::class.java)
                .putExtra("url", url).putExtra("title", title))
        }
    }

    companion object {
        @JvmField
        val navigator = Navigator()
    }
}
