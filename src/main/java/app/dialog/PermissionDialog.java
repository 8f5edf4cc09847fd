/*
 * Shows a frameless dialog that cannot be cancelled. It lists the permission items passed in
 * through its arguments and, outside inner mode, shows text with two clickable links that open web
 * pages. Factory.newInstance stores the list and the inner flag in the arguments bundle, and
 * onCreateView reads them back. onViewCreated then fills the RecyclerView, builds the linked text
 * and wires the confirm, decline and close views. Confirming notifies the listener and, when a
 * ResultCallback was set, asks a BaseActivity host to check and request every listed permission.
 * Declining either ends the whole app or, in inner mode, reports every permission as denied to the
 * callback.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.entity.PermissionItem;
import com.torrebex.ringtone.ui.activity.WebDetailsActivity;
import com.dallaza.base.android.kotlin.baseviews.BaseActivity;

import d.h.a.a.util.ActivityStack;
import d.h.a.a.util.ResultCallback;
import app.ringtone.AppConfig;
import app.ringtone.ResourceIds;
import app.adapter.PermissionAdapter;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class PermissionDialog extends DialogFragment {

    /**
     * Shared builder; use its newInstance so the list and the inner flag travel in the arguments
     * bundle and are read back in onCreateView.
     */
    public static final Factory factory = new Factory(null);
    /**
     * Filled on the first getAdapter call through PermissionAdapterFactory, so one adapter serves
     * this dialog instance.
     */
    public final Lazy adapter = LazyKt.lazy(PermissionAdapterFactory.INSTANCE);
    /**
     * Read from the "inner" argument; it picks the button labels, hides the link text and decides
     * what declining does.
     */
    public boolean inner;
    /**
     * Read from the arguments; it stays null when no arguments were set, and the click handlers
     * and requestPermissions treat null as no items.
     */
    public ArrayList<PermissionItem> permissions;
    public ResultCallback callback;
    public View dialogView;
    public PermissionDialogListener listener;
    /**
     * Set in onSaveInstanceState and never cleared in this class, so once the host has saved
     * state, showSafely will not show this instance again.
     */
    public boolean stateSaved;

    /**
     * Close handler: tells the listener first, then dismisses; the callback is not touched, so no
     * request or denial is reported.
     */
    public static final void onCancelClick(PermissionDialog permissionDialog, View view) {
        PermissionDialogListener listener = permissionDialog.getListener();
        if (listener != null) {
            listener.onDismiss();
        }
        Dialog dialog = permissionDialog.getDialog();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Confirm handler: onConfirm gets true when the list is null or empty, so no items gives true.
     * Without a callback the dialog stays open, because only requestPermissions dismisses it here.
     */
    public static final void onConfirmClick(PermissionDialog permissionDialog, View view) {
        PermissionDialogListener listener = permissionDialog.getListener();
        if (listener != null) {
            Collection permissionCollection = permissionDialog.permissions;
            listener.onConfirm(permissionCollection == null || permissionCollection.isEmpty());
        }
        ResultCallback callback = permissionDialog.getCallback();
        if (callback != null) permissionDialog.requestPermissions(callback);
    }

    /**
     * Decline handler: dismisses first. Outside inner mode it finishes every activity on the stack
     * and ends the process. In inner mode it flattens each item's list, so items holding [A, B]
     * and [C] give [A, B, C], duplicates kept, and passes that to onDenied.
     */
    public static final void onExitClick(PermissionDialog permissionDialog, View view) {
        permissionDialog.dismiss();
        if (!permissionDialog.inner) {
            ActivityStack.finishAll();
            System.exit(0);
        } else {
            ResultCallback callback = permissionDialog.getCallback();
            if (callback != null) {
                List<String> pers = new ArrayList<>();
                Iterable items = permissionDialog.permissions;
                if (items != null) {
                    for (Object element : items) {
                        PermissionItem item = (PermissionItem) element;
                        pers.addAll(item.getPermissionList());
                    }
                }
                callback.onDenied(pers);
            }
        }
    }

    public final void setListener(PermissionDialogListener permissionDialogListener) {
        this.listener = permissionDialogListener;
    }

    public final void setCallback(ResultCallback resultCallback) {
        this.callback = resultCallback;
    }

    /**
     * Skips show when the manager has already saved state (checked on API 26 and up) or when this
     * dialog has seen onSaveInstanceState, since committing a fragment transaction after state is
     * saved throws.
     */
    public final void showSafely(FragmentManager fragmentManager, String tag) {
        if (Build.VERSION.SDK_INT >= 26 && fragmentManager.isStateSaved()) {
            return;
        }
        if (!this.stateSaved) {
            show(fragmentManager, tag);
        }
    }

    /**
     * Flattens every item's permission strings, in item order, into one array and passes it with
     * the callback to the host's checkAndRequestPermissions; a host that is not a BaseActivity
     * gets no request. An empty list returns before the dismiss and leaves the dialog open, while
     * a null list skips the request but still dismisses.
     */
    public final void requestPermissions(ResultCallback resultCallback) {
        BaseActivity baseActivity;
        List<String> pers = new ArrayList<>();
        ArrayList<PermissionItem> items = this.permissions;
        if (items != null) {
            if (items.isEmpty()) {
                return;
            }
            Iterator<PermissionItem> it = items.iterator();
            while (it.hasNext()) {
                pers.addAll((Collection) it.next().getPermissionList());
            }
            String[] permissionArray = new String[pers.size()];
            for (int i = 0; i < permissionArray.length; i++) permissionArray[i] = "";
            // Copies each entry by index over the placeholders, so two items with one permission
            // each fill indexes 0 and 1.
            for (int i = 0; i <= permissionArray.length - 1; i++) {
                Object permission = pers.get(i);
                permissionArray[i] = (String) permission;
            }
            // requireActivity throws when the fragment is not attached, so this method must run
            // while the dialog is attached.
            FragmentActivity activity = requireActivity();
            if (activity instanceof BaseActivity) {
                baseActivity = (BaseActivity) activity;
            } else {
                baseActivity = null;
            }
            if (baseActivity != null) baseActivity.checkAndRequestPermissions(permissionArray, resultCallback);
        }
        Dialog dialog = getDialog();
        if (dialog != null) dialog.dismiss();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // the style is read when the dialog is made, before onCreateView
        setStyle(DialogFragment.STYLE_NO_FRAME, Build.VERSION.SDK_INT >= 21 ? android.R.style.Theme_Material_Dialog_Alert
                : android.R.style.Holo_Light_ButtonBar_AlertDialog);
    }

    /**
     * The dialog already exists here, so the cancel rules and the no-title feature are set on it
     * before the inflated view becomes its content; requestFeature has to come before content is
     * set.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) window.requestFeature(Window.FEATURE_NO_TITLE);
        }
        // Arguments survive recreation, unlike listener and callback, which are plain fields set
        // through setters.
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.permissions = arguments.getParcelableArrayList("permissions");
            this.inner = arguments.getBoolean("inner");
        }
        // Also sets the fragment's own cancelable flag, which DialogFragment applies to its
        // dialog, so back presses do not close it.
        setCancelable(false);
        View view = layoutInflater.inflate(R.layout.permission_request_dialog, viewGroup, false);
        // Kept so onViewCreated looks up children on the same root it returned.
        this.dialogView = view;
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        this.stateSaved = true;
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onStart() {
        Window window;
        super.onStart();
        Dialog dialog = getDialog();
        // Sizes the window on every start: 90% of the display width, so a 1080 px wide screen
        // gives 972 px, height wraps the content, and the window is centred.
        if (!(dialog == null || (window = dialog.getWindow()) == null)) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = (int) (((float) getResources().getDisplayMetrics().widthPixels) * 0.9f);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        View root = this.dialogView;
        ((RecyclerView) root.findViewById(ResourceIds.permission_list)).setLayoutManager(new LinearLayoutManager(requireContext(), 1, false));
        ((RecyclerView) root.findViewById(ResourceIds.permission_list)).setAdapter(getAdapter());
        // Gets the list read in onCreateView, which runs before this method.
        getAdapter().setItems(this.permissions);
        ((TextView) root.findViewById(ResourceIds.dialog_title)).setText(getResources().getString(R.string.app_name));
        // Spans are placed by offsets. length marks where part2 starts, so with a 10-char part1
        // and a 4-char part2 the first link covers 10 to 14. part3 follows, and length2 marks the
        // start of part4, the second link.
        SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.permission_part1));
        int length = sb.length();
        sb.append(getString(R.string.permission_part2));
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebDetailsActivity.navigator.start(PermissionDialog.this.requireContext(), "http://config.example/privacy-policy.html", "隐私政策");
            }
        };
        // The clickable and colour spans share one range, so the linked words look and act as one
        // link.
        sb.setSpan(privacySpan, length, sb.length(), 17);
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorTheme)), length, sb.length(), 17);
        sb.append(getString(R.string.permission_part3));
        int length2 = sb.length();
        sb.append(getString(R.string.permission_part4));
        ClickableSpan agreementSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                WebDetailsActivity.navigator.start(PermissionDialog.this.requireContext(), AppConfig.instance.getConfigUrl(), "用户协议");
            }
        };
        sb.setSpan(agreementSpan, length2, sb.length(), 17);
        sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.colorTheme)), length2, sb.length(), 17);
        sb.append(getString(R.string.permission_part5));
        // Inner mode hides the linked text and swaps both button labels; the text is still built
        // and set on the view in either mode.
        if (this.inner) {
            ((TextView) root.findViewById(ResourceIds.dialog_links)).setVisibility(View.GONE);
            ((TextView) root.findViewById(ResourceIds.dialog_confirm)).setText(R.string.permission_dialog_inner_granted);
            ((TextView) root.findViewById(ResourceIds.dialog_disagree)).setText(R.string.permission_dialog_inner_disagree);
        } else {
            ((TextView) root.findViewById(ResourceIds.dialog_links)).setVisibility(View.VISIBLE);
            ((TextView) root.findViewById(ResourceIds.dialog_confirm)).setText(R.string.permission_dialog_granted);
            ((TextView) root.findViewById(ResourceIds.dialog_disagree)).setText(R.string.permission_dialog_disagree);
        }
        ((TextView) root.findViewById(ResourceIds.dialog_links)).setText(sb);
        ((TextView) root.findViewById(ResourceIds.dialog_links)).setMovementMethod(LinkMovementMethod.getInstance());
        // The description title is shown only when there are permissions to explain
        ((TextView) root.findViewById(ResourceIds.permission_desc_title)).setVisibility(!(this.permissions != null && !this.permissions.isEmpty()) ? View.GONE : View.VISIBLE);
        ((TextView) root.findViewById(ResourceIds.dialog_confirm)).setOnClickListener(v -> onConfirmClick(this, v));
        ((TextView) root.findViewById(ResourceIds.dialog_disagree)).setOnClickListener(v -> onExitClick(this, v));
        ((ImageView) root.findViewById(ResourceIds.dialog_close)).setOnClickListener(v -> onCancelClick(this, v));
    }

    public final PermissionDialogListener getListener() {
        return this.listener;
    }

    /**
     * The first call builds the adapter through the lazy holder; later calls return the same
     * object.
     */
    public final PermissionAdapter getAdapter() {
        return (PermissionAdapter) this.adapter.getValue();
    }

    public final ResultCallback getCallback() {
        return this.callback;
    }

    /**
     * Holds newInstance; the marker constructor only delegates to the plain one.
     */
    public static final class Factory {
        public Factory() {
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * Puts the list and the flag in a new Bundle under the keys onCreateView reads; a null
         * list is stored as null and leaves permissions null later.
         */
        public final PermissionDialog newInstance(ArrayList<PermissionItem> permissions, boolean inner) {
            PermissionDialog dialog = new PermissionDialog();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("permissions", permissions);
            bundle.putBoolean("inner", inner);
            dialog.setArguments(bundle);
            return dialog;
        }
    }
}
