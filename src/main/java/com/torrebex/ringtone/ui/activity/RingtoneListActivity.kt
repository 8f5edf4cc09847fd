/*
 * Shows one category's ringtones as a paged, pull-to-refresh list, plays previews by broadcasting
 * to RingtonePlayService, and downloads items so they can be saved, edited or set as a ringtone.
 * The launcher passes the category id, name and header image as extras, and initView reads them
 * before loading page 0. Saving, editing and setting all ask for storage permission first and then
 * call downloadRingtone, which records the item in `ringtone` and starts a download. The RxBus
 * handler registered in afterViewsCreated copies the finished file into the ringtone directory and
 * picks the next step from the pendingDownload and pendingEdit flags. onDestroy pauses playback
 * and releases the receiver, both subscriptions and the bus registration.
 */
package com.torrebex.ringtone.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import app.adapter.RingtoneAdapter
import app.network.RingtoneRepository
import app.dialog.PermissionDialog
import com.torrebex.ringtone.ui.widget.RingtoneHeaderView
import app.dialog.RingtoneDialog
import app.helpers.RingtoneFiles
import com.torrebex.ringtone.R
import com.torrebex.ringtone.entity.DownloadSucceedEvent
import com.torrebex.ringtone.entity.PermissionItem
import com.torrebex.ringtone.entity.ringtone.RingtoneData
import com.torrebex.ringtone.service.RingtonePlayService
import com.torrebex.ringtone.ui.widget.FoldView
import com.dallaza.base.android.kotlin.baseviews.BaseActivity
import d.h.a.a.util.RxBus
import app.util.StatusBarHelper
import app.util.DisplayUtils
import app.util.Logger
import app.util.ToastUtils
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.util.concurrent.TimeUnit

class RingtoneListActivity : BaseActivity() {

    private val TAG by lazy { RingtoneListActivity::class.java.simpleName }

    companion object Launcher {
        /**
         * The extra keys "category", "name" and "simg" must match the keys initView reads;
         * categoryImg becomes the list header image.
         */
        fun start(context: Context, categoryId: String, categoryName: String, categoryImg: String) {
            val intent = Intent(context, RingtoneListActivity::class.java)
            intent.putExtra("category", categoryId)
            intent.putExtra("name", categoryName)
            intent.putExtra("simg", categoryImg)
            context.startActivity(intent)
        }
    }

    /**
     * Starts empty; loadRingtones either replaces its data with page 0 or appends later pages.
     */
    internal val adapter by lazy { RingtoneAdapter(this, ArrayList()) }
    private val tvRingtoneTitle: TextView by lazy { findViewById(R.id.tvRingtoneTitle) }
    private val rvList: RecyclerView by lazy { findViewById(R.id.rvList) }
    private val ivBack: ImageView by lazy { findViewById(R.id.ivBack) }
    private val vStatusBar: View by lazy { findViewById(R.id.vStatusBar) }
    private val smartRefresh: SmartRefreshLayout by lazy { findViewById(R.id.smartRefresh) }
    /**
     * Holds the current page request; loadRingtones disposes any earlier request first, so only
     * the newest page can reach the adapter.
     */
    private var disposable: Disposable? = null
    // 头部高度，用于判断标题栏显示状态
    internal var scrollThreshold = 0
    /**
     * Zero-based index of the last requested page; load-more increments it before the request, and
     * a failed request rolls it back.
     */
    private var pageIndex = 0
    internal var category = ""
    internal var switchingToNext = false
    private var headerView: RingtoneHeaderView? = null
    /**
     * The item whose download is in progress; the download handler ignores events whose id differs
     * from this item's id.
     */
    private var ringtone: RingtoneData? = null
    /**
     * Timer that updates the playing row's progress; it is replaced each time a new row starts
     * playing.
     */
    private var progressSubscription: Disposable? = null
    /**
     * These two flags are set by the item listeners before the permission request and choose the
     * outcome of the download: save only, open the editor, or open the ringtone sheet when neither
     * is set.
     */
    internal var pendingDownload = false
    internal var pendingEdit = false

