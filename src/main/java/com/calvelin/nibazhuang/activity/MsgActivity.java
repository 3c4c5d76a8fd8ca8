/*
 * Shows one category of messages in a list: type 0 reads the A1 list of the parsed response, and
 * any other type reads the A2 list. initDatas opens the database, builds the adapter over the
 * shared data list and calls loadData, but only when the network check passes. loadData parses the
 * cached JSON row named "message" if it exists, otherwise it fetches the JSON from the server;
 * either way initMsg fills data and attaches the adapter. A long-press menu deletes the chosen
 * message on the server, then removes it from the cached entity, rewrites that row, and removes it
 * from the shown list.
 */
package com.calvelin.nibazhuang.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.adapter.MsgAdapter;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.db.NibaDBHelper;
import com.calvelin.nibazhuang.entity.PostFeedBack;
import com.calvelin.nibazhuang.entity.SysMsgEntity;
import com.calvelin.nibazhuang.util.DialogUtil;
import com.calvelin.nibazhuang.util.NetworkUtils;
import com.calvelin.nibazhuang.view.SimpleTitleView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息模块
 *
 */
@ContentView(R.layout.activity_system_msg)
public class MsgActivity extends BaseActivity{
	/**
	 * Created in initDatas over the data list but set on the ListView only in initMsg, after a
	 * response with flag 1.
	 */
	private MsgAdapter adapter;
	@ViewInject(R.id.lv_sys_msg)
	private ListView lv_msg;
	@ViewInject(R.id.tv_none_msg)
	private TextView emptyTv;
	@ViewInject(R.id.title_msg)
	private SimpleTitleView title;

