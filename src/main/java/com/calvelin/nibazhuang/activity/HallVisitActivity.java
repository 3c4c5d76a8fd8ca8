/*
 * Shows the logged-in user's showroom visit booking progress in a pull-to-refresh list. loadData
 * runs once at start and again on each pull from the top. When logged in, it posts the stored
 * user_name and login token, parses the JSON reply into HallVisitEntity and hands it to
 * VisitLvAdapter. Otherwise it sets an adapter with null data and shows a hint toast. Each path
 * ends the refresh indicator, and the logged-in path also closes the wait dialog.
 */
package com.calvelin.nibazhuang.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.adapter.VisitLvAdapter;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.entity.HallVisitEntity;
import com.calvelin.nibazhuang.util.DialogUtil;
import com.calvelin.nibazhuang.util.NetworkUtils;

/**
 * 展厅预约进度
 * 
 */
@ContentView(R.layout.activity_visit)
public class HallVisitActivity extends BaseActivity {
	@ViewInject(R.id.lv_visit)
	private PullToRefreshListView lv_visit;
	private VisitLvAdapter adapter;
	/**
	 * Source of the stored user_name and token_login values sent with each request.
	 */
	private SharedPreferences sharedPreferences;
	private AlertDialog dialog;
	/**
	 * Latest parsed reply; cleared before each pull refresh and replaced on success.
	 */
	private HallVisitEntity entity;

	@Override
	protected void initViews() {
	}

	@Override
	protected void initDatas(Intent intent) {
		sharedPreferences = NiBaApp.getApp().getSharedPreferences();
		dialog = DialogUtil.getProDialog(this);// 初始化等待Dialog
		loadData();// 加载数据到ListView内
		// Only pulling down from the list's top triggers a refresh.
		lv_visit.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		lv_visit.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				entity = null;
				loadData();
			}
		});
	}

	private void loadData() {
		if (NiBaApp.isLogin) {
			// 已登录
			dialog.show();
			RequestParams params = new RequestParams();
			// getString returns null here when the key was never stored.
			params.addBodyParameter("mobile",
					sharedPreferences.getString("user_name", null));
			params.addBodyParameter("token_login",
					sharedPreferences.getString("token_login", null));
			NiBaApp.getApp()
					.getHttpUtils()
					.send(HttpRequest.HttpMethod.POST,
							NiBaConstant.BASIC_URL + NiBaConstant.GET_VISIT_STATUS,
							params, new RequestCallBack<String>() {

								@Override
								public void onSuccess(
										ResponseInfo<String> responseInfo) {
									entity = new Gson().fromJson(
											responseInfo.result,
											HallVisitEntity.class);
									// Flag 1 means the reply carries a booking to list; any other
									// flag gives an empty adapter plus a toast.
									if (entity.getFlag() == 1) {
										adapter = new VisitLvAdapter(
												HallVisitActivity.this, entity);
										lv_visit.setAdapter(adapter);
									} else {
										adapter = new VisitLvAdapter(
												HallVisitActivity.this, null);
										lv_visit.setAdapter(adapter);
										showToast("当前用户没有展厅预约");
									}
									// Both branches reach these calls, so neither the wait dialog
									// nor the pull spinner stays up after a reply.
									dialog.dismiss();
									lv_visit.onRefreshComplete();
								}

								@Override
								public void onFailure(HttpException error,
										String msg) {
									// A failed request replaces any earlier list with a fresh
									// adapter holding null data.
									adapter = new VisitLvAdapter(
											HallVisitActivity.this, null);
									lv_visit.setAdapter(adapter);
									dialog.dismiss();
									showToast("亲~请检查网络后重试~");
									lv_visit.onRefreshComplete();
								}
							});
		} else {
			adapter = new VisitLvAdapter(HallVisitActivity.this, null);
			lv_visit.setAdapter(adapter);
			// When not logged in, the toast distinguishes having no network from simply not being
			// signed in.
			if (!NetworkUtils.checkNetWork(HallVisitActivity.this)) {
				showToast("亲~请检查网络后重试~");
			} else {
				showToast("登录后跟踪您的进度");
			}
			// Ending the refresh is posted to the list with a 500 ms delay rather than done
			// inline, so it runs after this call returns, including when loadData was called from
			// onRefresh.
			lv_visit.postDelayed(new Runnable() {
				@Override
				public void run() {
					lv_visit.onRefreshComplete();
				}
			}, 500);
		}

	}
}
