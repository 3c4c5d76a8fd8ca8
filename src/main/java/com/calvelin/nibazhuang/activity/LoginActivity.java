/*
 * Runs one screen that switches among login, registration and password reset by toggling two
 * layouts and the window_type field (0, 1 or 2), while the single btn_complete button submits
 * whichever mode is current. Each submit checks the fields locally and shows the first failed
 * check in an alert popup. Otherwise it MD5-hashes the password with a fixed suffix appended and
 * POSTs through the shared HttpUtils. A successful login or registration stores the token, user
 * id, name and hashed password in shared preferences, posts events on EventBus and closes the
 * activity. A verification code fetched from the server is kept in rightCode and compared locally,
 * while a Handler counts down on the code button. Login can end in a dialog that asks whether to
 * bind this device before the activity closes.
 */
package com.calvelin.nibazhuang.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.calvelin.nibazhuang.entity.LoginRegisterEntity;
import com.calvelin.nibazhuang.entity.PostFeedBack;
import com.calvelin.nibazhuang.fragment.MineFragment;
import com.calvelin.nibazhuang.fragment.ScheduleFragment;
import com.calvelin.nibazhuang.util.DialogUtil;
import com.calvelin.nibazhuang.util.MD5Utils;
import com.calvelin.nibazhuang.util.NetworkUtils;
import com.calvelin.nibazhuang.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

