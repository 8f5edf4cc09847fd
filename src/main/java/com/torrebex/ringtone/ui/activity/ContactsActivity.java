/*
 * Contact picker that assigns a ringtone to the contact the user taps. It is started with either a
 * serialized RingtoneData or a file path. initView stores these, binds a lazily created adapter,
 * loads contact groups on a background thread and then shows them on the UI thread. initData
 * handles the back button and item taps. For a Contact entry it assigns the file and, on success,
 * shows a toast, posts a success event and closes. A permission dialog leading to the
 * write-settings screen is built on the first call to getPermissionDialog.
 */
package com.torrebex.ringtone.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import d.h.a.a.util.RxBus;
import app.util.StatusBarHelper;
import app.util.ToastUtils;
import app.ringtone.ResourceIds;
import app.adapter.ContactAdapter;
import app.dialog.PermissionDeniedToast;
import app.helpers.ContactsHelper;
import app.helpers.RingtoneFiles;
import app.helpers.RingtoneHelper;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.entity.SetRingtoneSuccessEvent;
import com.torrebex.ringtone.entity.ringtone.Contact;
import com.torrebex.ringtone.entity.ringtone.IContact;
import com.torrebex.ringtone.entity.ringtone.RingtoneData;
import com.dallaza.base.android.kotlin.baseviews.BaseActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.concurrent.ThreadsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;
import java.util.ArrayList;

public final class ContactsActivity extends BaseActivity {
    public static final Companion 
						companion=new Companion((DefaultConstructorMarker)null);
	
    /**
     * Set only when the ringtone extra is present; when non-null it takes priority over path in
     * the item click.
     */
    public RingtoneData ringtoneData;
    /**
     * The path extra, or empty when the extra is missing; used only when ringtoneData is null.
     */
    public String path = "";

	
		