	/**
	 * Writable handle used both to read the cached message JSON and to rewrite it after a
	 * deletion.
	 */
	private SQLiteDatabase db;
	private SharedPreferences sharedPreferences;
	private HttpUtils mHttpUtils;
	/**
	 * From the "type" extra, defaulting to -1; any value except 0 selects the A2 list in initMsg.
	 */
	private int type;
	private String msg;
	/**
	 * Same list instance the adapter holds, so appends in initMsg and removals after deletion show
	 * up once the adapter is notified.
	 */
	private List<SysMsgEntity.DataEntity.MsgsEntity.MsgEntity> data = new ArrayList<>();
	/**
	 * Last parsed response, kept so a deletion can edit its lists and serialize it back into the
	 * cache.
	 */
	private SysMsgEntity msg_entity;
	private PopupWindow pw_loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		pw_loading = DialogUtil.getCircleProWindow(this);
	}

	@Override
	protected void initDatas(Intent intent) {
		sharedPreferences = NiBaApp.getApp().getSharedPreferences();
		mHttpUtils = NiBaApp.getApp().getHttpUtils();
		NibaDBHelper nibaDBHelper = new NibaDBHelper(this);
		db = nibaDBHelper.getWritableDatabase();

		// The "title" extra becomes the title bar text.
		msg = intent.getStringExtra("title");
		type = intent.getIntExtra("type", -1);

		title.setTvTitle(msg);
		adapter = new MsgAdapter(this , data, type);
		// Enables the long-press menu built in onCreateContextMenu and handled in
		// onContextItemSelected.
		registerForContextMenu(lv_msg);
		if (NetworkUtils.checkNetWork(this)) {
			loadData();
		} else {
			showToast("亲~请检查网络后重试~");
		}
	}

	/******
	 * 加载数据
	 */
	private void loadData() {
		//获取数据
		Cursor cursor = db.query(NibaDBHelper.TABLE_NAME, new String[]{"data"}, "name = ?", new String[]{"message"}, null, null, null);
		// Only the first matching row is read; the JSON stored there is the whole response and not
		// just one category.
		int dataIndex = cursor.getColumnIndex("data");
		if (cursor.moveToNext()) {
			// 获取JSON字符串
			String json = cursor.getString(dataIndex);
			// The cursor is closed before parsing so it is released even if initMsg throws.
			cursor.close();
			initMsg(json);
			Log.d("msg" , "data: " + json);
		} else {
			// With no cached row, the messages are requested from the server; loadData does not
			// store this response in the table.
			cursor.close();
			// 请求参数
			RequestParams params = new RequestParams();
			// Both values are read from preferences and are null when they were never saved.
			params.addBodyParameter("user_id", sharedPreferences.getString("user_id", null));
			params.addBodyParameter("token_login", sharedPreferences.getString("token_login", null));

			// 发送请求
			mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.GET_MSG, params,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							initMsg(responseInfo.result);
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Log.d("msg" , msg);
							showToast("服务器异常，稍后重试~");
						}

					});
		}
	}

	/**
	 * Appends to data rather than replacing it, so each call adds the selected category's messages
	 * on top of what is already listed.
	 */
	private void initMsg(String json) {
		msg_entity = new Gson().fromJson(json, SysMsgEntity.class);
		// Flag 1 is treated as success; any other flag only shows a "no messages" toast and leaves
		// the list unattached.
		if (msg_entity.getFlag() == 1) {
			switch (type) {
				case 0:
					if (msg_entity.getData().getMsgs().getA1() != null) {
						data.addAll(msg_entity.getData().getMsgs().getA1().getMsg());
					}
					break;
				default:
					if (msg_entity.getData().getMsgs().getA2() != null) {
						data.addAll(msg_entity.getData().getMsgs().getA2().getMsg());
					}
					break;
			}
			// setEmptyView makes emptyTv appear when the chosen category had no list or an empty
			// one.
			lv_msg.setAdapter(adapter);
			lv_msg.setEmptyView(emptyTv);
		} else {
			showToast("暂无消息");
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// position is the long-pressed row's index, used both to pick the msg_id and to remove the
		// same index afterwards.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final int position = menuInfo.position;
		Log.d("position" , data.get(position).getMsg_id());
		RequestParams params = new RequestParams();
		params.addBodyParameter("msg_id" , data.get(position).getMsg_id());
		params.addBodyParameter("user_id", sharedPreferences.getString("user_id", null));
		params.addBodyParameter("token_login", sharedPreferences.getString("token_login", null));
		// The loading popup is dismissed in both onSuccess and onFailure.
		pw_loading.showAtLocation(lv_msg , Gravity.CENTER , 0 , 0);

		mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.DEL_MSG, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				PostFeedBack entity = new Gson().fromJson(responseInfo.result, PostFeedBack.class);
				if (entity.getFlag() == 1) {
					showToast("删除成功~");
					switch (type) {
						case 0:
							Log.d("msg" , "系统");
							// The stored row is deleted, the message at the same index is removed
							// from the entity, and the entity is re-serialized and written back
							// under "message"; deleting row 2 removes the third item of A1 in the
							// cache.
							db.delete(NibaDBHelper.TABLE_NAME, "name = ?", new String[]{"message"});
							msg_entity.getData().getMsgs().getA1().getMsg().remove(position);
							ContentValues values_1 = new ContentValues();
							values_1.put("name", "message");
							values_1.put("data", new Gson().toJson(msg_entity));
							db.replace(NibaDBHelper.TABLE_NAME, null, values_1);
							Log.d("msg" , new Gson().toJson(msg_entity));
							break;
						case 1:
							Log.d("msg" , "装修");
							db.delete(NibaDBHelper.TABLE_NAME, "name = ?", new String[]{"message"});
							msg_entity.getData().getMsgs().getA2().getMsg().remove(position);
							ContentValues values_2 = new ContentValues();
							values_2.put("name", "message");
							values_2.put("data", new Gson().toJson(msg_entity));
							String json = new Gson().toJson(msg_entity);
							Log.d("msg", json);
							db.replace(NibaDBHelper.TABLE_NAME, null, values_2);
							break;
					}
					// data got its items through addAll, so it is a separate list from the
					// entity's; the row must be removed here as well before the adapter is
					// refreshed.
					data.remove(position);
					adapter.notifyDataSetChanged();
				} else {
					// The server's message is shown only when data is present and error_arg is not
					// empty; otherwise a generic failure toast appears.
					if (entity.getData() != null && !"".equals(entity.getData().getError_arg())) {
						showToast(entity.getMsg());
					} else {
						showToast("删除失败，稍后重试~");
					}
				}
				pw_loading.dismiss();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("msg" , msg);
				pw_loading.dismiss();
			}
		});
		// The request runs asynchronously, so this returns right away with the superclass result.
		return super.onContextItemSelected(item);
	}

}
