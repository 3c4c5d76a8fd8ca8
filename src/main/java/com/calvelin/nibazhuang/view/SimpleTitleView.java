/*
 * Builds a title bar as a RelativeLayout that inflates a title text and back icon into itself,
 * sets both from the Title styleable attributes when created from XML, and makes the icon close
 * the hosting screen. init must precede initAttribute, which writes into the views init finds.
 */
package com.calvelin.nibazhuang.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.application.AppManager;

public class SimpleTitleView extends RelativeLayout {

	private TextView mTvTitle = null;
	private ImageView mIvBack = null;
	private Context mContext;
	
	public SimpleTitleView(Context context) {
        super(context);
		init(context);
    }
	
	public SimpleTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initAttribute(context, attrs);
    }
	
	private void initAttribute(Context context, AttributeSet attrs) {
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Title);
		String title = a.getString(R.styleable.Title_titleText);
		mTvTitle.setText(title);
		
		Drawable icon = a.getDrawable(R.styleable.Title_titleIcon);
		mIvBack.setImageDrawable(icon);
		
		a.recycle();
	}
	
	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.layout_title_normal, this);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mIvBack = (ImageView)findViewById(R.id.iv_back);
		// The handler casts the stored context to Activity, so this view must be created with an
		// Activity context or a click throws ClassCastException; AppManager then finishes that
		// activity.
		mIvBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().finishActivity((Activity)mContext);
			}
		});
	}

	/**
	 * Lets code replace the title after construction, overriding any text set from XML.
	 */
	public void setTvTitle(String title) {
		mTvTitle.setText(title);
	}

}
