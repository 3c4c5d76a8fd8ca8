/*
 * Shows guarantee entries in a grid, pairing each title from one string array with the content at
 * the same index of another.
 */
package com.calvelin.nibazhuang.activity;

import android.content.Intent;
import android.widget.GridView;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.adapter.GuaranteeGvAdapter;
import com.calvelin.nibazhuang.entity.GuaranteeEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: (一码包修，保障信息展示).
 */
@ContentView(R.layout.activity_guarantee)
public class GuaranteeActivity extends BaseActivity {
    @ViewInject(R.id.gv_guarantee)
    private GridView gv_guarantee;

    private GuaranteeGvAdapter adapter;

    /**
     * Items are appended without clearing, so running initDatas again would add every entry a
     * second time.
     */
    private List<GuaranteeEntity> data=new ArrayList<>();

    @Override
    protected void initViews() {

    }


    @Override
    protected void initDatas(Intent intent) {
        String[] data_title=getResources().getStringArray(R.array.guarantee_title);
        String[] data_content=getResources().getStringArray(R.array.guarantee_content);
        // The loop follows the title array, so the content array needs at least as many entries.
        // Any extra contents are ignored.
        for (int i=0;i<data_title.length;i++){
            GuaranteeEntity entity=new GuaranteeEntity();
            entity.setTitle(data_title[i]);
            entity.setContent(data_content[i]);
            data.add(entity);
        }
        adapter=new GuaranteeGvAdapter(this,data);
        gv_guarantee.setAdapter(adapter);
    }
}
