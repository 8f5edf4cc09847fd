/*
 * Bottom dialog of options for one file path and title, which the caller sets through the chained
 * setters before showing it. Each option tapped passes the path, the title and its own integer
 * code to the result callback, then dismisses the dialog. Most options first need system settings
 * write access. The contact option first requests the contacts permissions instead. The stateSaved
 * flag is set on save and cleared on start, and it keeps showIfAllowed from showing the dialog
 * while the host's state is saved.
 */
package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.torrebex.ringtone.R;
import com.dallaza.base.android.kotlin.baseviews.BaseActivity;

import app.util.Logger;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function3;

// 铃声设置弹窗
public final class RingtoneSetDialog extends DialogFragment {
  /**
   * Set in onCreateView and read by hideEditOptions, so it is null until the view exists.
   */
  public View rootView;
  public String filePath = "";
  public String title = "";
  public boolean stateSaved;
  /**
   * Receives filePath, title and the code of the tapped option (0xFF01 to 0xFF06); it may stay
   * null, in which case the options only dismiss the dialog.
   */
  public Function3<? super String, ? super String, ? super Integer, Unit> resultCallback;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // the style is read when the dialog is made, before onCreateView
    if (Build.VERSION.SDK_INT >= 21){
      setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Material_Dialog_Alert);
    } else {
      setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflate, ViewGroup container,  Bundle savedInstanceState) {
    // The dialog already exists when onCreateView runs, and the no-title feature must be requested
    // before its content is attached.
    Dialog dialog = getDialog();
    if (dialog != null){
      Window window = dialog.getWindow();
      if (window!=null){
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setWindowAnimations(R.style.DialogPushInOutAnimation);
      }
    }
    View rootView_ = inflate.inflate(R.layout.popup_set_ringtone, container, false);
    rootView = rootView_;
    return rootView_;
  }

  @Override
  public void onStart() {
    super.onStart();
    stateSaved = false;   // the host is back: its saved state no longer stands
    Dialog dialog = getDialog();
    WindowManager.LayoutParams params = null;
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null) {
        // Sets full width, content height and bottom gravity; these attributes are applied below
        // together with a transparent background, so the layout's own shape shows.
        WindowManager.LayoutParams attr = window.getAttributes();
        if (attr!=null) {
          attr.width = WindowManager.LayoutParams.MATCH_PARENT;
          attr.height = WindowManager.LayoutParams.WRAP_CONTENT;
          attr.gravity = Gravity.BOTTOM;
          params = attr;
        }
      }
    }
    dialog = getDialog();
    if (dialog != null) {
      Window window = dialog.getWindow();
      if (window != null){
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setAttributes(params);
      }
    }
  }

  // 隐藏编辑并设置相关的视图
  public final void hideEditOptions() {
    rootView.findViewById(R.id.tvEditAndSet).setVisibility(View.GONE);
    rootView.findViewById(R.id.ivEditAndSetIcon).setVisibility(View.GONE);
    rootView.findViewById(R.id.vEditLine).setVisibility(View.GONE);
  }

  @Override
  public void onViewCreated(View v, Bundle savedInstanceState) {
    super.onViewCreated(v, savedInstanceState);
    // The edit-and-set row is hidden at once, so its listener below runs only if the row is made
    // visible again.
    hideEditOptions();

    v.findViewById(R.id.tvEditAndSet).setOnClickListener(v1 -> {
      if (resultCallback != null){
        resultCallback.invoke(filePath, title, 0xFF01);
      }
      Dialog dialog = getDialog();
      if (dialog != null) {
        dialog.dismiss();
      }
    });

    // 设为手机铃声
    v.findViewById(R.id.tvSetMobileCall).setOnClickListener(v1 -> {
      // If write access is missing, the settings screen opens and this action does not run, so the
      // user must tap again after granting it.
      runIfWriteSettingsAllowed(() -> {
        if (resultCallback != null){
          resultCallback.invoke(filePath, title, 0xFF02);
        }
        Dialog dialog = getDialog();
        if (dialog != null) {
          dialog.dismiss();
        }
        return Unit.INSTANCE;
      });
    });

    // 设为通知铃声
    v.findViewById(R.id.tvSetNotification).setOnClickListener(v1 -> runIfWriteSettingsAllowed(() -> {
      if (resultCallback != null){
        resultCallback.invoke(filePath, title, 0xFF04);
      }
      Dialog dialog = getDialog();
      if (dialog != null) {
        dialog.dismiss();
      }
      return Unit.INSTANCE;
    }));

    // 设为闹钟铃声
    v.findViewById(R.id.tvSetAlarm).setOnClickListener(v1 -> runIfWriteSettingsAllowed(() -> {
      if (resultCallback != null){
        resultCallback.invoke(filePath, title, 0xFF03);
      }
      Dialog dialog = getDialog();
      if (dialog != null) {
        dialog.dismiss();
      }
      return Unit.INSTANCE;
    }));

    // Same write-settings flow as the options above, passing code 0xFF05.
    v.findViewById(R.id.tvSetMessage).setOnClickListener(v1 -> runIfWriteSettingsAllowed(() -> {
      if (resultCallback != null){
        resultCallback.invoke(filePath, title, 0xFF05);
      }
      Dialog dialog = getDialog();
      if (dialog != null) {
        dialog.dismiss();
      }
      return Unit.INSTANCE;
    }));

    // 设为联系人铃声
    v.findViewById(R.id.tvSetForSpecial).setOnClickListener(v1 ->
        requestPermissionsThen(
            new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS},
            () -> {
              if (resultCallback != null){
                resultCallback.invoke(filePath, title, 0xFF06);
              }
              Dialog dialog = getDialog();
              if (dialog != null) {
                dialog.dismiss();
              }
              return Unit.INSTANCE;
            },
            PermissionDeniedToast.INSTANCE)
    );

    // 取消
    v.findViewById(R.id.tvClosePopup).setOnClickListener(v1 -> {
      Dialog dialog = getDialog();
      if (dialog != null) {
        dialog.dismiss();
      }
    });
  }

  /**
   * Requires the hosting context to be a BaseActivity, because the cast fails otherwise. Below API
   * 23 permissions are granted at install, so onGranted runs directly.
   */
  public final void requestPermissionsThen(String[] permissions, Function0<Unit> onGranted, Function0<Unit> onDenied) {
      Context context = requireContext();
      if (Build.VERSION.SDK_INT >= 23) {
          ((BaseActivity)context).checkAndRequestPermissions(permissions, new PermissionCallback(onGranted, onDenied));
      } else {
        onGranted.invoke();
      }
  }

  /**
   * 检查并申请对应的权限
   * @param setAction 申请权限通过的事件处理(Lambda)
   */
  public final void runIfWriteSettingsAllowed(Function0<Unit> setAction) {
    if (Build.VERSION.SDK_INT >= 23) {
      // Settings write access is a special permission granted from a system settings screen, not
      // through the runtime permission dialog.
      boolean allowed = Settings.System.canWrite(requireContext());//获取是否拥有权限
      if (!allowed) {
        Activity activity = requireActivity();
        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The package URI opens the settings page for this app rather than a list of all apps.
        intent.setData(Uri.parse("package:" + requireActivity().getPackageName()));
        activity.startActivity(intent);
      } else {
        setAction.invoke();
      }
    } else {
      setAction.invoke();
    }
  }

  @Override
  public void show(FragmentManager manager, String tag) {
    // Exceptions from showing, such as committing after the state was saved, are logged and
    // swallowed so the caller keeps running.
    try {
      super.show(manager, tag);
    } catch (Exception e) {
      Logger.debug(e);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    stateSaved = true;
    super.onSaveInstanceState(outState);
  }

  public final void showIfAllowed(FragmentManager manager, String tag) {
    // isStateSaved exists only from API 26, so on older versions only the stateSaved flag guards.
    // Example: if the host went to the background and saved its state, stateSaved stays true until
    // onStart, so a call in that window does nothing.
    boolean flag = Build.VERSION.SDK_INT >= 26 && manager.isStateSaved();
    if (!flag && !stateSaved) {
      this.show(manager, tag);
    }
  }


  /**
   * Both setters return this so they can be chained. The click listeners read these fields when
   * tapped, so values set later still apply.
   */
  public final RingtoneSetDialog setFilePathAndTitle(String filePath, String title) {
    this.filePath = filePath;
    this.title = title;
    return this;
  }

  public final RingtoneSetDialog setResultCallback(Function3<? super String, ? super String, ? super Integer, Unit> l) {
    this.resultCallback = l;
    return this;
  }
}
