/*
 * Changes the account's phone number in two steps: first verify the current number with an SMS
 * code, then get a code for the new number and submit the change. getCode asks the server to send
 * a code and stores the code it returns in `rightCode`, and each step compares the typed code with
 * it before calling the server. `isFirst` selects the step, and the step-one server check flips
 * it. One handler and the shared `time` counter drive the countdown labels on both code buttons,
 * and network callbacks set `time` to 0 to end a countdown early. On success the new number goes
 * back to the caller as "result_phone".
 */
package com.calvelin.nibazhuang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.application.AppManager;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.entity.CheckCodeEntity;
import com.calvelin.nibazhuang.entity.PostBackBoolean;
import com.calvelin.nibazhuang.entity.PostFeedBack;
import com.calvelin.nibazhuang.util.DialogUtil;
import com.calvelin.nibazhuang.util.NetworkUtils;
import com.calvelin.nibazhuang.util.StringUtil;

/**
 * 修改手机号
 */
@ContentView(R.layout.activity_phone_change)
public class PhoneChangeActivity extends BaseActivity {

    /**
     * Login number from preferences ("user_name"); null means the user must type the current
     * number.
     */
    private String phone;
    /**
     * Seconds left on the code-button countdown, shared by both buttons; it is reset to 60
     * whenever a countdown ends.
     */
    private int time = 60;
    @ViewInject(R.id.et_old_phone)
    private EditText et_old_phone;
    @ViewInject(R.id.et_old_ph_code)
    private EditText et_old_code;
    @ViewInject(R.id.btn_old_check_code)
    private Button btn_old_check;
    @ViewInject(R.id.btn_new_check_code)
    private Button btn_new_check;
    @ViewInject(R.id.et_new_ph_code)
    private EditText et_new_code;
    @ViewInject(R.id.et_new_phone)
    private EditText et_new_phone;
    @ViewInject(R.id.ll_first_step)
    private LinearLayout ll_first;
    @ViewInject(R.id.ll_second_step)
    private LinearLayout ll_second;
    @ViewInject(R.id.btn_ph_change)
    private Button btn_state;
    @ViewInject(R.id.tv_ph_info)
    private TextView tv_info;
    /**
     * Code returned by the latest getCode success; typed codes are matched against it locally. It
     * is null until a code arrives and is cleared after step one, so the old number's code cannot
     * pass step two.
     */
    private String rightCode;
    private PopupWindow pw_loading;
    private SharedPreferences sharedPreferences;
    private HttpUtils mHttpUtils;
    /**
     * When set, stops the step-one countdown on its next tick; only message 0 checks it.
     */
    private boolean cancel_handler;

    /**
     * Message 0 ticks the old-number button and message 1 the new-number button. Each tick
     * decrements before display and reposts itself one second later while time > 0. From 60 the
     * labels read "59秒" … "0秒", and on that last tick the label and the enabled state are
     * restored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    btn_old_check.setText(--time + "秒");
                    if (time > 0 && !cancel_handler) {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        time = 60;
                        cancel_handler = false;
                        btn_old_check.setText("获取验证码");
                        btn_old_check.setEnabled(true);
                    }
                    break;
                case 1:
                    btn_new_check.setText(--time + "秒");
                    if (time > 0) {
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        time = 60;
                        btn_new_check.setText("获取验证码");
                        btn_new_check.setEnabled(true);
                    }
                    break;
            }
        }
    };
    /**
     * True during step one; set to false only when the server accepts the step-one code.
     */
    private boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        // With a stored number, the field shows it behind a label and is locked; otherwise it
        // stays editable with a hint asking for the number.
        if(phone!=null){
            et_old_phone.setText("手机号码:  "+phone);
            et_old_phone.setClickable(false);
            et_old_phone.setEnabled(false);
        }else{
            et_old_phone.setHint("无登录信息，请输入您的登录手机号码");
        }

