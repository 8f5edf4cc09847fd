/*
 * Full-screen host for a CategoryFragment, added only on first creation so that recreation does
 * not duplicate it, with a back button.
 */
package com.torrebex.ringtone.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import app.util.StatusBarHelper;
import app.ringtone.ResourceIds;
import app.ui.category.CategoryFragment;

import com.torrebex.ringtone.R;
import com.dallaza.base.android.kotlin.baseviews.BaseActivity;

public final class CategoryListActivity extends BaseActivity {
	public CategoryListActivity(){
	}
	
	/**
	 * Uses onBackPressed rather than finish, so the button goes through the same back handling as
	 * the system back key.
	 */
	private static final void onBackClicked(CategoryListActivity activity,final View view) {
        activity.onBackPressed();
	}
	
	@Override
    public int getLayoutId() {
        return R.layout.activity_category_list;
    }
	
	@Override
    public void initView(Bundle bundle) {
        StatusBarHelper.INSTANCE.setStatusBarStyle(this);
        // A saved-state bundle means the fragment manager has already restored the fragment.
        if (bundle == null) {
            this.getSupportFragmentManager().beginTransaction()
					.add(R.id.fragmentContainer,
					new CategoryFragment()).commit();
        }
        ImageView backView = 
            (android.widget.ImageView)this.findViewById(ResourceIds.ivBack);
        final CategoryListActivity activity=this;
        backView.setOnClickListener((android.view.View.OnClickListener)(new android.view.View.OnClickListener() {
					public final void onClick(View view) {
						onBackClicked(activity, view);
					}
				}));
	}

	@Override
	public boolean isFullScreen() { return true;
    }
}
