/*
 * Shows cached construction images in a looping ViewPager with a counter, title and summary.
 * initDatas reads the JSON stored under the name "hall" from the local database, parses it into a
 * NearHallEntity and builds cont_data. That list puts a copy of the last image first and a copy of
 * the first image last. initViews relies on the adapter and cont_data built there. When a copy
 * page is selected, the pager jumps silently to the matching real page, so swiping wraps around.
 */
package com.calvelin.nibazhuang.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.adapter.ContShowPagerAdapter;
import com.calvelin.nibazhuang.application.AppManager;
import com.calvelin.nibazhuang.db.NibaDBHelper;
import com.calvelin.nibazhuang.entity.NearHallEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: (下拉施工的Activity).
 */
@ContentView(R.layout.activity_cont)
public class ContImgShowActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @ViewInject(R.id.vp_cont)
    private ViewPager vp_cont;
    @ViewInject(R.id.tv_cont_current)
    private TextView tv_cont_current;
    @ViewInject(R.id.tv_cont_total)
    private TextView tv_cont_total;
    @ViewInject(R.id.tv_cont_name)
    private TextView tv_cont_name;
    @ViewInject(R.id.tv_cont_summary)
    private TextView tv_cont_summary;
    private int current;
    private List<NearHallEntity.DataEntity.ContImgsEntity> cont_data=new ArrayList<>();
    private NearHallEntity entity;
    private ContShowPagerAdapter adapter;
    @Override
    protected void initViews() {
        vp_cont.setAdapter(adapter);
        // The two copy pages are left out of the total, so 3 images show "/3".
        tv_cont_total.setText("/" + (cont_data.size()-2));
        vp_cont.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position==0){
                    vp_cont.setCurrentItem(cont_data.size()-2,false);
                }else if (position==cont_data.size()-1){
                    vp_cont.setCurrentItem(1,false);
                }
                int real_position;
                if (position == 0) {
                    real_position = cont_data.size() - 2;
                    tv_cont_current.setText("" + real_position);
                } else if (position == cont_data.size() - 1) {
                    real_position = 1;
                    tv_cont_current.setText("" + real_position);
                } else {
                    real_position = position - 1;
                    tv_cont_current.setText("" + (real_position+1));
                }
                tv_cont_name.setText(cont_data.get(position).getTitle());
                tv_cont_summary.setText(cont_data.get(position).getSummary());
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The intent position is 0-based, so 1 is added to skip the leading copy. With the default
        // of 1, the pager opens on page 2.
        vp_cont.setCurrentItem(current+1);
    }

    @Override
    protected void initDatas(Intent intent) {
        SQLiteDatabase db=new NibaDBHelper(ContImgShowActivity.this).getWritableDatabase();
        Cursor cursor_hall=db.query(NibaDBHelper.TABLE_NAME,new String[]{"data"},"name = ?",
                new String[]{"hall"},null,null,null);
        int dataIndex=cursor_hall.getColumnIndex("data");
        // entity is only set when a "hall" row exists, and the lines below need it along with a
        // non-empty image list.
        if (cursor_hall.moveToNext()){
            String json=cursor_hall.getString(dataIndex);
            entity=new Gson().fromJson(json,NearHallEntity.class);
            Log.d("2","hall: "+json);
        }
        // The cursor and database are closed once the JSON has been parsed into entity.
        cursor_hall.close();
        db.close();
        current=intent.getIntExtra("position",1);
        cont_data.add(entity.getData().getCont_imgs().get(entity.getData().getCont_imgs().size()-1));
        cont_data.addAll(entity.getData().getCont_imgs());
        cont_data.add(entity.getData().getCont_imgs().get(0));
        adapter=new ContShowPagerAdapter(cont_data,this);
    }



    /**
     * 处理点击事件
     *
     * @param view
     */
    @OnClick(R.id.iv_cont_close)
    public void onClickEvent(View view) {
        switch (view.getId()) {
            case R.id.iv_cont_close:
                AppManager.getAppManager().finishActivity(this);
                break;
        }
    }
}
