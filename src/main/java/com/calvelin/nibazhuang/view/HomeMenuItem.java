/*
 * Builds a menu entry as a LinearLayout that inflates an icon-and-text row into itself and, when
 * created from XML, fills the text and image from the home_menu styleable attributes. init must
 * run before initAttribute, because the attribute step writes into the child views that init looks
 * up.
 */
package com.calvelin.nibazhuang.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvelin.nibazhuang.R;

public class HomeMenuItem extends LinearLayout {

	private TextView mTvText = null;
	private ImageView mIvIcon = null;
	private Context mContext;
	
	/**
	 * No attributes are read here, so the text and icon stay as the inflated layout defines them.
	 */
	public HomeMenuItem(Context context) {
        super(context);
        init(context);
    }
	
	public HomeMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        initAttribute(context, attrs);
    }
	
	private void initAttribute(Context context, AttributeSet attrs) {
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.home_menu);
		String text = a.getString(R.styleable.home_menu_menuText);
		mTvText.setText(text);
		
		Drawable icon = a.getDrawable(R.styleable.home_menu_menuIcon);
		mIvIcon.setImageDrawable(icon);
		
		a.recycle();
	}
	
	private void init(Context context) {
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.layout_home_menu_item, this);
		mTvText = (TextView) findViewById(R.id.tv_menu_text);
		mIvIcon = (ImageView) findViewById(R.id.iv_menu_icon);
	}
}
