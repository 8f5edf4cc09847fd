/*
 * Shows a paged list of ringtones loaded either by category id or by search keyword, and drives
 * download, edit, set-as-ringtone and playback from it. The arguments set by the Factory methods
 * decide whether fetchIndex or fetchSearch fills the adapter. Refresh resets page to 0, load-more
 * increments it, and a failed fetch rolls it back. Downloads pass through requestStoragePermission
 * and prepareRingtone, which records pendingRingtone; the DownloadSucceedEvent handler then copies
 * the temporary file to its final path and, guided by pendingDownload and pendingEdit, shows a
 * toast, opens the editor or shows the options sheet. Playback is controlled by broadcasts to
 * RingtonePlayService, and startProgressTimer polls its position.
 */
package com.torrebex.ringtone.ui.fragment

import android.Manifest
import android.content.BroadcastReceiver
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
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener
import androidx.recyclerview.widget.RecyclerView
import app.ringtone.ResourceIds
import app.adapter.RingtoneAdapter
import app.helpers.RingtoneFiles
import app.network.RingtoneRepository
import app.dialog.HeaderView
import app.dialog.PermissionDialog
import app.dialog.RingtoneDialog
import com.torrebex.ringtone.R
import com.torrebex.ringtone.RingtoneApplication
import com.torrebex.ringtone.entity.DownloadSucceedEvent
import com.torrebex.ringtone.entity.PermissionItem
import com.torrebex.ringtone.entity.ringtone.RingtoneData
import com.torrebex.ringtone.service.RingtonePlayService
import com.torrebex.ringtone.ui.activity.AudioEditableActivity
import com.torrebex.ringtone.ui.widget.FoldView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import d.h.a.a.util.RxBus
import app.base.BaseFragment
import app.util.DisplayUtils
import app.util.Logger
import app.util.ToastUtils
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * RingtoneListFragment displays a list of ringtones by index or search results.
 * It supports refresh, paging and playback controls.
 */
class RingtoneListFragment : BaseFragment() {

    private val TAG: String by lazy { RingtoneListFragment::class.java.simpleName }
    /**
     * Zero-based page index shared by refresh, load-more and both fetch methods; a failed fetch of
     * a later page moves it back by one.
     */
    private var page = 0
    /**
     * Starts empty and is lazy so that requireContext is only called once the fragment is
     * attached.
     */
    internal val adapter: RingtoneAdapter by lazy { RingtoneAdapter(requireContext(), arrayListOf()) }
    /**
     * Built on first use, which is the first show or dismiss call.
     */
    private val progressDialog: AlertDialog by lazy { initProgressDialog() }
    internal val settingsDialog: AlertDialog by lazy { initSettingsDialog() }
    /**
     * One sheet instance is reused for every ringtone; its listener receives both this fragment
     * and the sheet itself.
     */
    private val optionsSheet: RingtoneDialog by lazy { RingtoneDialog().apply { setListener(RingtoneMenuHandler(this@RingtoneListFragment, this)) } }
    /**
     * Holds only the latest list request; each fetch disposes the previous one first, so an older
     * page result cannot be delivered after a newer request starts.
     */
    private var pendingRequest: Disposable? = null
    private var progressTimer: Disposable? = null
    /**
     * Only created for category "243345"; stays null otherwise, so the banner calls on it are
     * skipped.
     */
    private var headerView: HeaderView? = null
    /**
     * Normally only one of category and keyword is non-blank; category is checked first wherever
     * both are tested.
     */
    internal var category = ""
    internal var keyword = ""
    internal var headerHeight = 0
    /**
     * The ringtone whose download result is awaited; the download event handler ignores results
     * whose id does not match it.
     */
    private var pendingRingtone: RingtoneData? = null
    /**
     * Set by the download button and the edit button respectively; when both are false the
     * download was for setting a ringtone, which ends in the options sheet.
     */
    internal var pendingDownload = false
    internal var pendingEdit = false
    internal var switchingToNext = false
    /**
     * Lazy so the receiver is built once and the same instance is passed to both registerReceiver
     * and unregisterReceiver.
     */
    private val mNextRingtoneReceiver by lazy { RingtoneListFragmentPlaybackReceiver(this) }

