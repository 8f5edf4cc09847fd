/*
 * Binds each ringtone to a foldable row whose menu offers alarm, notification, share, set-ringtone
 * and play actions. Only the row at the base adapter's current position is shown unfolded. The
 * alarm, notification and play actions are handed to the three function fields set by the owning
 * screen, and each call is skipped while its field is still null. Share and set-ringtone act
 * directly, starting activities from the adapter's context.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.RingtoneApplication;
import com.torrebex.ringtone.entity.ringtone.RingtoneData;
import com.torrebex.ringtone.ui.activity.FakeRingtoneActivity;
import com.torrebex.ringtone.ui.activity.OnlineRingtoneActivity;
import com.torrebex.ringtone.ui.widget.FoldView;

import app.ringtone.AppConfig;
import app.ringtone.ResourceIds;
import app.dialog.RingtoneMenuListener;

import d.h.a.a.util.adapter.BaseRecyclerAdapter;
import app.util.ToastUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * 铃声列表的适配器
 */
public final class RingtoneAdapter extends BaseRecyclerAdapter<RingtoneData> {

    /**
     * Invoked from onSetAlarm with the row's ringtone when its parsed file type is not 0. It stays
     * null until setSetRingtoneListener is called.
     */
    public Function1<? super RingtoneData, Unit> setRingtoneListener;
    /**
     * Invoked from onSetNotification with the row's ringtone. It stays null until
     * setDownloadListener is called.
     */
    public Function1<? super RingtoneData, Unit> downloadListener;
    /**
     * Invoked from onPlayClick with the row's ringtone. It stays null until setItemClickListener
     * is called.
     */
    public Function1<? super RingtoneData, Unit> itemClickListener;

    public RingtoneAdapter(@NotNull Context context, @Nullable ArrayList<RingtoneData> mData) {
        super(context, mData);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.recycler_ringtone;
    }

    @Override
    public void convert(@NotNull View itemView, @NotNull RingtoneData ringtone, int position) {
        FoldView foldView;
        foldView = itemView.findViewById(ResourceIds.ringtoneFoldView);

        // Only the row matching getCurrentPosition is unfolded, so rebinding after that position
        // changes collapses the row that was open before. For example, with a current position of
        // 3, row 3 is open and every other row is folded.
        foldView.setFolded(position != this.getCurrentPosition());

        // A new menu listener is set on every bind, so a recycled FoldView always reports actions
        // for the ringtone bound to it last.
        foldView.bindRingtone(ringtone).setListener(new RingtoneMenuListener() {
            public void onSetAlarm(@Nullable RingtoneData item) {
                // A null item is ignored here, as in every other menu callback except share.
                if (item != null) {
                    // a file type of 0 cannot be set as the phone ringtone
                    List<String> fileTypes = StringsKt.split(item.getTfns(), new String[]{""}, false, 0);
                    int fileType = Integer.parseInt(fileTypes.get(1));
                    if (fileType == 0) {
                        ToastUtils.show(RingtoneAdapter.this.getContext(), "当前铃声不可设置为手机铃声");
                    } else {

                        Function1<? super RingtoneData, Unit> listener = RingtoneAdapter.this.setRingtoneListener;
                        if (listener != null) {
                            listener.invoke(item);
                        }
                    }
                }
            }

            public void onSetNotification(@Nullable RingtoneData item) {
                if (item != null) {
                    Function1<? super RingtoneData, Unit> listener = RingtoneAdapter.this.downloadListener;
                    if (listener != null) {
                        listener.invoke(item);
                    }
                }

            }

            public void onShare(@Nullable RingtoneData item) {
                // Builds a plain-text share sheet whose text is a fixed message followed by the
                // link AppConfig builds from the ringtone id. A null item or id does not stop the
                // share; the id is simply left empty.
                Intent it = new Intent("android.intent.action.SEND");
                it.setType("text/plain");
                String id = "";
                if (item != null) {
                    String itemId = item.getId();
                    if (itemId != null) {
                        id = itemId;
                    }
                }
                StringBuilder builder = new StringBuilder();
                String content = builder.append("我发现了一个好听的铃声，你也来试试吧: \n").append(AppConfig.instance.buildFriendLoginUrl(id)).toString();
                it.putExtra("android.intent.extra.TEXT", content);
                // createChooser makes the user pick the receiving app each time, under the share
                // title.
                RingtoneAdapter.this.getContext().startActivity(Intent.createChooser(it, "铃声分享"));
            }

            public void onSetRingtone(@Nullable RingtoneData item) {
                if (item != null) {
                    // isAgreed picks the target screen. FakeRingtoneActivity gets the title and
                    // aword, with an empty string when aword is null; otherwise
                    // OnlineRingtoneActivity gets the ringtone id.
                    if (RingtoneApplication.companion.isAgreed()) {

                        FakeRingtoneActivity.Companion.start(
                                RingtoneAdapter.this.getContext(),
                                item.getTitle(),
                                item.getAword() != null ?item.getAword() : "");

                    } else {
                        OnlineRingtoneActivity.Companion.start(RingtoneAdapter.this.getContext(), item.getId());
                    }


                    // After either screen is started, playback is paused by broadcast. Then -1, an
                    // index no row has, is passed to changePosition, so the fold check in convert
                    // matches no row.
                    RingtoneAdapter.this.getContext().sendBroadcast(new Intent("action.ringtone.pause"));
                    RingtoneAdapter.this.changePosition(-1);
                }
            }

            public void onPlayClick(@Nullable RingtoneData item) {
                if (item != null) {
                    Function1<? super RingtoneData, Unit> listener = RingtoneAdapter.this.itemClickListener;
                    if (listener != null) {
                        listener.invoke(item);
                    }
                }
            }
        });
    }


    /**
     * Rows already bound read this field at click time, so replacing the callback also changes
     * what earlier rows call.
     */
    public final void setItemClickListener(@NotNull Function1<? super RingtoneData, Unit> l) {
        this.itemClickListener = l;
    }

    public final void setDownloadListener(@NotNull Function1<? super RingtoneData, Unit> l) {
        this.downloadListener = l;
    }

    public final void setSetRingtoneListener(@Nullable Function1<? super RingtoneData, Unit> l) {
        this.setRingtoneListener = l;
    }
}
