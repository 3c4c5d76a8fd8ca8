/*
 * Wallet screen with no data of its own; each of its two tappable entries starts another activity.
 */
package com.calvelin.nibazhuang.activity;

import android.content.Intent;
import android.view.View;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calvelin.nibazhuang.R;

/**
 * 
 * 泥巴币账户管理界面
 *
 */
@ContentView(R.layout.activity_nibi_wallet)
public class NibiWalletActivity extends BaseActivity{
	/**
	 * Reused by both click branches and replaced on each tap.
	 */
	private Intent intent;
	@Override
	protected void initViews() {

	}

	@Override
	protected void initDatas(Intent intent) {
	}
	
	/**
	 * tv_nibi_use opens GetNibiActivity and tv_get_nibi opens BookFitmentActivity.
	 */
	@OnClick({R.id.tv_nibi_use , R.id.tv_get_nibi})
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.tv_nibi_use:
			intent = new Intent(this , GetNibiActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_get_nibi:
			intent = new Intent(this , BookFitmentActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}

}
