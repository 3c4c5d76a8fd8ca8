/*
 * Shows the app name followed by the local version, and opens the agreement screen when its link
 * is tapped.
 */
package com.calvelin.nibazhuang.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.constant.NiBaConstant;

/**
 * 
 * Niba介绍模块
 *
 */
@ContentView(R.layout.activity_niba)
public class NibaIntroduceActivity extends BaseActivity{
	@ViewInject(R.id.tv_version)
	private TextView tv_version;
	
	@Override
	protected void initViews() {
		// The two strings are joined with no separator between them.
		tv_version.setText(getResources().getString(R.string.app_name) + NiBaConstant.localVersion);
	}
	
	@Override
	protected void initDatas(Intent intent) {
		
	}
	
	/**
	 * Bound to the agreement link only; any other id falls through to default.
	 */
	@OnClick(R.id.tv_goto_agree)
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_goto_agree:
			Intent intent = new Intent(this , AgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
}
