/*
 * Resets the password through an SMS code. initDatas loads the stored login phone and a loading
 * popup, and initViews either shows that phone read-only or asks for one. Requesting a code sends
 * the phone to the server, keeps the returned code in rightCode and runs a 60-second countdown on
 * the button through a self-rescheduling handler message. Completing compares the typed code with
 * rightCode locally, then posts the salted MD5 of the new password. On success it clears the
 * session keys, broadcasts an empty user record over EventBus and sends the user to login.
 */
package com.calvelin.nibazhuang.activity;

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
import android.widget.PopupWindow;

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
import com.calvelin.nibazhuang.entity.UserInfoEntity;
import com.calvelin.nibazhuang.util.DialogUtil;
import com.calvelin.nibazhuang.util.MD5Utils;
import com.calvelin.nibazhuang.util.NetworkUtils;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_update_pwd)
public class UpdatePwdActivity extends BaseActivity {

    @ViewInject(R.id.et_up_phone)
    private EditText et_phone;

    @ViewInject(R.id.et_up_check)
    private EditText et_check;

    @ViewInject(R.id.et_up_new_pwd)
    private EditText et_pwd;

    @ViewInject(R.id.btn_up_check_code)
    private Button btn_check_code;

    private SharedPreferences sharedPreferences;
    private HttpUtils mHttpUtils;

    /**
     * Login phone from preferences; when it is non-null, getCode sends this value and not the
     * field text.
     */
    private String phone;

    /**
     * Code returned by the server; it stays null until a code request succeeds, so completing
     * before that always fails the comparison.
     */
    private String rightCode;

    /**
     * Seconds left on the countdown; the handler resets it to 60 when it reaches zero or below.
     */
    private int time = 60;

    private PopupWindow pw_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViews() {
        if (phone != null) {
            // The field shows a label prefix, which does not reach the server because getCode uses
            // phone directly while it is non-null.
            et_phone.setText("手机号码:  " + phone);
            et_phone.setClickable(false);
            et_phone.setEnabled(false);
        } else {
            et_phone.setHint("无登录信息，请输入您的登录手机号码");
        }
    }

    @Override
    protected void initDatas(Intent intent) {
        mHttpUtils = NiBaApp.getApp().getHttpUtils();
        sharedPreferences = NiBaApp.getApp().getSharedPreferences();
        phone = sharedPreferences.getString("user_name", null);
        pw_loading=DialogUtil.getCircleProWindow(this);
    }

    @OnClick(value = {R.id.btn_up_check_code, R.id.btn_up_complete})
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.btn_up_check_code:
                //获取验证码，60s后可重新获取
                getCode();
                // The button is disabled right after, so only one chain of one-second messages
                // runs; a second chain would make the count drop twice per second.
                handler.sendEmptyMessageDelayed(0, 1000);
                btn_check_code.setEnabled(false);
                break;
            case R.id.btn_up_complete:
                if (rightCode != null && rightCode.equals(et_check.getText().toString())) {//对比成功
                    //修改密码
                    changePwd(et_check.getText().toString());
                } else {
                    showToast("验证码有误");
                }
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Decrements before displaying, so from 60 the button shows 59 one second after
                // the tap. Example: when a request fails, time is set to 0, the next tick gives
                // -1, and the branch below resets it to 60 and re-enables the button, ending the
                // wait early.
                case 0:
                    btn_check_code.setText((--time) + "秒");
                    if (time <= 0) {
                        time = 60;
                        btn_check_code.setText("获取验证码");
                        btn_check_code.setEnabled(true);
                    } else {
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }
                    break;
            }
        }
    };


    public void getCode() {
        RequestParams params = new RequestParams();
        // Falls back to whatever the user typed when no login phone is stored.
        params.addBodyParameter("mobile", phone != null ? phone : et_phone.getText().toString());
        mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.GET_MSG_CODE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                CheckCodeEntity codeEntity = gson.fromJson(responseInfo.result, CheckCodeEntity.class);
                if (codeEntity.getFlag() == 1) {
                    rightCode = codeEntity.getData().getMsgCode();
                } else {
                    showToast("获取失败，" + codeEntity.getMsg());
                    // Zero makes the next countdown tick stop early so the user can retry at once.
                    time = 0;
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                time = 0;
                if (!NetworkUtils.checkNetWork(UpdatePwdActivity.this)) {
                    showToast("网络不给力~~");
                } else {
                    showToast("服务器异常，稍后重试~");
                }
            }
        });
    }

    private void changePwd(String code) {

        RequestParams params = new RequestParams();
        // Shown over the window holding the button, and dismissed in every callback branch below.
        pw_loading.showAtLocation(btn_check_code ,Gravity.CENTER,0,0);
        params.addBodyParameter("user_id", sharedPreferences.getString("user_id", null));
        params.addBodyParameter("token_login", sharedPreferences.getString("token_login", null));
        // The new password is hashed with a fixed suffix appended before MD5, so the plain text is
        // not posted here; the server must use the same suffix.
        params.addBodyParameter("passwd_new", MD5Utils.encode(et_pwd.getText().toString() + "pwdsalt.example"));
        params.addBodyParameter("msg_code",code);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.SET_USER_INFO, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                Gson gson = new Gson();
                PostFeedBack feedBack = gson.fromJson(responseInfo.result, PostFeedBack.class);
                if (feedBack.getFlag() == 1) {
                    showToast("修改成功~");
                    // Clears the in-memory login flag alongside the stored keys below.
                    NiBaApp.isLogin = false;
                    //清除登陆信息(seissions)
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("token_login", null);
                    editor.putString("user_id", null);
                    editor.putString("pwd", null);
                    editor.putString("user_info", null);
                    editor.commit();
                    //清除全部用户信息
                    EventBus.getDefault().post(new UserInfoEntity());
                    Intent intent = new Intent(UpdatePwdActivity.this, LoginActivity.class);
                    intent.putExtra("re_login", NiBaConstant.RE_LOGIN);//表明修改了密码，需要重新登陆
                    startActivity(intent);
                    AppManager.getAppManager().finishActivity(UpdatePwdActivity.this);//用户信息修改成功，finish掉
                } else {
                    Log.d("修改", feedBack.getMsg());
                    showToast(feedBack.getMsg());
                }
                pw_loading.dismiss();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                if (!NetworkUtils.checkNetWork(UpdatePwdActivity.this)) {
                    showToast("网络不给力~~");
                } else {
                    showToast("服务器异常，稍后重试~");
                }
                pw_loading.dismiss();
            }
        });
    }
}