        tv_info.setText(R.string.phone_bind);
        btn_state.setText("下一步");
        // Loading popup built once and shown during the verify and change requests.
        pw_loading = DialogUtil.getCircleProWindow(this);
    }

    @Override
    protected void initDatas(Intent intent) {
        sharedPreferences = NiBaApp.getApp().getSharedPreferences(); // 获得nibaApp类中的sharedpreferernces
        mHttpUtils = NiBaApp.getApp().getHttpUtils(); // 获得nibaApp中的http请求
        phone =  sharedPreferences.getString("user_name",null);
    }

    @OnClick({R.id.btn_old_check_code, R.id.btn_new_check_code, R.id.btn_ph_change})
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_old_check_code:
                // A stored number takes precedence over the field, because the locked field holds
                // a labelled string rather than a bare number.
                String old_phone = phone != null ? phone : et_old_phone.getText().toString();
                // The countdown starts and the button disables before the request, so repeated
                // taps cannot send a second request while this one is pending.
                if (StringUtil.isHandset(old_phone)) {
                    // Clears a stop flag left set by an earlier step-one submit.
                    cancel_handler =false;
                    handler.sendEmptyMessage(0);
                    btn_old_check.setEnabled(false);
                    getCode(old_phone);
                } else {
                    showToast("手机号码输入有误");
                }
                break;
            case R.id.btn_new_check_code:
                if (StringUtil.isHandset(et_new_phone.getText().toString())) {
                    handler.sendEmptyMessage(1);
                    btn_new_check.setEnabled(false);
                    getCode(et_new_phone.getText().toString());
                } else {
                    showToast("手机号码输入有误");
                }
                break;
            case R.id.btn_ph_change:
                if (isFirst) {
                    // A null rightCode (no code received yet) always fails, so the server is only
                    // asked to verify a code that matches the one it sent.
                    if (rightCode != null && rightCode.equals(et_old_code.getText().toString())) {
                        checkForServer(et_old_code.getText().toString());
                        // Stops the step-one countdown and resets the counter, so the step-two
                        // countdown starts from 60.
                        cancel_handler =true;
                        time=60;
                    } else {
                        showToast("验证码有误");
                    }
                } else {

                    // Step two checks the new number's format first, then its code.
                    if (StringUtil.isHandset(et_new_phone.getText().toString())) {

                        if (rightCode != null && rightCode.equals(et_new_code.getText().toString())) {
                            changePhoneCode(et_new_code.getText().toString());
                        } else {
                            showToast("验证码有误");
                        }
                    } else {
                        showToast("电话格式出错啦");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts the step-one code for server verification. If the flag is true, it swaps the layouts
     * to step two, clears rightCode and sets isFirst to false. Either way `time = 0` ends any
     * running countdown on its next tick, and the loading popup closes in every callback.
     */
    private void checkForServer(String code) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("msg_code", code);
        pw_loading.showAtLocation(btn_state, Gravity.CENTER, 0, 0);
        mHttpUtils.send(HttpRequest.HttpMethod.POST,
                NiBaConstant.BASIC_URL + NiBaConstant.CHECK_MSG_CODE, params,
                new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                PostBackBoolean entity = new Gson().fromJson(responseInfo.result, PostBackBoolean.class);
                if (entity.isFlag()) {
                    tv_info.setText(R.string.phone_bind_complete);
                    btn_state.setText(R.string.complete);
                    ll_first.setVisibility(View.INVISIBLE);
                    ll_second.setVisibility(View.VISIBLE);
                    rightCode = null;
                    isFirst = false;
                    showToast("验证成功~");
                    time=0;
                } else {
                    showToast(entity.getMsg());
                    time=0;
                }
                pw_loading.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                time=0;
                if (!NetworkUtils.checkNetWork(PhoneChangeActivity.this)) {
                    showToast("网络不给力~~");
                } else {
                    showToast("服务器异常，稍后重试~");
                }
                pw_loading.dismiss();
            }
        });
    }

    /**
     * Asks the server to send a code to `phone`. A flag of 1 stores the returned code in
     * rightCode; any other flag, or a failed request, shows a message and zeroes `time`, so the
     * countdown ends and the button becomes usable again.
     */
    public void getCode(String phone) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phone);
        mHttpUtils.send(HttpRequest.HttpMethod.POST,
                NiBaConstant.BASIC_URL + NiBaConstant.GET_MSG_CODE, params,
                new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CheckCodeEntity entity = new Gson().fromJson(responseInfo.result, CheckCodeEntity.class);
                if (entity.getFlag() == 1) {
                    rightCode = entity.getData().getMsgCode();
                } else {
                    showToast("获取失败，" + entity.getMsg());
                    time = 0;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                time = 0;
                if (!NetworkUtils.checkNetWork(PhoneChangeActivity.this)) {
                    showToast("网络不给力~~");
                } else {
                    showToast("服务器异常，稍后重试~");
                }
                pw_loading.dismiss();
            }
        });
    }

    /**
     * Sends user_id and token_login from preferences, plus the new number and its code, to the
     * user-info endpoint. A flag of 1 returns the new number as "result_phone" with RESULT_OK and
     * finishes; other flags and failed requests only show messages and keep the screen open.
     */
    public void changePhoneCode(String code) {
        RequestParams params = new RequestParams();
        pw_loading.showAtLocation(btn_state, Gravity.CENTER, 0, 0);
        params.addBodyParameter("user_id",sharedPreferences.getString("user_id",null));
        params.addBodyParameter("token_login",sharedPreferences.getString("token_login",null));
        params.addBodyParameter("mobile_new", et_new_phone.getText().toString());
        params.addBodyParameter("msg_code", code);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.SET_USER_INFO,
                params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                PostFeedBack entity = new Gson().fromJson(responseInfo.result, PostFeedBack.class);
                if (entity.getFlag() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("result_phone",et_new_phone.getText().toString());
                    setResult(Activity.RESULT_OK, intent);
                    AppManager.getAppManager().finishActivity(PhoneChangeActivity.this);
                    showToast("修改成功~");
                } else {
                    Log.d("修改", entity.getMsg());
                    if(entity.getData()!=null&&!"".equals(entity.getData().getError_arg())){
                        showToast(entity.getMsg());
                    }else{
                        showToast("数据异常,稍后重试~");
                    }

                    showToast(entity.getMsg());
                }
                pw_loading.dismiss();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                if (!NetworkUtils.checkNetWork(PhoneChangeActivity.this)) {
                    showToast("网络不给力~~");
                } else {
                    showToast("服务器异常，稍后重试~");
                }
                pw_loading.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending countdown ticks so the handler does not touch views after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
    }
}
