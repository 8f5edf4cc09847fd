/*
 * Downloads one ringtone per start request and reports the outcome over RxBus. onStartCommand
 * takes the RingtoneData from the "ringtone" extra and passes it to downloadFile, which empties
 * the target file and then runs the download in a coroutine. The failure and finish callbacks post
 * a DownloadSucceedEvent with the ringtone id and a success flag.
 */
package com.torrebex.ringtone.service

import android.content.Intent
import androidx.lifecycle.LifecycleService
import app.download.DownloadHelper
import app.helpers.RingtoneFiles
import com.torrebex.ringtone.entity.DownloadSucceedEvent
import com.torrebex.ringtone.entity.ringtone.RingtoneData
import d.h.a.a.util.RxBus
import java.io.File
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class FileDownloadService: LifecycleService(), CoroutineScope {
    /**
     * Coroutines launched here run on the main dispatcher, and onDestroy cancels them all.
     */
    override val coroutineContext: CoroutineContext = MainScope().coroutineContext

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        (intent?.getSerializableExtra("ringtone") as? RingtoneData)?.let { downloadFile(it, startId) }
        return super.onStartCommand(intent, flags, startId)
    }

    fun downloadFile(data: RingtoneData, startId: Int) {
        // Start from an empty target file, creating its folder if needed
        val targetFileForDownload = File(RingtoneFiles.getDownloadPath(this, data))
        if(!targetFileForDownload.parentFile.exists()) {
            targetFileForDownload.parentFile.mkdirs()
        }
        if(targetFileForDownload.exists()) {
            targetFileForDownload.delete()
        }
        targetFileForDownload.createNewFile()
        launch {
            DownloadHelper.getValue().simpleDownload {
                downloadUrl = data.tcurl
                storedFilePath = targetFileForDownload.absolutePath
                onDownloadFailed = {
                    RxBus.getInstanceLazy().post(DownloadSucceedEvent(data.id, false))
                }
                onDownloadFinished = {
                    RxBus.getInstanceLazy().post(DownloadSucceedEvent(data.id, true))
                }
            }
            // stopSelf with this startId stops the service only if no later start request has
            // arrived, so other downloads keep it alive.
            stopSelf(startId)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }
}
