/*
 * Loads, in a WebView, the page that AppConfig.instance.buildFriendLoginUrl builds from the "id"
 * extra that start puts in the intent. A plain WebViewClient keeps followed links inside this
 * WebView instead of handing them to a browser app.
 */
package com.torrebex.ringtone.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import app.ringtone.AppConfig
import app.util.StatusBarHelper
import com.dallaza.base.android.kotlin.baseviews.BaseActivity
import com.torrebex.ringtone.R

/**
 * 在线铃声页：打开铃声 id 对应的铃声网页
 */
class OnlineRingtoneActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_online_ringtone

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarStyle(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<WebView>(R.id.webView).apply {
            webViewClient = WebViewClient()
            // A missing id reaches the builder as an empty string, not null.
            loadUrl(AppConfig.instance.buildFriendLoginUrl(intent.getStringExtra("id").orEmpty()))
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context, id: String) {
            context.startActivity(Intent(context, OnlineRingtoneActivity::class.java).putExtra("id", id))
        }
    }
}