/*登录界面，快速登录（编辑框切换）*/
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.et_account_login)//用户
    private EditText et_account_login;
    @ViewInject(R.id.et_account_pass)//密码
    private EditText et_account_pass;
    @ViewInject(R.id.et_phone_register)//注册手机
    private EditText et_phone_register;
    @ViewInject(R.id.et_pass_register)//密码
    private EditText  et_pass_register;
    @ViewInject(R.id.et_check)//检验码
    private EditText et_check;

    /**
     * Both layouts hold their views the whole time; only visibility changes between modes, so
     * values typed in the hidden layout persist until the init methods below clear them.
     */
    @ViewInject(R.id.ll_editor_login)//登陆界面布局
    private LinearLayout ll_login;
    @ViewInject(R.id.ll_editor_register)//注册界面布局
    private LinearLayout ll_register;
    @ViewInject(R.id.ll_register_agreement)//勾选协议布局
    private LinearLayout ll_agreement;

    @ViewInject(R.id.btn_complete)//登录/完成 按钮
    private Button btn_complete;
    @ViewInject(R.id.btn_request_check_code)//获取验证码按钮
    private Button btn_check;

    @ViewInject(R.id.tv_new_register)//新用户注册文本
    private TextView tv_new_register;
    @ViewInject(R.id.tv_forget)//忘记密码文本
    private TextView tv_forget;
    @ViewInject(R.id.tv_to_agreement)//用户协议文本
    private TextView tv_agreement;

    @ViewInject(R.id.ch_agreement)//用户协议复选框
    private CheckBox ch_agreement;

    /**
     * Both are taken from the application object in initDatas, so they stay null until then; every
     * request callback and saved value in this class goes through them.
     */
    private HttpUtils mHttpUtils;
    private SharedPreferences sharedPreferences;
    /**
     * isLoginWindow decides what the back button does: close the activity when true, or go back to
     * login mode when false.
     */
    private boolean isLoginWindow = true,//false,注册/找密码界面 ;true ,登陆界面
            isAgree;//是否勾选用户协议
    /**
     * rightCode is null until a getCode request succeeds. Switching into register or reset mode
     * from the links clears it, so a code fetched for one form cannot be reused for another.
     */
    private String rightCode;//验证码

    /**
     * window_type starts at 0 by Java default, so a fresh screen submits as login. time counts
     * down on the code button, and auto_login holds the intent extra that is checked after a
     * successful login.
     */
    private int window_type,//界面类型，0：登陆  1：注册  2：找密码
                time = 60,//获取验证码倒计时
                auto_login;

    /**
     * Callers set this text first and then call showPw, so the popup always shows the latest
     * message.
     */
    private TextView tv_info;//弹出dialog的info
    private PopupWindow pw_loading,alertPw;
    private AlertDialog changeDevDialog;
    /**
     * Filled by initDevParams just before the device dialog is shown; the dialog buttons then add
     * is_update and send it.
     */
    private RequestParams params_set_dev = new RequestParams();
    /**
     * When true, the countdown stops at its next tick. It is set by mode switches and failed code
     * requests, and the handler resets it to false once the countdown finishes.
     */
    private boolean cancel_handler;//取消handler

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the reusable UI once: it underlines the three clickable texts, mirrors the agreement
     * checkbox into isAgree, and creates the loading spinner, the alert popup and the device
     * dialog, so the handlers later only set text and show them.
     */
    @Override
    protected void initViews() {
        //新用户注册文本增加下划线
        tv_new_register.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_new_register.getPaint().setAntiAlias(true);

        //忘记密码文本加下划线
        tv_forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_forget.getPaint().setAntiAlias(true);

        //用户协议文本加下划线
        tv_agreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_agreement.getPaint().setAntiAlias(true);

        //监听用户协议选择框
        ch_agreement.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isAgree is read only by the registration branch; reset mode ignores it.
                isAgree = isChecked;
            }
        });

        // The loading spinner is shown around each submit. Every ending (success, server error,
        // network failure or a failed check through showPw) dismisses it.
        pw_loading = DialogUtil.getCircleProWindow(this);
        //初始化Dialog
        ColorDrawable cd = new ColorDrawable(Color.argb(230, 17, 17, 17));
        View view_pw = View.inflate(this, R.layout.layout_pw_alert, null);
        tv_info = (TextView) view_pw.findViewById(R.id.tv_pw_alert_info);
        alertPw = new PopupWindow(view_pw, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        alertPw.setBackgroundDrawable(cd);
        alertPw.setTouchable(true);
        alertPw.setOutsideTouchable(true);
        //弹出菜单点击隐藏
        view_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertPw.dismiss();
            }
        });

        //更换手机是否绑定的Dialog
        getDeviceDialog();
    }

    /**
     * Reads the intent extras to choose the starting mode and prefill the account field. Missing
     * extras default to 0, which leaves the screen in login mode.
     */
    @Override
    protected void initDatas(Intent intent) {
        mHttpUtils = NiBaApp.getApp().getHttpUtils();
        sharedPreferences = NiBaApp.getApp().getSharedPreferences();

        NetworkUtils.checkToken(this);
        // Prefills the account from the "user" preference; a null value leaves the field empty
        // when nothing is stored.
        et_account_login.setText(sharedPreferences.getString("user",null));

        //是否重新登陆，1 重新登陆
        int re_login  = intent.getIntExtra("re_login",0);
        //是从那个页面跳转的
        auto_login = intent.getIntExtra("auto_login",0);
        int goto_register = intent.getIntExtra("goto_register",0);

        // For a re-login, the "user_name" saved by the last successful login or registration
        // replaces the prefill above.
        if (re_login == NiBaConstant.RE_LOGIN){
            et_account_login.setText(sharedPreferences.getString("user_name",null));
        }
        // Opens straight into registration with the same setup as tapping the new-user link.
        // window_type is set here because initRegister_FindWindow leaves it untouched.
        if (goto_register == NiBaConstant.GOTO_REGISTER){
            btn_complete.setText(R.string.complete);//完成按钮的文本
            et_pass_register.setHint(R.string.password);//设置提示文本
            ll_agreement.setVisibility(View.VISIBLE);//显示用户协议布局
            window_type = 1;
            initRegister_FindWindow();
        }
    }

    @OnClick({R.id.iv_back_login,R.id.btn_request_check_code,
            R.id.btn_complete,R.id.tv_new_register,R.id.tv_forget,R.id.tv_to_agreement})
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.iv_back_login://返回按钮
                if (isLoginWindow) {
                    AppManager.getAppManager().finishActivity(this);
                } else {
                    initLoginWindow();
                }
                break;

            case R.id.btn_request_check_code://获取验证码
                // Only a phone number that passes isHandset starts the countdown and the code
                // request; otherwise the alert explains the error and nothing is sent.
                if (StringUtil.isHandset(et_phone_register.getText().toString())) {
                    //手机号码输入正确，弹窗提示时time被置0，重新从60秒倒计时
                    time = 60;
                    // The first message shows 59 at once because the handler decrements before
                    // displaying. If getCode fails, it sets cancel_handler, so the next tick
                    // restores the button.
                    handler.sendEmptyMessage(0);
                    cancel_handler = false;
                    btn_check.setEnabled(false);//不可点击
                    getCode(et_phone_register.getText().toString());
                } else {
                    tv_info.setText("手机号码输入有误");
                    showPw();
                }
                break;

            case R.id.btn_complete://完成/登陆按钮
                // The submit button is disabled for every mode. Each exit path turns it back on:
                // showPw for failed checks and server errors, and the callbacks for network
                // failures and success.
                btn_complete.setEnabled(false);
                switch (window_type) {
                    case 0://登陆界面
                        // The spinner appears before the checks run; if a check fails, showPw
                        // dismisses it.
                        pw_loading.showAtLocation(v, Gravity.CENTER, 0, 0);

                        if (!StringUtil.isHandset(et_account_login.getText().toString())) {
                            tv_info.setText("手机号码输入有误");
                            showPw();
                        } else if (!StringUtil.isLegalPass(et_account_pass.getText().toString())) {
                            tv_info.setText("密码不能为空");
                            showPw();
                        } else {
                            //先判断之前登陆时是否有网络错误，有的话就先解除token，再登陆防止之前的token重复
                            if (sharedPreferences.getBoolean("is_error_login", false)) {
                                mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.TOKEN_DEL, null, new RequestCallBack<String>() {
                                    @Override
                                    public void onSuccess(ResponseInfo<String> responseInfo) {
                                        sharedPreferences.edit().putBoolean("is_error_login", false).commit();
                                        login();
                                    }

                                    @Override
                                    public void onFailure(HttpException error, String msg) {
                                        // If the token delete fails, no login is attempted; the
                                        // user has to tap again and the delete is retried first.
                                        pw_loading.dismiss();
                                        showToast("请检查网络后重试~");
                                        btn_complete.setEnabled(true);
                                    }
                                });
                            } else {
                                login();
                            }
                        }
                        break;

                    case 1://注册界面
                        final RequestParams params_register = new RequestParams();
                        // The checks run in order: phone, password, agreement, code. The first
                        // failure shows its message and stops the branch.
                        if (!StringUtil.isHandset(et_phone_register.getText().toString())) {//判断手机号码是都输入正确
                            tv_info.setText("手机号码输入有误");
                            showPw();
                        } else if (!StringUtil.isLegalPass(et_pass_register.getText().toString())) {//判断密码是否为6~12位
                            tv_info.setText("密码不能为空，密码长度需为6~12位");
                            showPw();
                        } else if (!isAgree) {//判断是否打钩同意了用户协议
                            tv_info.setText("请查看用户协议后，打勾提交注册");
                            showPw();
                        } else if (rightCode == null || !rightCode.equals(et_check.getText().toString())) {//判断验证码是否正确
                            tv_info.setText("验证码有误,请重试一下吧~");
                            showPw();
                        } else {
                            // Login, registration and reset all apply the same fixed suffix and
                            // MD5 encoding, so the hashes sent and saved agree across the three
                            // flows.
                            final String password_register = MD5Utils.encode(et_pass_register.getText().toString() + "pwdsalt.example");
                            params_register.addBodyParameter("user_name", et_phone_register.getText().toString());
                            params_register.addBodyParameter("passwd", password_register);
                            // The device id, client type and push id tie the new account to this
                            // install alongside the phone and code.
                            params_register.addBodyParameter("phone_code", NiBaApp.IMEI);
                            params_register.addBodyParameter("client_type", NiBaConstant.CLIENT_TYPE);
                            params_register.addBodyParameter("push_cid", NiBaApp.PUSH_ID);
                            params_register.addBodyParameter("msg_code", et_check.getText().toString());
                            Log.d("params", NiBaApp.cityName + " " + NiBaApp.province + "  " + NiBaApp.area);
                            // The location is sent only when all three names are non-null, so the
                            // server gets the full province, city and region set or none of it.
                            if (null!=NiBaApp.cityName&&null!=NiBaApp.province&&null!=NiBaApp.area){
                                Log.d("params", NiBaApp.cityName + " " + NiBaApp.province + "  " + NiBaApp.area);
                                params_register.addBodyParameter("province_name", NiBaApp.province);
                                params_register.addBodyParameter("city_name", NiBaApp.cityName);
                                params_register.addBodyParameter("region_name", NiBaApp.area);
                            }
                            // visited_id is sent only when it is nonzero, the same rule login()
                            // uses.
                            if (NiBaApp.visited_id != 0)
                                params_register.addBodyParameter("visited_id", NiBaApp.visited_id+"");

                            pw_loading.showAtLocation(v, Gravity.CENTER, 0, 0);

                            mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.USER_REGISTER, params_register,
                                    new RequestCallBack<String>() {
                                        @Override
                                        public void onSuccess(ResponseInfo<String> responseInfo) {
                                            LoginRegisterEntity entity = new Gson().fromJson(responseInfo.result, LoginRegisterEntity.class);
                                            // A flag of 1 means the account was created and
                                            // already logged in. The same preference keys as
                                            // login() are written, so no separate login call
                                            // follows.
                                            if (entity.getFlag() == 1) {
                                                pw_loading.dismiss();
                                                showToast("注册成功,成功登录");
                                                NiBaApp.isLogin = true;
                                                //注册用户信息
                                                SharedPreferences.Editor editor = sharedPreferences.edit();
                                                editor.putString("token_login", entity.getToken_login());
                                                editor.putString("user_id", entity.getUser_id());
                                                editor.putString("user_name",et_phone_register.getText().toString());
                                                editor.putString("pwd", password_register);
                                                editor.commit();

                                                //注册成功之后直接登陆进去。
                                                EventBus.getDefault().post(new MineFragment());
                                                btn_complete.setEnabled(true);
                                                AppManager.getAppManager().finishActivity(LoginActivity.this);
                                            } else {
                                                // The server's own message is shown only when data
                                                // is present and error_arg is empty; any other
                                                // failure shows the generic registration text.
                                                if (entity.getData()!=null&&"".equals(entity.getData().getError_arg())){
                                                    tv_info.setText(entity.getMsg());
                                                }else {
                                                    tv_info.setText("注册异常，稍后重试~");
                                                }
                                                showPw();
                                            }
                                        }

                                        @Override
                                        public void onFailure(HttpException error, String msg) {
                                            // With no connection only a message is shown. A
                                            // connected failure also sets is_error_login, so the
                                            // next login first deletes the token.
                                            if (!NetworkUtils.checkNetWork(LoginActivity.this)) {
                                                showToast("网络不给力啊，亲~");
                                            } else {
                                                showToast("注册异常，请保证网络通畅~");
                                                //表示登陆过程中出现网络错误
                                                sharedPreferences.edit().putBoolean("is_error_login", true).commit();
                                            }
                                            btn_complete.setEnabled(true);
                                            pw_loading.dismiss();
                                        }
                                    }
                            );
                        }
                        break;

                    case 2://找密码界面
                        // Reset follows the same checks as registration except the agreement; the
                        // new password goes through the same hashing before it is sent.
                        RequestParams params_reset = new RequestParams();
                        if (!StringUtil.isHandset(et_phone_register.getText().toString())) {
                            tv_info.setText("手机号码输入有误");
                            showPw();
                        } else if (!StringUtil.isLegalPass(et_pass_register.getText().toString())) {
                            tv_info.setText("密码不能为空，密码长度需为6~12位");
                            showPw();
                        } else if (rightCode == null || !rightCode.equals(et_check.getText().toString())) {
                            tv_info.setText("验证码有误");
                            showPw();
                        } else {
                            final String password_find = MD5Utils.encode(et_pass_register.getText().toString() + "pwdsalt.example");
                            params_reset.addBodyParameter("user_name", et_phone_register.getText().toString());
                            params_reset.addBodyParameter("passwd", password_find);
                            params_reset.addBodyParameter("msg_code", et_check.getText().toString());
                            pw_loading.showAtLocation(v, Gravity.CENTER, 0, 0);
                            mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.RESET_PWD, params_reset, new RequestCallBack<String>() {
                                @Override
                                public void onSuccess(ResponseInfo<String> responseInfo) {
                                    PostFeedBack entity = new Gson().fromJson(responseInfo.result, PostFeedBack.class);
                                    if (entity.getFlag() == 1) {
                                        pw_loading.dismiss();
                                        showToast("改密成功！");
                                        // Only the stored hash changes; initLoginWindow then
                                        // switches back and clears both login fields, so the user
                                        // types the account again.
                                        sharedPreferences.edit().putString("pwd", password_find).commit();
                                        btn_complete.setEnabled(true);
                                        initLoginWindow();
                                    } else {
                                        // Same message choice as registration: the server text
                                        // only when data exists and error_arg is empty.
                                        if (entity.getData()!=null&&"".equals(entity.getData().getError_arg())){
                                            tv_info.setText(entity.getMsg());
                                        }else {
                                            tv_info.setText("改密异常，稍后重试~");
                                        }
                                        showPw();
                                    }
                                }

                                @Override
                                public void onFailure(HttpException error, String msg) {
                                    if (!NetworkUtils.checkNetWork(LoginActivity.this)) {
                                        showToast("网络不给力啊，亲~");
                                    } else {
                                        showToast("服务器异常，稍后重试~");
                                    }
                                    btn_complete.setEnabled(true);
                                    pw_loading.dismiss();
                                }
                            });
                        }
                        break;
                }
                break;

           // Sets up the shared register/reset layout for registration. Clearing rightCode forces
           // a new code request before the form can pass.
           case R.id.tv_new_register://新用户注册文本
                btn_complete.setText(R.string.complete);
                et_pass_register.setHint(R.string.password);
                ll_agreement.setVisibility(View.VISIBLE);
                if (rightCode != null)
                    rightCode = null;
               window_type = 1;
               initRegister_FindWindow();
                break;

            case R.id.tv_to_agreement://协议文本
                Intent intent = new Intent(this, AgreementActivity.class);
                startActivity(intent);
                break;

            case R.id.tv_forget://忘记密码
                btn_complete.setText(R.string.complete);
                ll_agreement.setVisibility(View.INVISIBLE);
                // Unlike registration, the agreement row is hidden here, so isAgree plays no part
                // in the reset branch.
                et_pass_register.setHint("请输入新密码6~20位英文与数字组合");
                initRegister_FindWindow();
                // This runs after initRegister_FindWindow because that method clears
                // et_phone_register. A valid login phone is carried over into the reset field.
                if (StringUtil.isHandset(et_account_login.getText().toString())) {
                    et_phone_register.setText(et_account_login.getText().toString());
                }
                if (rightCode != null)
                    rightCode = null;
                window_type = 2;
                break;
        }
    }

    /**
     * 登录
     */
    private void login() {
        // Sends the typed account and hashed password along with the device and client ids; unlike
        // registration, no push id or location is included.
        final RequestParams params_login = new RequestParams();
        final String password_login = MD5Utils.encode(et_account_pass.getText().toString() + "pwdsalt.example");
        params_login.addBodyParameter("user_name", et_account_login.getText().toString());
        params_login.addBodyParameter("passwd", password_login);
        params_login.addBodyParameter("client_type", NiBaConstant.CLIENT_TYPE);
        params_login.addBodyParameter("phone_code", NiBaApp.IMEI);
        if (NiBaApp.visited_id != 0)
            params_login.addBodyParameter("visited_id", NiBaApp.visited_id+"");

        mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.USER_LOGIN, params_login, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LoginRegisterEntity entity = new Gson().fromJson(responseInfo.result, LoginRegisterEntity.class);
                // On a flag of 1 the token, user id, account and hashed password are committed
                // before anything else, because initDevParams later reads user_id and token_login
                // back from these preferences.
                if (entity.getFlag() == 1) {
                    showToast("登录成功");
                    //保存用户信息
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("token_login", entity.getToken_login());
                    editor.putString("user_id", entity.getUser_id());
                    editor.putString("user_name",et_account_login.getText().toString());
                    editor.putString("pwd", password_login);
                    editor.commit();
                    //友盟统计登陆
                    MobclickAgent.onProfileSignIn(et_account_login.getText().toString());

                    Log.d("user_id",entity.getUser_id());

                    pw_loading.dismiss();
                    NiBaApp.isLogin = true;
                    btn_complete.setEnabled(true);
                    // press_schedule is cleared after the schedule event is posted, so the refresh
                    // happens only once per entry from that screen.
                    if (NiBaApp.press_schedule) {//从订阅界面进来要重新进入列表刷新
                        EventBus.getDefault().post(new ScheduleFragment());
                        NiBaApp.press_schedule = false;
                    }
                    EventBus.getDefault().post(new MineFragment());
                    // When the extra equals AUTO_LOGIN, the order screen that opened this one is
                    // closed as well.
                    if (auto_login == NiBaConstant.AUTO_LOGIN) {//auto_login为2时关闭订阅界面
                        AppManager.getAppManager().finishActivity(OrderActivity.class);
                    }
                    //判断是否可改绑手机 0,1
                    if (entity.getBind()==1){
                        initDevParams();
                        changeDevDialog.show();
                    }else {
                        AppManager.getAppManager().finishActivity(LoginActivity.this);
                    }

                } else {
                    pw_loading.dismiss();
                    Log.d("登录",  entity.getMsg());
                    // The server message is shown only when data exists and error_arg is empty;
                    // otherwise a generic login error appears.
                    if (entity.getData()!=null&&"".equals(entity.getData().getError_arg())){
                        tv_info.setText(entity.getMsg());
                    }else {
                        tv_info.setText("登录异常,稍后重试~");
                    }
                    showPw();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Same split as registration: a connected failure sets is_error_login, so the next
                // attempt deletes the token first.
                if (!NetworkUtils.checkNetWork(LoginActivity.this)) {
                    showToast("网络不给力啊，亲~");
                } else {
                    showToast("登录失败，请保证网络通畅~");
                    //表示登陆过程中出现网络错误
                    sharedPreferences.edit().putBoolean("is_error_login", true).commit();
                }
                btn_complete.setEnabled(true);
                pw_loading.dismiss();
            }
        });
    }

    /**
     * Builds the bind request from the preferences that login() has just committed, plus the
     * device and push ids. It must run after that commit.
     */
    private void initDevParams(){
        params_set_dev.addBodyParameter("user_id",sharedPreferences.getString("user_id",null));
        params_set_dev.addBodyParameter("token_login",sharedPreferences.getString("token_login",null));
        params_set_dev.addBodyParameter("client_type",NiBaConstant.CLIENT_TYPE);
        params_set_dev.addBodyParameter("phone_code",NiBaApp.IMEI);
        params_set_dev.addBodyParameter("push_cid",NiBaApp.PUSH_ID);
    }

    /**
     * Builds the device-change dialog. The "是" button is the negative button and sends is_update
     * 1; "否" is the positive button and sends 0. Both buttons close the dialog and the activity
     * right after sending, without waiting for the reply.
     */
    private void getDeviceDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("该设备与您之前绑定设备不符")
                .setIcon(R.drawable.phone)
                .setMessage("是否绑定此手机为新设备");
        builder.setNegativeButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                /**
                 * is_update 是否更新设备 0 原设备1,新设备
                 */
                params_set_dev.addBodyParameter("is_update","1");
                // The reply only produces a toast, because the activity is already finishing by
                // the time it arrives.
                mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.SET_DEVICE, params_set_dev, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        PostFeedBack entity = new Gson().fromJson(responseInfo.result, PostFeedBack.class);
                        if (entity.getFlag() == 1) {
                            showToast("更改绑定成功");
                        }else {
                            showToast("绑定设备失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        if (!NetworkUtils.checkNetWork(LoginActivity.this)) {
                            showToast("网络不给力啊，绑定失败");
                        }else {
                            showToast("服务器异常，稍后重试~");
                        }
                    }
                });
                dialog.dismiss();
                AppManager.getAppManager().finishActivity(LoginActivity.this);
            }
        });
        builder.setPositiveButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                params_set_dev.addBodyParameter("is_update","0");
                // Same endpoint and parameters as above, differing only in is_update.
                mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.SET_DEVICE, params_set_dev, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        PostFeedBack entity = new Gson().fromJson(responseInfo.result, PostFeedBack.class);
                        if (entity.getFlag() == 1) {
                            Log.d("不绑定","原设备");
                            showToast("取消绑定");
                        }else {
                            showToast("绑定设备失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
                dialog.dismiss();
                AppManager.getAppManager().finishActivity(LoginActivity.this);
            }
        });

        changeDevDialog = builder.create();
    }

    /**
     * 初始化登录窗口
     * */
    private void initLoginWindow() {
        cancel_handler = true;
        btn_check.setText("获取验证码");
        btn_check.setEnabled(true);
        // Both login fields are cleared, so an account prefilled from preferences does not survive
        // a trip through register or reset.
        et_account_login.setText(null);//将登录手机号置空
        et_account_pass.setText(null);//将密码置空
        btn_complete.setText(R.string.login);
        ll_login.setVisibility(View.VISIBLE);//登陆界面显现
        ll_register.setVisibility(View.GONE);//注册界面隐藏
        ll_agreement.setVisibility(View.INVISIBLE);//协议界面隐藏
        tv_forget.setVisibility(View.VISIBLE);//忘记密码文本显现
        tv_new_register.setVisibility(View.VISIBLE);//新用户注册文本显现
        isLoginWindow = true;
        //界面类型改为0，表示登录界面
        window_type = 0;
    }
    /**
     * 注册/找回密码
     * */
    private void initRegister_FindWindow() {
        cancel_handler = true;
        btn_check.setText("获取验证码");
        btn_check.setEnabled(true);
        // Clearing the phone field means callers that want to prefill it must do so after this
        // call, as the forgot-password link does.
        et_phone_register.setText(null);
        et_check.setText(null);
        et_pass_register.setText(null);
        ll_login.setVisibility(View.GONE);
        ll_register.setVisibility(View.VISIBLE);
        tv_forget.setVisibility(View.INVISIBLE);
        tv_new_register.setVisibility(View.INVISIBLE);
        isLoginWindow = false;
    }
    /**
     * 获取验证码
     *
     * @param phone 手机号码
     */
    public void getCode(String phone) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("mobile", phone);
        mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.GET_MSG_CODE, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                CheckCodeEntity entity = new Gson().fromJson(responseInfo.result, CheckCodeEntity.class);
                if (entity.getFlag() == 1) {
                    // This code is what the register and reset branches compare with the typed
                    // value.
                    rightCode = entity.getData().getMsgCode();
                } else {
                    if (entity.getData()!=null&&!"".equals(entity.getData().getError_arg())){
                        showToast("获取失败" + entity.getMsg());
                    }else {
                        showToast("数据异常,稍后重试~");
                    }
                    btn_check.setEnabled(true);
                    cancel_handler = true;
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // checkNetWork splits the failure message into no connection versus a server
                // problem; both cases unlock the button.
                if (!NetworkUtils.checkNetWork(LoginActivity.this)) {
                    showToast("网络不给力啊，亲~");
                } else {
                    showToast("服务器异常，稍后重试~");
                }
                btn_check.setEnabled(true);
                cancel_handler = true;
            }
        });
    }
    /**
     * 显示弹出菜单
     */
    public void showPw() {
        alertPw.showAtLocation(btn_complete, Gravity.CENTER, 20, 20);
        pw_loading.dismiss();
        btn_complete.setEnabled(true);
        // Setting time to 0 also ends any running countdown: the next tick computes --time as -1,
        // fails the time > 0 test, and resets the button to 60 and enabled.
        time = 0;
    }

    /**
     * Each message with what 0 decrements time, shows it on the code button, and schedules the
     * next message one second later while time stays positive and no cancel is set. From 60 the
     * button shows 59 down to 0; the message that reaches 0 resets it straight away.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    btn_check.setText(--time + "秒");
                    if (time > 0 && !cancel_handler) {
                        //递归调用
                        handler.sendEmptyMessageDelayed(0, 1000);
                    } else {
                        // Resetting both time and cancel_handler here leaves the next code request
                        // with a fresh 60-second count.
                        time = 60;
                        cancel_handler = false;
                        btn_check.setText("获取验证码");
                        btn_check.setEnabled(true);
                    }
                    break;
            }
        }
    };

    /**
     * Dismisses the popups and removes pending countdown messages, so no delayed message touches
     * this activity's views after it is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != alertPw && alertPw.isShowing()) {
            alertPw.dismiss();
            alertPw = null;
        }
        if (changeDevDialog!=null&&changeDevDialog.isShowing()){
            changeDevDialog.dismiss();
            changeDevDialog = null;
        }
        //清除倒计时消息
        handler.removeMessages(0);
        pw_loading.dismiss();
    }
}
