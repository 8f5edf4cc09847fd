/*
 * Asks in a platform AlertDialog whether to download and passes the answer to the SDK callback.
 * The positive button confirms; the negative button and a cancel by back or outside touch each
 * call onCancel once. A null url shows an empty message.
 */
package app.ads.loader

import android.app.Activity
import android.app.AlertDialog
import com.qq.e.comm.compliance.DownloadConfirmCallBack

/**
 * 下载类广告的二次确认框：展示应用信息页地址，确认后才开始下载
 */
class DownloadConfirmDialog(
    private val activity: Activity,
    private val infoUrl: String?,
    private val callback: DownloadConfirmCallBack?
) {
    fun show() {
        AlertDialog.Builder(activity)
            .setTitle("确认下载应用？")
            .setMessage(infoUrl.orEmpty())
            .setPositiveButton("下载") { _, _ -> callback?.onConfirm() }
            .setNegativeButton("取消") { _, _ -> callback?.onCancel() }
            .setOnCancelListener { callback?.onCancel() }
            .show()
    }
}
