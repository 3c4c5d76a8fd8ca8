/*
 * Builds a booking form of four choice grids (style, house area, package and contact time) from
 * string-array resources and posts the chosen options as an order. initDatas turns each array into
 * BookTypeEntity lists with post ids, wraps them in adapters and attaches them. Tapping the book
 * button disables it, checks the network and the login flag, and then either sends the order or
 * opens OrderActivity. initParams reads each adapter's state list to fill both the request body
 * and an analytics map. A response flag of 1 or 2 posts a ScheduleFragment event and closes this
 * screen.
 */
package com.calvelin.nibazhuang.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import com.calvelin.nibazhuang.adapter.BookFitTypeGridAdapter;
import com.calvelin.nibazhuang.adapter.BookTypeGridAdapter;
import com.calvelin.nibazhuang.application.AppManager;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.entity.BookTypeEntity;
import com.calvelin.nibazhuang.entity.PostFeedBack;
import com.calvelin.nibazhuang.fragment.ScheduleFragment;
import com.calvelin.nibazhuang.util.NetworkUtils;
import com.calvelin.nibazhuang.view.ExpandGridView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * @Description: (预约装修).
 */
@ContentView(R.layout.activity_book_fit)
public class BookFitmentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @ViewInject(R.id.gv_book_style)
    private GridView gv_style;
    @ViewInject(R.id.gv_book_area)
    private ExpandGridView gv_area;
    @ViewInject(R.id.gv_book_fit)
    private GridView gv_fit;
    @ViewInject(R.id.gv_server_time)
    private GridView gv_server_time;
    @ViewInject(R.id.btn_book_fit)
    private Button btn_fit;
    @ViewInject(R.id.ll_server)
    private LinearLayout ll_server;
    /**
     * Passed together with ll_server to the package adapter.
     */
    @ViewInject(R.id.tv_book_price)
    private TextView tv_price;

    /**
     * Each adapter pairs with the same-named list below. initParams uses indexes from an adapter's
     * state list to look up that list, so both must keep the same order and size.
     */
    private BookTypeGridAdapter style_Adapter;
    private BookTypeGridAdapter area_Adapter;
    private BookFitTypeGridAdapter fit_Adapter;
    private BookTypeGridAdapter server_Adapter;
    private List<BookTypeEntity> style = new ArrayList<>();
    private List<BookTypeEntity> area = new ArrayList<>();
    private List<BookTypeEntity> fit = new ArrayList<>();
    private List<BookTypeEntity> server = new ArrayList<>();

    @Override
    protected void initViews() {
        // Adds one label per entry of the contents array to ll_server. They all share one params
        // object with weight 1, so they split the row's spare width equally.
        String[] contain=getResources().getStringArray(R.array.book_contain);
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams
                (ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight=1;
        for (int i=0;i<contain.length;i++){
            TextView tv=new TextView(this);
            tv.setText(contain[i]);
            tv.setLayoutParams(params);
            ll_server.addView(tv);
        }
    }

    @Override
    protected void initDatas(Intent intent) {
        NetworkUtils.checkToken(this);
        // The extra is treated as 1-based and turned into a grid index: style 3 becomes index 2,
        // and 0 or a missing extra stays 0.
        int default_style =intent.getIntExtra("style",0);
        if (default_style>0) default_style--;
        Log.d("style",""+default_style);
        // postOrder and initParams use these fields.
        mHttpUtils= NiBaApp.getApp().getHttpUtils();
        params=new RequestParams();
        sharedPreferences=NiBaApp.getApp().getSharedPreferences();
        String[] data_style=getResources().getStringArray(R.array.book_style);
        String[] data_server=getResources().getStringArray(R.array.book_server);
        String[] data_fit=getResources().getStringArray(R.array.book_fit);
        String[] data_area=getResources().getStringArray(R.array.book_area);
        // Style, contact-time and package entries get their 1-based position as post id. Areas get
        // fixed ids from putAreaData.
        putData(data_style,style);
        putData(data_server,server);
        putData(data_fit,fit);
        putAreaData(data_area);
        // The int argument differs per grid: default_style for styles, 1 for areas, and 0 for
        // packages and contact times.
        style_Adapter=new BookTypeGridAdapter(style,BookFitmentActivity.this,default_style);
        area_Adapter=new BookTypeGridAdapter(area,BookFitmentActivity.this,1);
        fit_Adapter=new BookFitTypeGridAdapter(fit,BookFitmentActivity.this,0,tv_price,ll_server);
        server_Adapter=new BookTypeGridAdapter(server,BookFitmentActivity.this,0);
        Log.d("size",style.size()+"  "+server.size());
        gv_area.setAdapter(area_Adapter);
        gv_fit.setAdapter(fit_Adapter);
        gv_server_time.setAdapter(server_Adapter);
        gv_style.setAdapter(style_Adapter);
    }


    /**
     * Maps an area's position to a fixed post id, so index 2 sends "32" and index 5 sends "0".
     * Entries from index 6 on are added without a post id being set.
     */
    private void putAreaData(String[] s) {
        for (int i=0;i<s.length;i++){
            BookTypeEntity type=new BookTypeEntity();
            type.setType(s[i]);
            switch (i){
                case 0:type.setPost_id("21");break;
                case 1:type.setPost_id("31");break;
                case 2:type.setPost_id("32");break;
                case 3:type.setPost_id("41");break;
                case 4:type.setPost_id("42");break;
                case 5:type.setPost_id("0");break;
            }
            area.add(type);
        }
    }

    /**
     * Appends to d without clearing it, giving ids "1", "2", … in array order. Calling it twice on
     * the same list duplicates the entries.
     */
    public void putData(String[] r,List<BookTypeEntity> d){
        for (int i=0;i<r.length;i++){
            BookTypeEntity type=new BookTypeEntity();
            type.setPost_id((i+1)+"");
            type.setType(r[i]);
            d.add(type);
        }
    }

    /**
     * 处理点击事件
     * @param view
     */
    @OnClick(R.id.btn_book_fit)
    public void onClickEvent(View view){
        switch (view.getId()){
            case R.id.btn_book_fit:
                // Disabled first so a second tap cannot send another order while this one is
                // pending. Each branch below re-enables it once it no longer waits on a request.
                btn_fit.setEnabled(false);
                if (NetworkUtils.checkNetWork(this)){
                    if (NiBaApp.isLogin){
                        postOrder();
                    }else {
                        // A user who is not logged in is sent to OrderActivity instead of posting.
                        Intent intent=new Intent(this,OrderActivity.class);
                        startActivity(intent);
                        btn_fit.setEnabled(true);

                    }
                }else {
                    showToast("亲~请检查网络后重试~");
                    btn_fit.setEnabled(true);
                }
                break;
        }
    }

    private HttpUtils mHttpUtils;
    private RequestParams params;
    /**
     * Kept across taps. Each call overwrites the same keys rather than clearing the map first.
     */
    private HashMap<String,String> map=new HashMap<>();
    private void postOrder() {
        initParams();
        mHttpUtils.send(HttpRequest.HttpMethod.POST, NiBaConstant.BASIC_URL + NiBaConstant.ORDER_BOOKING, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // Flag 1 means the order was placed. Flag 2 means a booking already exists, and it
                // is handled the same way. Any other flag only shows an error toast and keeps the
                // screen open.
                PostFeedBack entity=new Gson().fromJson(responseInfo.result,PostFeedBack.class);
                if (entity.getFlag()==1) {
                    Log.d("order","订单成功");
                    showToast("下单成功~");
                    EventBus.getDefault().post(new ScheduleFragment());
                    AppManager.getAppManager().finishActivity(BookFitmentActivity.this);
                }else if(entity.getFlag()==2){
                    showToast("您已预约，为您跳转到进度页面");
                    EventBus.getDefault().post(new ScheduleFragment());
                    AppManager.getAppManager().finishActivity(BookFitmentActivity.this);
                }else{
                    showToast("预约异常，重启后重试~");
                }
                // Sent for every parsed response, with the option names chosen in initParams.
                MobclickAgent.onEvent(BookFitmentActivity.this, "book_pack", map);
                btn_fit.setEnabled(true);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                showToast("服务器异常，请重试");
                Log.d("order","订单请求失败");
                btn_fit.setEnabled(true);
            }
        });
    }

    private SharedPreferences sharedPreferences;
    private void initParams() {
        // Rebuilt on each call so repeated taps do not pile up body parameters from earlier
        // attempts.
        params=new RequestParams();
        params.addBodyParameter("user_id",sharedPreferences.getString("user_id",null));
        params.addBodyParameter("token_login",sharedPreferences.getString("token_login",null));
        // An entry whose state is false counts as chosen. If several are false, each one adds a
        // style_id body parameter, while the map keeps only the last one's name.
        for (int i=0;i<style_Adapter.getStateList().size();i++){
            if (!style_Adapter.getStateList().get(i)){
                params.addBodyParameter("style_id",style.get(i).getPost_id());
                map.put("style_id", style.get(i).getType());
            }
        }
        for (int i=0;i<area_Adapter.getStateList().size();i++){
            if (!area_Adapter.getStateList().get(i)){
                params.addBodyParameter("house_type",area.get(i).getPost_id());
                map.put("house_type",area.get(i).getType());
            }
        }
        // Requires a non-empty package list. If the last package's state is true, its id is sent;
        // otherwise the first package's id is sent.
        if (fit_Adapter.getStateList().get(fit_Adapter.getCount()-1)){
            params.addBodyParameter("pack_type",fit.get(fit_Adapter.getCount()-1).getPost_id());
            map.put("pack_type",fit.get(fit_Adapter.getCount()-1).getType());
        }else {
            params.addBodyParameter("pack_type",fit.get(0).getPost_id());
            map.put("pack_type",fit.get(0).getType());
        }
        for (int i=0;i<server_Adapter.getStateList().size();i++){
            if (!server_Adapter.getStateList().get(i)){
                params.addBodyParameter("contact_time",server.get(i).getPost_id());
                map.put("contact_time",server.get(i).getType());
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Resets the static order fields on NiBaApp and empties the lists before the base class
        // tears the screen down.
        NiBaApp.order_phone=null;
        NiBaApp.order_check=null;
        style.clear();
        style=null;
        area.clear();
        area=null;
        fit.clear();
        fit=null;
        server.clear();
        server=null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the book_pack event each time the screen is shown, without the option map.
        MobclickAgent.onEvent(this,"book_pack");
    }

}