    /**
     * Non-cancelable dialog with a large spinner and a small centered label stacked in a
     * FrameLayout; downloadRingtone shows it and dismissProgressDialog hides it.
     */
    private val progressDialog by lazy {
        AlertDialog.Builder(this).setView(FrameLayout(this).apply {
            ProgressBar(this@RingtoneListActivity, null, android.R.attr.progressBarStyleLarge).apply {
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER
                    val padding = DisplayUtils.dpToPx(this@RingtoneListActivity, 20f).toInt()
                    setMargins(padding, padding, padding, padding)
                }
                addView(this)
            }

            TextView(this@RingtoneListActivity).apply {
                text = "下载中..."
                textSize = 10f
                setTextColor(ContextCompat.getColor(this@RingtoneListActivity, android.R.color.black))
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT).apply {
                    gravity = Gravity.CENTER
                }
                addView(this)
            }
        }).setCancelable(false).create()
    }

    /**
     * On API 23 and above, the positive button opens the system screen for granting this package
     * permission to modify system settings; below 23 both buttons only dismiss the dialog.
     */
    internal val writeSettingsDialog by lazy {
        AlertDialog.Builder(this).setTitle("权限申请").setMessage("设置铃声需要读取系统设置权限，请打开权限")
            .setPositiveButton("好的") { dialog, _ ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    intent.data = Uri.parse("package:${this.packageName}")
                    startActivity(intent)
                }
                dialog.dismiss()
            }.setNegativeButton("不用了") { dialog, _ ->
                dialog.dismiss()
            }.setCancelable(false).create()
    }

    /**
     * A single sheet is created lazily and reused for every item; its action handler receives both
     * the activity and the sheet.
     */
    private val ringtoneSheet by lazy {
        RingtoneDialog().apply {
            setListener(RingtoneItemActionHandler(this@RingtoneListActivity, this))
        }
    }

    /**
     * Lazy so that the same instance is registered in initView and unregistered in onDestroy.
     */
    private val nextRingtoneReceiver: BroadcastReceiver by lazy {
        RingtoneListPlaybackReceiver(this)
    }

    override fun getLayoutId() = R.layout.activity_ringtone_list

    override fun isFullScreen() = true

    /**
     * The pause broadcast stops preview playback, and disposing both subscriptions keeps list and
     * progress callbacks from touching views after destruction.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(nextRingtoneReceiver)
        // 页面销毁时暂停播放
        sendBroadcast(Intent("action.ringtone.pause"))
        disposable?.dispose()
        disposable = null

        progressSubscription?.dispose()
        progressSubscription = null

        RxBus.getInstanceLazy().unregister(this)
    }

    /**
     * Handles the download result for the item stored in `ringtone`, and always ends by hiding the
     * progress dialog.
     */
    override fun afterViewsCreated() {
        RxBus.getInstanceLazy().register(this, DownloadSucceedEvent::class.java, Consumer<DownloadSucceedEvent> { succeed ->
            if (!succeed.succeed) {
                ToastUtils.show(this, "下载失败")
                dismissProgressDialog()
                return@Consumer
            }

            ringtone?.let {
                // TextUtils.equals also accepts null ids; for an event about another item the
                // handler skips the copy but still hides the dialog at the end.
                if (TextUtils.equals(it.id, succeed.id)) {
                    val downloadPath = RingtoneFiles.getDownloadPath(this, it)
                    val ringtoneFile = File(downloadPath)
                    val audioFile = File(RingtoneFiles.getRingtonePath(this, it))

                    // Creates the target directory if needed, then replaces any old target with a
                    // fresh empty file before copying.
                    if (!audioFile.parentFile.exists()) {
                        audioFile.parentFile.mkdirs()
                    }

                    if (audioFile.exists()) {
                        audioFile.delete()
                    }
                    audioFile.createNewFile()

                    // copy download file to ringtone directory
                    RingtoneFiles.copyFile(ringtoneFile, audioFile) { result ->
                        if (result == 0) {
                            when {
                                pendingDownload -> ToastUtils.show(this, "下载歌曲成功，请查看" + audioFile.absolutePath)
                                pendingEdit -> openAudioEditor(it)
                                else -> openRingtoneSheet(it)
                            }
                        } else {
                            ToastUtils.show(this, if (!pendingDownload && !pendingEdit) "设置铃声出错" else "下载出错")
                        }
                    }

                    // Both flags are cleared and the temporary download file is deleted once
                    // copyFile returns.
                    pendingDownload = false
                    pendingEdit = false
                    ringtoneFile.delete()
                }
            }

            dismissProgressDialog()
        }, Consumer<Throwable> {
            Log.e(TAG, "send download rx", it)
        }, null)
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setStatusBarStyle(this)

        // The receiver listens for four playback actions, so playback changes from the service
        // reach this list.
        registerReceiver(nextRingtoneReceiver, IntentFilter().apply {
            addAction("action.ringtone.play.next")
            addAction("action.ringtone.play.other")
            addAction("action.ringtone.play")
            addAction("action.ringtone.stop")
        })

        // The category id from the extras is reused for every page request and every play
        // broadcast.
        category = intent.getStringExtra("category")
        tvRingtoneTitle.text = intent.getStringExtra("name")
        rvList.adapter = adapter

        rvList.addItemDecoration(
            DividerItemDecoration(
                this,
                DividerItemDecoration.VERTICAL
            )
        )
        rvList.setHasFixedSize(true)
        // OneShotPreDrawListener runs HeaderHeightRunnable once, just before the header is first
        // drawn, when its measured size is known.
        headerView = RingtoneHeaderView(this).loadHeaderImage(intent.getStringExtra("simg")).apply {
            adapter.addHeaderView(this)
            OneShotPreDrawListener.add(this, HeaderHeightRunnable(this, this@RingtoneListActivity, this))
        }

        loadRingtones(pageIndex)
    }

    override fun initData() {
        ivBack.setOnClickListener { finish() }

        adapter.apply {
            // Clicking the row that is already playing clears the selection with -1 and pauses;
            // clicking another row selects it, restarts the progress timer and broadcasts its
            // audio URL.
            setOnItemClickListener { item, _ ->
                val audioUrl = adapter.dataList?.get(item)?.audiourl
                if (currentPosition == item) {
                    changePosition(-1)
                    sendPauseBroadcast()
                } else {
                    changePosition(item)
                    startProgressTimer(item)
                    sendPlayBroadcast(audioUrl, category)
                }
            }

            // Setting a ringtone needs storage permission first; if permission is denied, nothing
            // happens.
            setSetRingtoneListener { ringtoneData ->
                requestStoragePermission(WriteSettingsAction(this@RingtoneListActivity, ringtoneData), {})
            }
            // pendingEdit must be set before the permission request, because the download handler
            // reads it after the download finishes.
            setDownloadListener { ringtoneData ->
                pendingEdit = true
                requestStoragePermission(
                    DownloadForEditAction(this@RingtoneListActivity, ringtoneData),
                    CancelEditAction(this@RingtoneListActivity)
                )
            }
            // Pressing an item's button marks a save-only download and runs the download action
            // once storage permission is granted.
            setItemClickListener { ringtoneData ->
                pendingDownload = true
                requestStoragePermission(
                    DownloadRingtoneAction(this@RingtoneListActivity, ringtoneData),
                    CancelDownloadAction(this@RingtoneListActivity)
                )
            }
        }

        // Adds up dy to track the scroll offset; the title, status bar and dark back icon appear
        // once the offset reaches half of scrollThreshold. For example, with a threshold of 400,
        // an offset of 199 keeps the white icon and 200 switches to black.
        rvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            private var scrolledDistance = 0

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrolledDistance += dy
                tvRingtoneTitle.visibility = if (scrolledDistance < scrollThreshold / 2) View.INVISIBLE else View.VISIBLE
                vStatusBar.visibility = if (scrolledDistance < scrollThreshold / 2) View.INVISIBLE else View.VISIBLE
                ivBack.setImageResource(
                    if (scrolledDistance < scrollThreshold / 2) R.drawable.ic_back_white_24dp else
                        R.drawable.ic_back_black_24dp
                )
            }
        })

        smartRefresh.apply {
            // Refresh goes back to page 0 and finishes the spinner right away instead of waiting
            // for the request, then clears the playing row and pauses playback.
            setOnRefreshListener {
                pageIndex = 0
                loadRingtones(pageIndex)
                it.finishRefresh()
                adapter.changePosition(-1)
                sendPauseBroadcast()
            }

            // The pre-increment requests the next page, for example page 1 after page 0; if that
            // request fails, loadRingtones sets the index back to 0.
            setOnLoadMoreListener {
                loadRingtones(++pageIndex)
                it.finishLoadMore()
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so they always count as held.
     */
    private fun hasPermission(permission: String) =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * If either contacts permission is missing, both are requested together as one dialog item; if
     * both are held, onGranted runs at once.
     */
    internal fun requestContactsPermission(onGranted: () -> Unit) {
        val permissions = ArrayList<PermissionItem>()
        if (!hasPermission("android.permission.READ_CONTACTS") || !hasPermission("android.permission.WRITE_CONTACTS")) {
            permissions.add(
                PermissionItem(
                    getString(R.string.permission_contacts_title),
                    getString(R.string.permission_contacts_description),
                    arrayListOf("android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS")
                )
            )
        }

        if (permissions.isNotEmpty()) {
            val dialog = PermissionDialog.factory.newInstance(permissions, true)
            dialog.setCallback(ContactsPermissionCallback(onGranted, this, dialog))
            dialog.showSafely(supportFragmentManager, "permission")
        } else {
            onGranted()
        }
    }

    /**
     * Same flow as the contacts request but for storage, and onDenied is handed to the dialog's
     * callback.
     */
    internal fun requestStoragePermission(onGranted: () -> Unit, onDenied: () -> Unit) {
        val permissions = ArrayList<PermissionItem>()
        if (!hasPermission("android.permission.WRITE_EXTERNAL_STORAGE") || !hasPermission("android.permission.READ_EXTERNAL_STORAGE")) {
            permissions.add(
                PermissionItem(
                    getString(R.string.permission_storage_title),
                    getString(R.string.permission_storage_description),
                    arrayListOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                )
            )
        }

        if (permissions.isNotEmpty()) {
            val dialog = PermissionDialog.factory.newInstance(permissions, true)
            dialog.setCallback(StoragePermissionCallback(onGranted, onDenied, this, dialog))
            dialog.showSafely(supportFragmentManager, "permission")
        } else {
            onGranted()
        }
    }

    internal fun openRingtoneSheet(ringtoneData: RingtoneData) {
        ringtoneSheet.setRingtone(ringtoneData).showSafely(supportFragmentManager, "ringtone")
    }

    // 本地已有铃声文件时直接打开设置弹窗，否则重新下载
    internal fun prepareRingtone(ringtoneData: RingtoneData) {
        // A zero-length file counts as missing. The file is recreated empty only if delete
        // succeeds, and the download then starts.
        val ringtoneFile = File(RingtoneFiles.getRingtonePath(this, ringtoneData))
        if (!ringtoneFile.parentFile.exists()) {
            ringtoneFile.parentFile.mkdirs()
        }

        if (ringtoneFile.exists() && ringtoneFile.length() > 0L) {
            openRingtoneSheet(ringtoneData)
        } else {
            if (ringtoneFile.delete()) {
                ringtoneFile.createNewFile()
            }
            downloadRingtone(ringtoneData)
        }
    }

    /**
     * The parameter shadows the property, so the error branch writes through this.pageIndex.
     */
    private fun loadRingtones(pageIndex: Int) {
        disposable?.dispose()
        disposable = null

        disposable =
                    RingtoneRepository.fetchRingtonesByResource(category, pageIndex).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            Logger.debug(it)

                            // Page 0 replaces the list; a later page that is empty or null marks
                            // the footer as having no more data; a non-list result is treated as
                            // empty.
                            if (pageIndex == 0) {
                                adapter.replaceData(it.data as? ArrayList<RingtoneData> ?: arrayListOf())
                            } else {
                                if (it.data.isNullOrEmpty()) {
                                    smartRefresh.finishLoadMoreWithNoMoreData()
                                } else {
                                    adapter.addData(it.data as? ArrayList<RingtoneData> ?: arrayListOf())
                                }
                            }
                        }, {
                            // Rolls back the increment made by load-more, so the next load-more
                            // asks for the same page again.
                            if (pageIndex > 0) this.pageIndex = pageIndex - 1
                            Log.e(TAG, "loadRingtones", it)
                        })
    }

    /**
     * 启动定时器，以便更新音乐进度
     */
    internal fun startProgressTimer(adapterPosition: Int) {
        // Disposing the old timer ensures only one row is updated. The service position resets to
        // 0, and ticks start at once and repeat every 500 ms, with extra ticks dropped. The row is
        // found at the adapter position plus the header count, so nothing updates while it is off
        // screen.
        progressSubscription?.dispose()
        progressSubscription = null

        RingtonePlayService.companion.setCurrentPosition(0)
        progressSubscription =
                    Flowable.interval(0, 500, TimeUnit.MILLISECONDS).onBackpressureDrop().subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe({
                            rvList.layoutManager?.let {
                                val foldView =
                                    it.findViewByPosition(adapter.headerCount + adapterPosition)?.findViewById<FoldView>(
                                        R.id.fvRingtone
                                    ) as FoldView?
                                foldView?.setRingtoneProgress(RingtonePlayService.companion.getCurrentPosition())
                            }
                        }, {
                            Logger.debug("==error==$it")
                        })
    }

    /**
     * If the target ringtone file already has content, no download starts: save-only shows an
     * "already exists" toast, and editing opens the editor at once; each case clears its own flag.
     */
    internal fun downloadRingtone(ringtoneData: RingtoneData) {
        if (pendingDownload && File(RingtoneFiles.getRingtonePath(this, ringtoneData)).length() > 0) {
            ToastUtils.show(this, "歌曲已经存在")
            pendingDownload = false
            return
        }

        if (pendingEdit && File(RingtoneFiles.getRingtonePath(this, ringtoneData)).length() > 0) {
            openAudioEditor(ringtoneData)
            pendingEdit = false
            return
        }

        progressDialog.show()
        val ringtoneFile = File(RingtoneFiles.getDownloadPath(this, ringtoneData))
        if (ringtoneFile.exists() && !ringtoneFile.delete()) {
            dismissProgressDialog()
        }

        // Must be set before the download starts, because the result handler matches event ids
        // against it.
        ringtone = ringtoneData
        RingtoneFiles.startDownload(this, ringtoneData)
    }

    private fun dismissProgressDialog() {
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * Broadcasts play.other before launching the editor on the copied ringtone file with a fixed
     * request code.
     */
    internal fun openAudioEditor(ringtoneData: RingtoneData) {
        sendBroadcast(Intent("action.ringtone.play.other"))
        AudioEditableActivity.launch(
            this, RingtoneFiles.getRingtonePath(this, ringtoneData),
            10086
        )
    }

    internal fun sendPauseBroadcast() {
        sendBroadcast(Intent("action.ringtone.pause"))
    }

    /**
     * Starts the service if it is not running, then broadcasts the URL and category under the
     * "param.ringtone.audio" extra keys.
     */
    internal fun sendPlayBroadcast(url: String?, category: String) {
        if (!RingtonePlayService.companion.isServiceRunning()) {
            startService(Intent(this, RingtonePlayService::class.java))
        }

        sendBroadcast(Intent("action.ringtone.play").apply {
            putExtra("param.ringtone.audio.url", url)
            putExtra("param.ringtone.audio.category", category)
        })
    }
}
