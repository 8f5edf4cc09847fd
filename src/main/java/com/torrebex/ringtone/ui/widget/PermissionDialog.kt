/*
 * Shows a dialog that cannot be cancelled. It lists the permission items passed in its arguments,
 * shows a line of text with two coloured clickable ranges, and asks the host activity for every
 * listed permission. newInstance packs the item list and the inner flag into arguments, and
 * onCreateView reads them back. onViewCreated then binds the list to the adapter, builds the
 * styled text and wires the grant and close buttons. The grant button sends permissionCallback to
 * requestPermissions, which flattens the items into permission strings, hands them to a
 * BaseActivity host and dismisses the dialog.
 */
package com.torrebex.ringtone.ui.widget

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import com.base.android.kotlin.core.PermissionCallback
import com.torrebex.ringtone.R
import com.torrebex.ringtone.adapter.PermissionAdapter
import com.torrebex.ringtone.entity.PermissionItem
import com.dallaza.base.android.kotlin.baseviews.BaseActivity

class PermissionDialog : DialogFragment() {

    private lateinit var mDialogView: View
    /**
     * Set to true in onSaveInstanceState and never reset here, so once this instance has saved
     * state, showIfNotSaved will not show it again.
     */
    private var stateSaved = false
    /**
     * Stays null when there are no arguments or no such key. requestPermissions then skips the
     * request but still dismisses the dialog.
     */
    private var permissions: ArrayList<PermissionItem>? = null
    /**
     * Kept only in this field, not in the arguments bundle, so the caller must set it on the same
     * instance that receives the grant click.
     */
    var permissionCallback: PermissionCallback? = null
    var dismissAction: (() -> Unit)? = null
    /**
     * When true, the policy and agreement text is hidden (GONE) in onViewCreated.
     */
    private var inner = false

    /**
     * Lazy, so one adapter is created on first use and reused if this fragment builds its view
     * again.
     */
    private val permissionAdapterLazy = lazy { PermissionAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(
            DialogFragment.STYLE_NO_FRAME,
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                android.R.style.Theme_Material_Dialog_Alert
            } else {
                android.R.style.Holo_Light_ButtonBar_AlertDialog
            }
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // requestFeature must run before the window content is set, which is why it is done here
        // and not in onStart.
        dialog?.run {
            setCancelable(false)
            setCanceledOnTouchOutside(false)

            window?.requestFeature(Window.FEATURE_NO_TITLE)
        }

        // Reading the arguments here fills permissions and inner before onViewCreated uses them.
        arguments?.run {
            permissions = getParcelableArrayList("permissions")
            inner = getBoolean("inner")
        }

        isCancelable = false
        mDialogView = inflater.inflate(R.layout.permission_request_dialog, container, false)
        return mDialogView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        stateSaved = true
        super.onSaveInstanceState(outState)
    }

    override fun onStart() {
        super.onStart()
        val params = dialog?.window?.attributes
        // The window is 90% of the screen width: for example, 1080 px gives 972 px.
        params?.width = (resources.displayMetrics.widthPixels * .9f).toInt()
        params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        params?.gravity = Gravity.CENTER

        dialog?.window?.attributes = params
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val permissionList = mDialogView.findViewById<RecyclerView>(R.id.permission_list)
        permissionList.layoutManager = LinearLayoutManager(requireContext())
        permissionList.adapter = permissionAdapter

        permissionAdapter.setPermissions(permissions)

        val dialogTitle = mDialogView.findViewById<TextView>(R.id.dialog_title)
        dialogTitle.text = resources.getString(R.string.app_name)

        // Each clickable range starts at the text length before an append and ends at the length
        // after it. For example, part1 of 10 chars and part2 of 8 chars give the range 10..18.
        val policyString = SpannableStringBuilder(getString(R.string.permission_part1))
        var startIndex = policyString.length
        policyString.append(getString(R.string.permission_part2))
        var endIndex = policyString.length
        // INCLUSIVE_EXCLUSIVE keeps text added right after endIndex, such as part3, outside the
        // span.
        policyString.setSpan(
            PolicySpan(this),
            startIndex,
            endIndex,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        policyString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorTheme
                )
            ),
            startIndex,
            endIndex,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        policyString.append(getString(R.string.permission_part3))

        // The second range is measured again after part3, so it covers exactly part4.
        startIndex = policyString.length
        policyString.append(getString(R.string.permission_part4))
        endIndex = policyString.length
        policyString.setSpan(
            UserAgreementSpan(this),
            startIndex,
            endIndex,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )
        policyString.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    requireContext(),
                    R.color.colorTheme
                )
            ),
            startIndex,
            endIndex,
            Spanned.SPAN_INCLUSIVE_EXCLUSIVE
        )

        policyString.append(getString(R.string.permission_part5))

        val dialogLinks = mDialogView.findViewById<TextView>(R.id.dialog_links)
        dialogLinks.text = policyString
        // Without LinkMovementMethod, the clickable spans would not receive taps.
        dialogLinks.movementMethod = LinkMovementMethod.getInstance()
        dialogLinks.visibility = if (inner) View.GONE else View.VISIBLE

        mDialogView.findViewById<TextView>(R.id.grant_permissions)
            .setOnClickListener { requestPermissions(permissionCallback) }
        mDialogView.findViewById<ImageView>(R.id.close_dialog)
            .setOnClickListener { this.dismiss() }
    }

    /**
     * Flattens each item's permission strings in order, keeping duplicates. If the list is
     * non-null but empty, it returns before dismissing, so the dialog stays open. If the host is
     * not a BaseActivity, nothing is requested but the dialog is still dismissed.
     */
    fun requestPermissions(callback: PermissionCallback?) {
        val permissionList = arrayListOf<String>()
        permissions?.run {
            if (isEmpty()) {
                return
            }

            forEach {
                permissionList.addAll(it.getPermissionList())
            }
            requireActivity().takeIf { it is BaseActivity }
                ?.apply { (this as BaseActivity).requestPermissions(*permissionList.toTypedArray(),
                    onRequestPermissionCallback = callback) }
        }
        dialog?.dismiss()
    }

    /**
     * manager.isStateSaved exists only on API 26 and later. The stateSaved flag also covers older
     * versions, but only for this instance.
     */
    fun showIfNotSaved(manager: FragmentManager, tag: String) {
        // Can not perform this action inside of onSaveInstanceState
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.isStateSaved) {
            // The activity is saving state
            return
        }
        if (stateSaved) return
        show(manager, tag)
    }

    /**
     * Public, so objects given this fragment can open a page. FLAG_ACTIVITY_NEW_TASK starts the
     * viewer as its own task.
     */
    fun openUrl(url: String) {
        startActivity(Intent().apply {
            action = Intent.ACTION_VIEW
            data = Uri.parse(url)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        })
    }

    private val permissionAdapter: PermissionAdapter
        get() = permissionAdapterLazy.value


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The keys "permissions" and "inner" must match the ones read back in onCreateView.
         */
        fun newInstance(permissions: ArrayList<PermissionItem>, inner: Boolean = false): PermissionDialog {
            return PermissionDialog().also {
                it.arguments = bundleOf(
                    "permissions" to permissions,
                    "inner" to inner
                )
            }
        }
    }
}
