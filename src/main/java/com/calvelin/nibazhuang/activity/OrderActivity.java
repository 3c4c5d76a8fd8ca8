/*
 * Booking form that takes a phone number, an SMS code and a name. Tapping the code button checks
 * the phone number, starts a countdown on the handler and asks the server for a code, which is
 * kept in rightCode. Commit checks the phone, the name and the typed code against rightCode, then
 * calls autoRegister. On flag 1 the login data is saved to preferences and the screen closes; on
 * flag 2 the login screen opens. The typed phone and code are saved to NiBaApp statics in
 * onDestroy and restored in initViews.
 */
package com.calvelin.nibazhuang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.application.AppManager;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.entity.CheckCodeEntity;
import com.calvelin.nibazhuang.entity.PostFeedBack;
import com.calvelin.nibazhuang.util.NetworkUtils;
import com.calvelin.nibazhuang.util.StringUtil;

/**
 * 预约装修
 */
@ContentView(R.layout.activity_order)
public class OrderActivity extends BaseActivity{

	@ViewInject(R.id.btn_order_check_code)
	private Button btn_check_code;
	@ViewInject(R.id.et_order_phone)
	private EditText et_phone;
	@ViewInject(R.id.et_order_check)
	private EditText et_check;
	@ViewInject(R.id.et_order_name)
	private EditText et_name;

	/**
	 * Seconds left on the code button. Setting it to 0 ends a running countdown on the next tick:
	 * time-- gives -1, so the else branch resets it to 60 and re-enables the button.
	 */
	private int time = 60;
	/**
	 * Null until getCode receives a code, so a commit before that always fails the code check.
	 */
	private String rightCode;
	private HttpUtils mHttpUtils;
	private SharedPreferences sharedPreferences;

	@Override
	protected void initViews() {
		// Restores what onDestroy stored, so input survives leaving and reopening this screen.
		if (NiBaApp.order_phone != null) {
			et_phone.setText(NiBaApp.order_phone);
		}
		if (NiBaApp.order_check != null) {
			et_check.setText(NiBaApp.order_check);
		}
	}

	@Override
	protected void initDatas(Intent intent) {
		mHttpUtils = NiBaApp.getApp().getHttpUtils();
		sharedPreferences = NiBaApp.getApp().getSharedPreferences();

		NetworkUtils.checkToken(this);
	}