    override fun getLayoutId(): Int {
        return R.layout.fragment_ringtone_list
    }

    /**
     * Registers the playback receiver, reads the mode from arguments, attaches the adapter and
     * starts the first load for page 0.
     */
    override fun initViews(view: View, savedInstanceState: Bundle?) {
        // Register broadcast receiver for playback actions
        requireContext().registerReceiver(mNextRingtoneReceiver, IntentFilter().apply {
            addAction("action.ringtone.play.next")
            addAction("action.ringtone.play.other")
            addAction("action.ringtone.play")
            addAction("action.ringtone.stop")
        })
        // Determine fragment type from arguments
        arguments?.let {
            category = it.getString("category") ?: ""
            keyword = it.getString("keyword") ?: ""
        }
        // Setup RecyclerView
        view.findViewById<RecyclerView>(ResourceIds.rvIndex).apply {
            adapter = this@RingtoneListFragment.adapter
            setHasFixedSize(true)
        }
        // Load data
        when {
            category.isNotBlank() -> {
                fetchIndex(page)
                // Add header view for this category
                if (category == "243345") {
                    headerView = HeaderView(requireContext(), null, 0).also {
                        it.layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
                        adapter.addHeaderView(it)
                        // The runnable runs once just before the header's first draw, when its
                        // measured size is available.
                        OneShotPreDrawListener.add(it, HeightUpdateRunnable(it, this, it))
                    }
                }
            }
            keyword.isNotBlank() -> fetchSearch(page)
        }
    }

    /**
     * Every row action is wrapped in a storage permission request with a granted action and a
     * denied action.
     */
    override fun initData() {
        // 适配器监听
        adapter.apply {
            // item 点击事件
            setOnItemClickListener(ItemClickHandler(this, this@RingtoneListFragment))
            // 铃声设置
            setSetRingtoneListener { ringtoneData ->
                requestStoragePermission(
                    WriteSettingsCheckAction(this@RingtoneListFragment, ringtoneData),
                    NoOpAction
                )
            }
            // 铃声编辑
            setDownloadListener { ringtoneData ->
                pendingEdit = true
                requestStoragePermission(
                    DownloadForEditAction(this@RingtoneListFragment, ringtoneData),
                    CancelEditAction(this@RingtoneListFragment)
                )
            }
            // 铃声下载
            setItemClickListener { ringtoneData ->
                pendingDownload = true
                requestStoragePermission(
                    DownloadRingtoneAction(this@RingtoneListFragment, ringtoneData),
                    CancelDownloadAction(this@RingtoneListFragment)
                )
            }
        }
        // Refresh reloads page 0 and the banners, passes -1 to changePosition, and pauses
        // playback. finishRefresh is called at once, before the fetch returns.
        getContentView().findViewById<SmartRefreshLayout>(ResourceIds.refresh).setOnRefreshListener {
            page = 0
            if (category.isNotBlank()) {
                fetchIndex(page)
            } else if (keyword.isNotBlank()) {
                fetchSearch(page)
            }
            headerView?.loadBanners()
            it.finishRefresh()
            adapter.changePosition(-1)
            sendPauseBroadcast()
        }
        getContentView().findViewById<SmartRefreshLayout>(ResourceIds.refresh).setOnLoadMoreListener {
            // The page is incremented before the request; if it fails the error handler restores
            // it, e.g. page 2 becomes 3 and then 2 again.
            page++
            if (category.isNotBlank()) {
                fetchIndex(page)
            } else if (keyword.isNotBlank()) {
                fetchSearch(page)
            }
            it.finishLoadMore()
        }
    }

