/*
 * Full-screen screen showing a title over a ringtone list fragment that is built from either a
 * category index or a search keyword. Companion.start puts title, keyword and index into the
 * intent. initView reads them back, sets the title and adds the fragment only on first creation.
 * initData makes the back button finish the activity.
 */
package com.torrebex.ringtone.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.StatusBarHelper;
import app.ringtone.ResourceIds;

import com.torrebex.ringtone.R;
import com.torrebex.ringtone.ui.fragment.RingtoneListFragment;
import com.dallaza.base.android.kotlin.baseviews.BaseActivity;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class CategoryDetailActivity extends BaseActivity {
	public static final Companion companion = new Companion(null);
	
	/**
	 * Finishes the activity; the view argument is unused.
	 */
	private static void onBackClicked(CategoryDetailActivity activity,final View view){
        activity.finish();
    }
	
	@Override
    public int getLayoutId() {
        return R.layout.activity_category_detail;
    }
	
	@Override
    public void initView(Bundle bundle) {

        StatusBarHelper.INSTANCE.setStatusBarStyle(this);
        TextView titleView = (TextView)this.findViewById(ResourceIds.tvTitle);
        String title = this.getIntent().getStringExtra("title");
        titleView.setText(title);
        String keyword = this.getIntent().getStringExtra("keyword");
        String index = this.getIntent().getStringExtra("index");
        // After recreation the fragment manager restores the existing fragment, so adding it again
        // would create a duplicate.
        if (bundle == null) {
            // A non-blank index chooses the category list and a blank one falls back to the
            // keyword; for example, index "12" gives a category list even when a keyword is also
            // passed.
            this.getSupportFragmentManager().beginTransaction().add(R.id.flRingtoneContainer, !StringsKt.isBlank(index) ?
                RingtoneListFragment.Factory.newCategoryInstance(index) : RingtoneListFragment.Factory.newKeywordInstance(keyword)).commit();
        }
	}

    @Override
    public boolean isFullScreen() {
        return true;
    }
	
	@Override
    public void initData() {
		ImageView backView = (ImageView)this.findViewById(ResourceIds.ivBack);
        final CategoryDetailActivity activity = this;
        backView.setOnClickListener(new View.OnClickListener(){
                public final void onClick(View view){ onBackClicked(activity, view); }
            });


    }
	
	/**
	 * Launcher that builds the intent initView reads back.
	 */
	public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * All four arguments are checked non-null before use; indexId travels under the extra key
         * "index".
         */
        public final void start(Context context, String title, String keyword, String indexId) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(title, "title");
            Intrinsics.checkNotNullParameter(keyword, "keyword");
            Intrinsics.checkNotNullParameter(indexId, "indexId");
            Intent intent = new Intent(context, CategoryDetailActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("keyword", keyword);
            intent.putExtra("index", indexId);
            context.startActivity(intent);
        }
    }
}
