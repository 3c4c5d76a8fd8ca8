/*
 * Shows one pack as a tappable card built from a JSON string. newInstance stores that string in
 * the arguments, and onCreateView inflates the layout and injects the views. initData then parses
 * the string into a HomePackEntity.DataEntity and fills the image, name and price from it. A tap
 * opens PackDetailActivity with that entity's pack id, so the click handler depends on initData
 * having already set entity.
 */
package com.calvelin.nibazhuang.fragment;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.activity.PackDetailActivity;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.entity.HomePackEntity;

public class PackItemFragment extends Fragment {

    @ViewInject(R.id.iv_pr_img)
    private ImageView iv_pr_img;
    @ViewInject(R.id.tv_pr_name)
    private TextView tv_pr_name;
    @ViewInject(R.id.tv_pr_price)
    private TextView tv_pr_price;
    private String pack;
    private HomePackEntity.DataEntity entity;

    /**
     * The string must be JSON for HomePackEntity.DataEntity, and the key "pack_item" must match
     * the one initData reads back.
     */
    public static PackItemFragment newInstance(String pack) {
        PackItemFragment fragment = new PackItemFragment();
        Bundle args = new Bundle();
        args.putString("pack_item", pack);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_home_pack, container, false);
        // The @ViewInject fields stay null until this call, so it has to run before initData
        // writes into them.
        ViewUtils.inject(this, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), PackDetailActivity.class);
                // entity is the field set by initData, which runs in this same onCreateView before
                // any click can be delivered.
                intent.putExtra("pack_id", entity.getPack_id());
                getActivity().startActivity(intent);
            }
        });
        initView();
        initData();
        return view;
    }

    private void initView() {

    }

    private void initData() {
        if (getArguments() != null) {
            pack = getArguments().getString("pack_item");
        }
        if (pack != null) {
            Gson gson = new Gson();
            // Gson maps the JSON fields onto DataEntity by name, so the getters below return
            // whatever the string held.
            entity = gson.fromJson(pack, HomePackEntity.DataEntity.class);
        }

        NiBaApp.getApp().getImageLoader().displayImage(entity.getImg_url()
                , iv_pr_img, NiBaApp.getApp().getDisplayImageOptions());
        tv_pr_name.setText(entity.getName());
        // The price is appended as text after a yuan sign, so a price of 1999 displays as "¥1999".
        tv_pr_price.setText("¥" + entity.getPrice());
    }

}