    /**
     * Subscribes to download results on the RxBus; the matching unregister call is in onDestroy.
     */
    override fun initListeners() {
        // Listen for download result
        RxBus.getInstanceLazy().register(
            this,
            DownloadSucceedEvent::class.java,
            Consumer<DownloadSucceedEvent> { event ->
                if (event.succeed) {

                    // A successful event for a different id leaves the flags unchanged but still
                    // dismisses the progress dialog below.
                    pendingRingtone?.let { ringtone ->
                        if (TextUtils.equals(ringtone.id, event.id)) {
                            // The download lands in a temporary path and is copied to the final
                            // ringtone path that prepareRingtone and ensureFileAndPlay check.
                            val temp = File(RingtoneFiles.getDownloadPath(requireContext(), ringtone))
                            val mp3 = File(RingtoneFiles.getRingtonePath(requireContext(), ringtone))
                            if (!mp3.parentFile.exists()) {
                                mp3.parentFile.mkdirs()
                            }
                            // Any old final file is replaced by a fresh empty one before the copy
                            // writes into it.
                            if (mp3.exists()) {
                                mp3.delete()
                            }
                            mp3.createNewFile()
                            // Result code 0 means success. Then pendingDownload only shows the
                            // saved path, pendingEdit opens the editor, and neither shows the
                            // options sheet.
                            RingtoneFiles.copyFile(temp, mp3) { code ->
                                if (code == 0) {
                                    if (pendingDownload) {
                                        ToastUtils.show(
                                            RingtoneApplication.instance,
                                            "下载歌曲成功，请查看" + mp3.absolutePath
                                        )
                                    } else {
                                        if (pendingEdit) {
                                            enterEditRingtone(ringtone)
                                        } else {
                                            showRingtoneOptions(ringtone)
                                        }
                                    }
                                } else {
                                    // The error text depends on whether the user was downloading
                                    // or editing, or was setting a ringtone.
                                    val message = if (pendingDownload || pendingEdit) {
                                        "下载出错"
                                    } else {
                                        "设置铃声出错"
                                    }
                                    ToastUtils.show(RingtoneApplication.instance, message)
                                }
                            }
                            // Flags are cleared and the temp file deleted right after copyFile is
                            // called.
                            pendingDownload = false
                            pendingEdit = false
                            // Remove temp file
                            temp.delete()
                        }
                    }
                } else {
                    // A failed event clears both flags whatever its id.
                    pendingDownload = false
                    pendingEdit = false
                    ToastUtils.show(RingtoneApplication.instance, "下载失败")
                }
                // Runs for every event, matching or not, successful or not.
                dismissProgressDialog()
            },
            Consumer<Throwable> { Log.e(TAG, "send download rx", it) },
            null
        )
    }

    /**
     * Undoes initViews and initListeners: the receiver and RxBus registrations are removed,
     * playback is paused, and the list request, progress timer and banners are disposed.
     */
    override fun onDestroy() {
        super.onDestroy()
        requireContext().unregisterReceiver(mNextRingtoneReceiver)
        sendPauseBroadcast()
        pendingRequest?.dispose()
        pendingRequest = null
        progressTimer?.dispose()
        progressTimer = null
        headerView?.disposeBanners()
        RxBus.getInstanceLazy().unregister(this@RingtoneListFragment)
    }

