/*
 * Shows the stored name, phone and address from shared preferences and lets the user change each
 * one through a child screen started for a result. When a child returns RESULT_OK with data, the
 * new value goes to both the text view and preferences, the edit is committed, and an event is
 * posted so the mine page reloads user info. Password change starts without a result. Logout sends
 * a server request, clears the local login and closes this screen.
 */
package com.calvelin.nibazhuang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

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
import com.calvelin.nibazhuang.entity.UserInfoEntity;
import com.calvelin.nibazhuang.fragment.MineFragment;
import com.calvelin.nibazhuang.util.ShredPreferencesUtil;

import de.greenrobot.event.EventBus;

/**
 * 个人设置：姓名、手机、地址、密码与退出登录
 */
@ContentView(R.layout.activity_user_setting)
public class UserSettingActivity extends BaseActivity {

    /**
     * Request codes let onActivityResult tell which child answered; name and address use the same
     * screen, so only the code separates them.
     */
    private static final int REQUEST_NAME = 0;
    private static final int REQUEST_ADDRESS = 1;
    private static final int REQUEST_PHONE = 2;

    @ViewInject(R.id.tv_set_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_set_phone)
    private TextView tv_phone;
    @ViewInject(R.id.tv_set_address)
    private TextView tv_address;

    private SharedPreferences sharedPreferences;
    /**
     * Reused for every launch in onClickEvent; it only holds the last intent built.
     */
    private Intent intent;

    @Override
    protected void initDatas(Intent intent) {
        sharedPreferences = NiBaApp.getApp().getSharedPreferences();
    }

    @Override
    protected void initViews() {
        // A missing key yields null, which leaves that text view empty.
        tv_name.setText(sharedPreferences.getString("name", null));
        tv_phone.setText(sharedPreferences.getString("phone", null));
        tv_address.setText(sharedPreferences.getString("address", null));
    }

    @OnClick({R.id.ll_set_name, R.id.ll_set_phone, R.id.ll_set_address, R.id.ll_set_pwd, R.id.btn_logout})
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.ll_set_name:
                intent = new Intent(this, UpdateName_AdActivity.class);
                // update_type 0 asks the shared edit screen for a name and 1 for an address; that
                // screen returns its value under result_up in both cases.
                intent.putExtra("update_type", 0);
                startActivityForResult(intent, REQUEST_NAME);
                break;
            case R.id.ll_set_address:
                intent = new Intent(this, UpdateName_AdActivity.class);
                intent.putExtra("update_type", 1);
                startActivityForResult(intent, REQUEST_ADDRESS);
                break;
            case R.id.ll_set_phone:
                intent = new Intent(this, PhoneChangeActivity.class);
                startActivityForResult(intent, REQUEST_PHONE);
                break;
            case R.id.ll_set_pwd:
                // Started without a request code, so no result comes back and the shown fields
                // stay unchanged.
                intent = new Intent(this, UpdatePwdActivity.class);
                startActivity(intent);
                break;
            case R.id.btn_logout:
                logout();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled child, or one that returned no intent, changes nothing and posts no event.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        switch (requestCode) {
            case REQUEST_NAME:
                tv_name.setText(data.getStringExtra("result_up"));
                editor.putString("name", data.getStringExtra("result_up"));
                break;
            case REQUEST_ADDRESS:
                tv_address.setText(data.getStringExtra("result_up"));
                editor.putString("address", data.getStringExtra("result_up"));
                break;
            case REQUEST_PHONE:
                //手机号即登录帐号
                tv_phone.setText(data.getStringExtra("result_phone"));
                editor.putString("phone", data.getStringExtra("result_phone"));
                // The phone number is also the login account, so user_name is overwritten with the
                // same value.
                editor.putString("user_name", data.getStringExtra("result_phone"));
                break;
        }
        // commit writes synchronously before the event is posted. An unmatched request code still
        // commits an empty edit and posts the reload event.
        editor.commit();
        //我的页面重新请求用户信息
        EventBus.getDefault().post(new MineFragment());
    }

    /**
     * 通知服务器注销token，清除本地登录信息并关闭界面
     */
    private void logout() {
        // Tells the server which user and login token to drop; both are read here, before the
        // local login data is cleared below.
        RequestParams params = new RequestParams();
        params.addBodyParameter("user_id", sharedPreferences.getString("user_id", null));
        params.addBodyParameter("token_login", sharedPreferences.getString("token_login", null));
        // The request is asynchronous and both callbacks are empty, so the local logout below runs
        // at once whatever the server answers.
        NiBaApp.getApp().getHttpUtils().send(HttpRequest.HttpMethod.POST,
                NiBaConstant.BASIC_URL + NiBaConstant.USER_LOGOUT, params, new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }
                });
        ShredPreferencesUtil.logoutUser();
        // An empty UserInfoEntity is posted so EventBus subscribers for that type can react to the
        // logout.
        EventBus.getDefault().post(new UserInfoEntity());
        // Removes this screen from AppManager's stack and finishes it.
        AppManager.getAppManager().finishActivity(this);
    }
}
