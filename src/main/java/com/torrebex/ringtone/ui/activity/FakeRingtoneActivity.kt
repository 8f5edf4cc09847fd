/*
 * Shows a title and a description taken from intent extras. start is the entry point that puts the
 * "title" and "aword" extras this screen reads back. A missing extra is null, which leaves that
 * TextView empty.
 */
package com.torrebex.ringtone.ui.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import app.util.StatusBarHelper
import com.dallaza.base.android.kotlin.baseviews.BaseActivity
import com.torrebex.ringtone.R

/**
 * 审核模式下的铃声页：显示铃声名称和铃声描述
 */
class FakeRingtoneActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_fake_ringtone

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarStyle(this)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("title")
        findViewById<TextView>(R.id.tvDesc).text = intent.getStringExtra("aword")
    }

    companion object {
        @JvmStatic
        fun start(context: Context, title: String, aword: String) {
            context.startActivity(Intent(context, FakeRingtoneActivity::class.java)
                .putExtra("title", title).putExtra("aword", aword))
        }
    }
}