	@OnClick({R.id.btn_order_check_code, R.id.btn_order_commit})
	public void onClickEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_order_check_code:
			if (StringUtil.isHandset(et_phone.getText().toString())) {
				//验证码有误时time被置0，重新从60秒倒计时
				time = 60;
				// The first tick runs at once: 60 becomes 59 and "59秒" shows, then one tick
				// follows every 1000 ms until the tick that reaches 0 restores the button.
				handler.sendEmptyMessage(0);
				btn_check_code.setEnabled(false);
				getCode();
			} else {
				showToast("手机号码输入有误");
			}
			break;
		case R.id.btn_order_commit:
			if (!StringUtil.isHandset(et_phone.getText().toString())) {
				showToast("手机号码输入有误");
			} else if ("".equals(et_name.getText().toString())) {
				showToast("姓名不能为空");
			} else {
				// Compared locally against the code returned by getCode; a wrong code also
				// re-enables the code button and ends any running countdown.
				if (rightCode == null || !rightCode.equals(et_check.getText().toString())) {
					showToast("验证码有误");
					btn_check_code.setEnabled(true);
					time = 0;
				} else {
					autoRegister(et_check.getText().toString());
				}
			}
			break;
		default:
			break;
		}
	}

	private void autoRegister(String code) {
		// 请求参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", et_phone.getText().toString());
		params.addBodyParameter("real_name", et_name.getText().toString());
		params.addBodyParameter("msg_code", code);
		params.addBodyParameter("client_type", NiBaConstant.CLIENT_TYPE); // 	客户端类型 android为1
		// Device id and push id are taken from NiBaApp statics.
		params.addBodyParameter("phone_code", NiBaApp.IMEI);
		params.addBodyParameter("push_cid", NiBaApp.PUSH_ID);

		// Location is sent only when province, city and area are all known.
		if (NiBaApp.cityName != null && NiBaApp.province != null && NiBaApp.area != null) {
			params.addBodyParameter("province_name", NiBaApp.province);
			params.addBodyParameter("city_name", NiBaApp.cityName);
			params.addBodyParameter("region_name", NiBaApp.area);
		}

		// 发送请求
		mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.USER_AUTO_REGISTER,
				params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						PostFeedBack entity = new Gson().fromJson(responseInfo.result, PostFeedBack.class);
						// Flag 1 saves token, user id, the phone as user name and the returned
						// password, then finishes this activity through AppManager.
						if (entity.getFlag() == 1) {
							Log.d("自动注册" , entity.getMsgAdd());
							//获取编辑器
							SharedPreferences.Editor editor = sharedPreferences.edit();
							//将数据封装
							editor.putString("token_login", entity.getData().getToken_login());
							editor.putString("user_id", entity.getData().getUser_id());
							editor.putString("user_name", et_phone.getText().toString());
							editor.putString("pwd", entity.getData().getPasswd());
							editor.commit();
							NiBaApp.isLogin = true;
							NiBaApp.isFirst_mine = true;
							showToast("请继续下单");
							AppManager.getAppManager().finishActivity(OrderActivity.this);
						} else if (entity.getFlag() == 2) {
							showToast("您已有账号，请登录");
							Intent intent = new Intent(OrderActivity.this , LoginActivity.class);
							intent.putExtra("auto_login" , NiBaConstant.AUTO_LOGIN);
							startActivity(intent);
						} else {
							// The server's message is appended only when data is present and
							// error_arg is empty; otherwise a generic error toast appears.
							if (entity.getData() != null && "".equals(entity.getData().getError_arg())) {
								showToast("获取失败" + entity.getMsg());
							} else {
								showToast("数据异常,稍后重试~");
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("info", "失败");
						// With a working network only a toast is shown; without one,
						// is_error_login is also saved as true.
						if (NetworkUtils.checkNetWork(OrderActivity.this)) {
							showToast("网络不给力啊，亲~");
						} else {
							showToast("登录失败，请保证网络通畅~");
							sharedPreferences.edit().putBoolean("is_error_login", true).commit();
						}
					}

				});
	}
	
	// 验证码按钮倒计时，每秒一次
	private Handler handler = new Handler(){
		// Each message 0 is one tick: count down, show it, and schedule the next tick or restore
		// the button at the end.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				time--;
				btn_check_code.setText(time + "秒");
				if (time > 0) {
					handler.sendEmptyMessageDelayed(0, 1000);
				} else {
					time = 60;
					btn_check_code.setText("获取验证码");
					btn_check_code.setEnabled(true);
				}
				break;
			}
		};
	};
	
	/*****
	 * 获取验证码
	 */
	public void getCode() {
		// 请求参数
		RequestParams params = new RequestParams();
		params.addBodyParameter("mobile", et_phone.getText().toString());
		
		// 发送请求
		mHttpUtils.send(HttpRequest.HttpMethod.POST,
				NiBaConstant.BASIC_URL + NiBaConstant.GET_MSG_CODE, params, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						CheckCodeEntity entity = new Gson().fromJson(
								responseInfo.result, CheckCodeEntity.class);
						if (entity.getFlag() == 1) {
							// The code comes back in the response and is kept for the local check
							// on commit.
							rightCode = entity.getData().getMsgCode();
							Log.d("code", "received");
						} else {
							if (entity.getData() != null
									&& "".equals(entity.getData().getError_arg())) {
								showToast("获取失败" + entity.getMsg());
							} else {
								showToast("数据异常,稍后重试~");
							}
							// On failure the button is re-enabled and time is set to 0 so the
							// running countdown stops on its next tick.
							btn_check_code.setEnabled(true);
							time = 0;
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						Log.d("code", "失败");
						showToast("请检查网络~");
						btn_check_code.setEnabled(true);
						time = 0;
					}

				});
	}

	@Override
	protected void onDestroy() {
		// Saved before the views go away so the next OrderActivity can restore them.
		NiBaApp.order_phone = et_phone.getText().toString();
		NiBaApp.order_check = et_check.getText().toString();
		super.onDestroy();
		// Removes pending ticks so the handler stops updating the button after destroy.
		handler.removeMessages(0);
	}

}
