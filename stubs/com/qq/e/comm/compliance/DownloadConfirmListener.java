/* Stand-in for the Tencent ad SDK (GDT / 优量汇 4.x), an ad service that cannot be had here: it answers that no ad is available. */
package com.qq.e.comm.compliance;

import android.app.Activity;

public interface DownloadConfirmListener {
    void onDownloadConfirm(Activity activity, int scenes, String infoUrl, DownloadConfirmCallBack callBack);
}