    /**
     * Created on first access, so the instance bound in initView is the one queried in initData.
     */
    public final Lazy adapter=
	LazyKt.lazy((new Function0<ContactAdapter>() {
            @Override
            public final ContactAdapter invoke() {
                return new ContactAdapter(ContactsActivity.this, null);
            }
        }));
    /**
     * Built on the first getPermissionDialog call, and the same dialog is returned afterwards.
     */
    public final Lazy permissionDialog=
	LazyKt.lazy((new Function0<AlertDialog>() {
            @Override
            public final AlertDialog invoke() {
                AlertDialog.Builder builder = 
					(new AlertDialog.Builder((android.content.Context)ContactsActivity.this))
					.setTitle("权限申请").setMessage("设置铃声需要读取系统设置权限，请打开权限");
                final ContactsActivity activity=ContactsActivity.this;
                AlertDialog alertDialog = 
					builder.setPositiveButton("好的", 
								 (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
										 public final void onClick(DialogInterface dialog, int which) {
											 // The write-settings screen exists from Android M
											 // onward; on earlier versions the positive button
											 // only dismisses.
											 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
												 Intent intent = new Intent("android.settings.action.MANAGE_WRITE_SETTINGS");
												 // The package URI opens the write-settings page for
												 // this app rather than the general list.
												 String uri = "package:" + activity.getPackageName();
												 intent.setData(Uri.parse(uri));
												 activity.startActivity(intent);
											 }
											
											 dialog.dismiss();
										 }
									 }))
							.setNegativeButton("不用了", 
												 (DialogInterface.OnClickListener)(new DialogInterface.OnClickListener() {
													 public final void onClick(DialogInterface dialog, int which) {
														 dialog.dismiss();
													 }
												 }))
							.setCancelable(false).create();
                return alertDialog;
            }
        }));

    /**
     * These static accessors let the anonymous listeners read instance state through the captured
     * activity.
     */
    public static final ContactAdapter getAdapterFor(ContactsActivity activity) {
        return activity.getAdapter();
    }

    public static final String getPathOf(ContactsActivity activity) {
        return activity.path;
    }

    public static final RingtoneData getRingtoneDataOf(ContactsActivity activity) {
        return activity.ringtoneData;
    }

    public static final AlertDialog getPermissionDialogFor(ContactsActivity activity) {
        return activity.getPermissionDialog();
    }
    
	
    @Override
    public int getLayoutId() {
        return R.layout.activity_contacts;
    }
	
    @Override
    public void initView(Bundle bundle) {

        StatusBarHelper.INSTANCE.setStatusBarStyle(this);
        // The value is cast back from the Serializable that startWithRingtone stored.
        Serializable serializableExtra = this.getIntent().getSerializableExtra("ringtone");
        if (serializableExtra != null) {
            this.ringtoneData = (RingtoneData)serializableExtra;
        }

        String pathExtra = this.getIntent().getStringExtra("path");
        if (pathExtra == null) {
            pathExtra = "";
        }

        this.path = pathExtra;
        ((RecyclerView)this.findViewById(ResourceIds.rvContacts)).setAdapter(this.getAdapter());
        ((RecyclerView)this.findViewById(ResourceIds.rvContacts)).setLayoutManager((RecyclerView.LayoutManager)(new LinearLayoutManager((Context)this, LinearLayoutManager.VERTICAL, false)));
        // loads the contacts on a background thread, then shows them on the UI thread
        ThreadsKt.thread(true, false, null, null, -1, new Function0<Unit>() {
            @Override
            public final Unit invoke() {
                // Contacts are loaded on this background thread; the result is captured for the
                // Runnable because views may only be changed on the UI thread.
                final ArrayList result = ContactsHelper.INSTANCE.loadContactGroups(ContactsActivity.this);
                ContactsActivity.this.runOnUiThread((java.lang.Runnable)(new java.lang.Runnable() {
                    public final void run() {
                        getAdapterFor(ContactsActivity.this).updateContacts(result);
                        ProgressBar loadingView = (ProgressBar)ContactsActivity.this.findViewById(ResourceIds.pbLoading);
                        View view=loadingView;

                        // Throws if the layout has no pbLoading view.
                        Intrinsics.checkNotNullExpressionValue(loadingView, "pbLoading");
                        view.setVisibility(View.GONE);
                        // The empty-state text appears only when the loaded list has no entries.
                        ContactsActivity.this.findViewById(R.id.tvContactsEmpty).setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }));
                return Unit.INSTANCE;
            }
        });

	}

    @Override
    public boolean isFullScreen() {
        return true;
    }
	
    @Override
    public void initData() {
		ImageView backView = (ImageView)this.findViewById(ResourceIds.ivBack);
        final ContactsActivity activity = this;
        backView.setOnClickListener(new View.OnClickListener(){
                public final void onClick(View view){ onBackClicked(activity, view); }
            });
        // The position indexes the adapter's current data list.
        this.getAdapter().setOnItemClickListener(new Function2<Integer, View, Unit>() {
            @Override
            public final Unit invoke(Integer position, View view) {
                // Throws if the clicked view is null.
                Intrinsics.checkNotNullParameter(view, "$noName_1");
                ArrayList<IContact> list = getAdapterFor(activity).getDataList();
                if (list != null) {
                    // Entries of other IContact types, and null entries, fall through with no
                    // action.
                    IContact contact = list.get(position);
                    if (contact != null) {
                        if (contact instanceof Contact) {
                            boolean result = false;
                            // Before Android M permissions are granted at install, so the runtime
                            // check is skipped.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                                    || ContextCompat.checkSelfPermission((Context)activity, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                                // The file comes from RingtoneFiles for the stored RingtoneData
                                // when one exists, and otherwise from the path extra, which may be
                                // empty.
                                result = RingtoneHelper.INSTANCE.assignRingtoneToContact((Context)activity, ((Contact)contact).getPhone(), getRingtoneDataOf(activity) != null ?
                                    RingtoneFiles.INSTANCE.getRingtonePath((Context)activity, getRingtoneDataOf(activity)) : getPathOf(activity));
                            } else {
                                // Shows a toast and returns; no permission request is made here.
                                PermissionDeniedToast.INSTANCE.showDeniedToast();
                                return Unit.INSTANCE;
                            }

                            if (result) {
                                ToastUtils.show((Context)activity, (CharSequence)"设置铃声成功");
                                // SetRingtoneSuccessEvent is posted on the RxBus before the
                                // activity finishes.
                                RxBus.getInstanceLazy().post((Object)(new SetRingtoneSuccessEvent()));
                                activity.finish();
                            } else {
                                ToastUtils.show((Context)activity, (CharSequence)"设置铃声失败");
                            }
                            
                       }
                    }
                }
                return Unit.INSTANCE;
            }
        });
    }
	
    public final ContactAdapter getAdapter() {
        return (ContactAdapter)this.adapter.getValue();
    }
	
    public final AlertDialog getPermissionDialog() {
        return (AlertDialog)this.permissionDialog.getValue();
    }



    /**
     * Finishes the activity; the view argument is unused.
     */
    private static final void onBackClicked(ContactsActivity activity,final View view) {
        activity.finish();
    }
	
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
		
		/**
		 * The RingtoneData is sent as a Serializable extra under "ringtone", which initView casts
		 * back.
		 */
		public final void startWithRingtone(Context context,
											RingtoneData ringtoneData) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(ringtoneData, "ringtoneData");
            Intent intent = new Intent(context, ContactsActivity.class);
            intent.putExtra("ringtone", (Serializable)ringtoneData);
            context.startActivity(intent);
        }

        /**
         * Sends only the path; with no ringtone extra, item clicks assign this path.
         */
        public final void startWithPath(Context context, String path) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(path, "path");
            Intent intent = new Intent(context, ContactsActivity.class);
            intent.putExtra("path", path);
            context.startActivity(intent);
        }
    }
}
