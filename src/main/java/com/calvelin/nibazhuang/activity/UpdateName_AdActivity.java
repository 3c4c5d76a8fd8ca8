/*
 * Edits one profile field, the user's name or the renovation address, chosen by an int extra.
 * initDatas reads the extra and the shared helpers, and initViews then sets the hint and title
 * from it. The confirm click posts the text with the stored user id and login token. On a flag of
 * 1 the typed text goes back to the caller under result_up with RESULT_OK and the activity closes;
 * otherwise the server message is only logged and the screen stays open.
 */
package com.calvelin.nibazhuang.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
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
import com.calvelin.nibazhuang.entity.PostFeedBack;
import com.calvelin.nibazhuang.util.NetworkUtils;
import com.calvelin.nibazhuang.view.SimpleTitleView;

@ContentView(R.layout.activity_update_name_ad)
public class UpdateName_AdActivity extends BaseActivity {

    /**
     * 0 edits the name and 1 the address; any other value, such as the default 2 when the extra is
     * missing, leaves the hint and title unchanged and sends no field.
     */
    private int updateType;//0名字，1地址

    @ViewInject(R.id.title_name_ad)//标题视图
    private SimpleTitleView title;

    @ViewInject(R.id.et_type)
    private EditText et_update_type;


    private HttpUtils mHttpUtils;
    private SharedPreferences sharedPreferences;
    private RequestParams params;


    @Override
    protected void initViews() {
        // Reads updateType, so it relies on initDatas having stored the extra first.
        switch (updateType) {
            case 0:
                et_update_type.setHint("请输入您的姓名");
                title.setTvTitle("姓名修改");
                break;
            case 1:
                et_update_type.setHint("请输入装修地址，例：深圳市南山区西丽龙辉花园");
                title.setTvTitle("地址修改");
                break;
        }
    }

    @Override
    protected void initDatas(Intent intent) {
        updateType = intent.getIntExtra("update_type", 2);
        mHttpUtils = NiBaApp.getApp().getHttpUtils();
        sharedPreferences = NiBaApp.getApp().getSharedPreferences();
    }

    @OnClick(value = {R.id.tv_title_sure})
    public void onClickEvent(View v) {
        switch (v.getId()) {
            case R.id.tv_title_sure:
                // Only an empty string is rejected; whitespace-only text passes and is sent.
                if (!"".equals(et_update_type.getText().toString())) {
                    // Built before the request so the success callback can hand it to setResult;
                    // it holds the text as typed at click time.
                    final Intent intent = new Intent();
                    intent.putExtra("result_up", et_update_type.getText().toString());
                    params = new RequestParams();
                    // Both credentials come from the login session in shared preferences; a
                    // missing key yields null.
                    params.addBodyParameter("user_id", sharedPreferences.getString("user_id", null));
                    params.addBodyParameter("token_login", sharedPreferences.getString("token_login", null));
                    switch (updateType) {
                        case 0:
                            params.addBodyParameter("real_name", et_update_type.getText().toString());
                            break;
                        case 1:
                            params.addBodyParameter("address", et_update_type.getText().toString());
                            break;
                    }
                    mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.SET_USER_INFO, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            Log.d("修改", responseInfo.result);
                            Gson gson = new Gson();
                            PostFeedBack feedBack = gson.fromJson(responseInfo.result, PostFeedBack.class);
                            if (feedBack.getFlag() == 1) {
                                showToast("修改成功~");
                                // The result is set before finishing so the caller receives it in
                                // onActivityResult.
                                setResult(Activity.RESULT_OK, intent);
                                AppManager.getAppManager().finishActivity(UpdateName_AdActivity.this);//用户信息修改成功，finish掉
                            } else {
                                Log.d("修改", feedBack.getMsg());
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            // Failures are split into no network versus a reachable server that
                            // failed, judged only by checking connectivity when the error arrives.
                            if (!NetworkUtils.checkNetWork(UpdateName_AdActivity.this)) {
                                showToast("网络不给力~~");
                            } else {
                                showToast("服务器异常，稍后重试~");
                            }
                        }
                    });
                } else {
                    showToast("请确认输入~");
                }
                break;
        }
    }
}