    /**
     * 创建下载进度提示框
     */
    private fun initProgressDialog(): AlertDialog {
        // The spinner and the label are both centred in one FrameLayout, so the text sits over the
        // spinner.
        val container = FrameLayout(requireContext())
        val progressBar =
            ProgressBar(requireContext(), null, android.R.attr.progressBarStyleLarge).apply {
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                params.gravity = Gravity.CENTER
                val margin = DisplayUtils.dpToPx(requireContext(), 20f).toInt()
                params.setMargins(margin, margin, margin, margin)
                layoutParams = params
            }
        container.addView(progressBar)
        val textView = TextView(requireContext()).apply {
            text = "下载中..."
            textSize = 10f
            setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    android.R.color.black
                )
            )
            val params = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.CENTER
            layoutParams = params
        }
        container.addView(textView)
        // Not cancelable, so only dismissProgressDialog closes it.
        return AlertDialog.Builder(requireContext())
            .setView(container)
            .setCancelable(false)
            .create()
    }

    private fun dismissProgressDialog() {
        // The isShowing check lets this be called from every download outcome even when the dialog
        // was never shown.
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }
    }

    /**
     * 下载铃声
     */
    internal fun prepareRingtone(ringtone: RingtoneData) {
        // A missing file has length 0, so both a missing and an empty final file fall through to a
        // new download.
        if (pendingDownload) {
            if (File(RingtoneFiles.getRingtonePath(requireContext(), ringtone)).length() > 0) {
                ToastUtils.show(
                    RingtoneApplication.instance,
                    "歌曲已经存在"
                )
                // The flag is cleared here because no download event will arrive to clear it.
                pendingDownload = false
                return
            }
        }
        if (pendingEdit) {
            if (File(RingtoneFiles.getRingtonePath(requireContext(), ringtone)).length() > 0) {
                // The editor opens straight away with the existing file and no download.
                enterEditRingtone(ringtone)

                pendingEdit = false
                return
            }
        }
        progressDialog.show()


        // Start download
        val temp = File(RingtoneFiles.getDownloadPath(requireContext(), ringtone))
        // If a stale temp file cannot be deleted the dialog is dismissed, but the download is
        // still started.
        if (temp.exists()) {
            if (!temp.delete()) {
                dismissProgressDialog()
            }
        }
        // Recorded before startDownload so the event handler can match the result to this
        // ringtone.
        pendingRingtone = ringtone
        RingtoneFiles.startDownload(requireContext(), ringtone)
    }

    internal fun enterEditRingtone(it: RingtoneData) {
        // The play.other broadcast goes out before the editor activity is launched with the final
        // file path and request code 10086.
        requireContext().sendBroadcast(Intent("action.ringtone.play.other"))
        AudioEditableActivity.launch(
            requireActivity(),
            RingtoneFiles.getRingtonePath(requireContext(), it),
            10086
        )
    }

    /**
     * 倒序遍历，按下标奇偶拆分：奇数下标的在前，偶数下标的在后
     */
    private fun rearrange(list: List<RingtoneData>): ArrayList<RingtoneData> {
        // Walks the list backwards and puts odd indices first and even indices second, each in
        // reverse order. Example: [a0,a1,a2,a3,a4] gives odd [a3,a1] and even [a4,a2,a0], so the
        // result is [a3,a1,a4,a2,a0]. An empty list gives an empty list.
        val ads = ArrayList<RingtoneData>()
        val ringtones = ArrayList<RingtoneData>()
        var i = list.size - 1
        while (i >= 0) {
            val temp = list[i]
            if (i % 2 == 0) {
                ads.add(temp)
            } else {
                ringtones.add(temp)
            }
            i--
        }
        return ArrayList<RingtoneData>().apply {
            addAll(ringtones)
            addAll(ads)
        }
    }

    private fun hasPermission(permission: String): Boolean {
        // Below API 23 permissions are granted at install time, so this returns true without a
        // runtime check.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(
                    requireContext(),
                    permission
                ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 创建写设置权限申请提示框
     */
    private fun initSettingsDialog(): AlertDialog {
        // The positive button opens the system write-settings page for this package, but only on
        // API 23 and above. On older versions it just closes the dialog.
        return AlertDialog.Builder(requireContext())
            .setTitle("权限申请")
            .setMessage("设置铃声需要读取系统设置权限，请打开权限")
            .setPositiveButton("好的") { dialog, _ ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requireActivity().startActivity(
                        Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).apply {
                            data = Uri.parse("package:${requireActivity().packageName}")
                        }
                    )
                }
                dialog.dismiss()
            }
            .setNegativeButton("不用了") { dialog, _ ->
                dialog.dismiss()
            }
            .setCancelable(false)
            .create()
    }

    /**
     * 本地文件有效则显示铃声选项，否则重新下载
     */
    internal fun ensureFileAndPlay(ringtone: RingtoneData) {
        // The parent directory is created first so the download copy and later writes have a place
        // to go.
        val file = File(RingtoneFiles.getRingtonePath(requireContext(), ringtone))
        if (!file.parentFile.exists()) {
            file.parentFile.mkdirs()
        }
        // A non-empty file counts as usable and goes straight to the options sheet.
        if (file.exists() && file.length() > 0) {
            showRingtoneOptions(ringtone)
        } else {
            // A zero-length file is replaced by a new empty one; prepareRingtone still sees length
            // 0 and downloads again.
            if (file.exists()) {
                if (file.delete()) {
                    file.createNewFile()
                }
            }
            prepareRingtone(ringtone)
        }
    }

    internal fun showRingtoneOptions(ringtone: RingtoneData) {
        // The same sheet is reused for every ringtone, with the new ringtone set before it is
        // shown.
        optionsSheet.setRingtone(ringtone).showSafely(childFragmentManager, "rings")
    }

    /**
     * 播放铃声
     */
    internal fun playRingtone(path: String, title: String) {
        // The service is started only if it is not running; the play broadcast is sent right
        // after, carrying the path and the title under the category extra key.
        if (!RingtonePlayService.companion.isServiceRunning()) {
            requireContext().startService(
                Intent(
                    requireContext(),
                    RingtonePlayService::class.java
                )
            )
        }
        requireContext().sendBroadcast(Intent("action.ringtone.play").apply {
            putExtra("param.ringtone.audio.url", path)
            putExtra("param.ringtone.audio.category", title)
        })
    }

    internal fun sendPauseBroadcast() {
        requireContext().sendBroadcast(Intent("action.ringtone.pause"))
    }

    /**
     * 播放进度计时器
     */
    internal fun startProgressTimer(playingPosition: Int) {
        // Any earlier timer is disposed so that only one timer updates a row at a time.
        progressTimer?.dispose()
        progressTimer = null

        // The service position is reset to 0 so the new row does not briefly show the old track's
        // progress.
        RingtonePlayService.companion.setCurrentPosition(0)
        // Ticks at once and then every 500 ms; onBackpressureDrop drops ticks that arrive while
        // the main thread is still handling an earlier one.
        progressTimer = Flowable.interval(0, 500, TimeUnit.MILLISECONDS)
            .onBackpressureDrop()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer {
                val layoutManager = getContentView().findViewById<RecyclerView>(ResourceIds.rvIndex).layoutManager
                if (layoutManager != null) {
                    // Adapter positions include header rows, so the header count is added. With
                    // one header and playingPosition 3 the view at position 4 is used. A row
                    // scrolled off screen returns null and that tick does nothing.
                    val foldView = layoutManager.findViewByPosition(adapter.getHeaderCount() + playingPosition)
                        ?.findViewById<FoldView>(R.id.fvRingtone)
                    foldView?.setRingtoneProgress(RingtonePlayService.companion.getCurrentPosition())
                }
            }, Consumer {
                Logger.error("==error==$it")
            })
    }


    /**
     * Page 0 replaces the adapter contents and later pages append. When
     * RingtoneApplication.isAgreed() is true each page is reordered by rearrange.
     */
    private fun fetchIndex(page: Int) {
        pendingRequest?.dispose()
        pendingRequest = null
        pendingRequest =
            RingtoneRepository.fetchRingtonesByResource(category, page)
                .subscribeOn(
                    Schedulers.io()
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    {
                        if (page == 0) {
                            // For this category the page is first copied into a new list before it
                            // replaces the adapter contents.
                            if (category == "243345") {
                                val list = ArrayList<RingtoneData>()
                                if (RingtoneApplication.isAgreed()) {
                                    list.addAll(rearrange(it.data ?: arrayListOf()))
                                } else {
                                    // The safe cast yields an empty list when data is null or not
                                    // an ArrayList.
                                    list.addAll(it.data as? ArrayList<RingtoneData> ?: arrayListOf())
                                }
                                adapter.replaceData(list)
                            } else {
                                if (RingtoneApplication.isAgreed()) {
                                    adapter.replaceData(rearrange(it.data ?: arrayListOf()))
                                } else {
                                    adapter.replaceData(it.data as? ArrayList<RingtoneData> ?: arrayListOf())
                                }
                            }
                        } else {
                            // An empty later page marks the end of the list for load-more and adds
                            // nothing.
                            if (it.data == null || it.data!!.isEmpty()) {
                                (view?.findViewById<View>(ResourceIds.refresh) as SmartRefreshLayout?)?.finishLoadMoreWithNoMoreData()
                                return@subscribe
                            }
                            if (RingtoneApplication.isAgreed()) {
                                adapter.addData(rearrange(it.data ?: arrayListOf()))
                            } else {
                                adapter.addData(it.data as? ArrayList<RingtoneData> ?: arrayListOf())
                            }
                        }
                    },
                    {
                        // Uses the page argument, so page 3 failing restores this.page to 2. A
                        // failure on page 0 leaves it at 0.
                        if (page > 0) this.page = page - 1
                        Log.e(TAG, "fetchIndex", it)
                    }
                )
    }

    /**
     * Fetch ringtone by keyword
     */
    private fun fetchSearch(page: Int) {
        // Same paging, reordering and end-of-list rules as fetchIndex, but queried by keyword.
        pendingRequest?.dispose()
        pendingRequest = null
        pendingRequest = RingtoneRepository.searchRingtones(keyword, page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    if (page == 0) {
                        if (RingtoneApplication.isAgreed()) {
                            adapter.replaceData(rearrange(it.data ?: arrayListOf()))
                        } else {
                            adapter.replaceData(it.data as? ArrayList<RingtoneData> ?: arrayListOf())
                        }
                    } else {
                        if (it.data == null || it.data!!.isEmpty()) {
                            (view?.findViewById<View>(ResourceIds.refresh) as SmartRefreshLayout?)?.finishLoadMoreWithNoMoreData()
                            return@subscribe
                        }
                        if (RingtoneApplication.isAgreed()) {
                            adapter.addData(rearrange(it.data ?: arrayListOf()))
                        } else {
                            adapter.addData(it.data as? ArrayList<RingtoneData> ?: arrayListOf())
                        }
                    }
                },
                {
                    if (page > 0) this.page = page - 1
                    Log.e(TAG, "fetchSearch", it)
                }
            )
    }

    /**
     * Each factory sets only one of the two argument keys, so initViews takes exactly one loading
     * path.
     */
    companion object Factory {
        fun newCategoryInstance(categoryId: String): RingtoneListFragment {
            val args = Bundle()
            args.putString("category", categoryId)
            return RingtoneListFragment().apply { arguments = args }
        }

        fun newKeywordInstance(keyword: String): RingtoneListFragment {
            val args = Bundle()
            args.putString("keyword", keyword)
            return RingtoneListFragment().apply { arguments = args }
        }
    }


    /**
     * Both contacts permissions are grouped into a single dialog item. If both are already
     * granted, the action runs immediately on the calling thread.
     */
    internal fun requestContactsPermissionAt(action: () -> Unit) {
        val items = arrayListOf<PermissionItem>()

        if (!hasPermission(Manifest.permission.READ_CONTACTS) ||
            !hasPermission(Manifest.permission.WRITE_CONTACTS)
        ) {
            items += PermissionItem(
                "联系人",
                "读取联系人信息",
                arrayListOf(
                    Manifest.permission.READ_CONTACTS,
                    Manifest.permission.WRITE_CONTACTS
                )
            )
        }

        // 如果有未授权的，通过 PermissionDialog 申请
        if (items.isNotEmpty()) {
            val dialog = PermissionDialog.factory.newInstance(items, true)
            dialog.setCallback(PermissionGrantListener(action))
            dialog.showSafely(childFragmentManager, "permission")
        } else {
            // 已经授权，直接执行
            action()
        }
    }


    /**
     * Both storage permissions are grouped into one item. If they are granted onGranted runs at
     * once; otherwise the dialog's callback receives both actions and the dialog itself.
     */
    internal fun requestStoragePermission(
        onGranted: () -> Unit,
        onDenied: () -> Unit
    ) {
        val items = arrayListOf<PermissionItem>()

        if (!hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
            !hasPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
        ) {
            items += PermissionItem(
                getString(R.string.permission_storage_title),
                getString(R.string.permission_storage_description),
                arrayListOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            )
        }

        // 有未授权的权限，弹出 PermissionDialog
        if (items.isNotEmpty()) {
            val dialog = PermissionDialog.factory.newInstance(items, true)
            dialog.setCallback(StoragePermissionCallback(onGranted, onDenied, dialog))
            dialog.showSafely(childFragmentManager, "permission")
        } else {
            // 已经授权，直接执行 granted
            onGranted()
        }
    }

}
