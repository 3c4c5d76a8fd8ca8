/*
 * Shows a four-page first-run guide in a swipeable pager with one dot per page beneath it. The
 * last page carries a button that opens MainActivity only when the network check passes, and
 * otherwise shows a toast. initDatas builds each page and its dot in the same loop, so page i and
 * dot i share an index, which the page listener relies on to mark the current dot. Pressing back
 * stores false under the first-run preference key before the activity closes.
 */
package com.calvelin.nibazhuang.activity;

import android.content.Intent;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.constant.NiBaConstant;
import com.calvelin.nibazhuang.util.DialogUtil;
import com.calvelin.nibazhuang.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 新手引导页
 * 
 */
@ContentView(R.layout.activity_guide)
public class GuideActivity extends BaseActivity {

	@ViewInject(R.id.vp_guide)
	private ViewPager vp_guide;// 引导页
	@ViewInject(R.id.ll_guide_dot)
	private LinearLayout ll_dots;// 圆点指示器

	/**
	 * Holds the pages in pager order; the adapter adds and removes these same instances, so each
	 * page view is built once and reused while swiping.
	 */
	private List<View> views;// 承载引导页的容器
	private int[] imgs = new int[] { R.drawable.guide1, R.drawable.guide2,
			R.drawable.guide3, R.drawable.guide4 };

	@Override
	protected void initViews() {
	}

	@Override
	protected void initDatas(Intent intent) {
		// 初始化View
		views = new ArrayList<View>();
		for (int i = 0; i < imgs.length; i++) {
			// With four images, i == 3 gets the inflated layout with the button instead of an
			// ImageView, so imgs[3] is never set by this loop.
			if (i == imgs.length - 1) {
				// 最后一个才有按钮
				View view_slide3 = View.inflate(this, R.layout.layout_last_guide, null);
				ImageView imgBtn = (ImageView) view_slide3
						.findViewById(R.id.btn_goToMain);
				imgBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (NetworkUtils.checkNetWork(GuideActivity.this)) {
							Intent intent = new Intent(GuideActivity.this,
									MainActivity.class);
							GuideActivity.this.startActivity(intent);
							// finish drops the guide from the back stack, so back from
							// MainActivity does not return here.
							GuideActivity.this.finish();
						} else {
							showToast("连一下网再重试呗~");
						}

					}
				});
				views.add(view_slide3);
			} else {
				ImageView img = new ImageView(this);
				img.setImageResource(imgs[i]);
				views.add(img);
			}

			// 初始化下面 的小坐标
			ImageView dot = new ImageView(this);
			// The dot's look follows its selected state, which onPageSelected toggles as pages
			// change.
			dot.setBackgroundResource(R.drawable.selector_guide_point);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = DialogUtil.dp2px(this, 15);
			dot.setLayoutParams(params);

			// Only the first dot starts selected, matching the pager's initial page 0.
			if (i == 0) {
				// 第一个默认选中
				dot.setSelected(true);
			}
			ll_dots.addView(dot);
		}

		vp_guide.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object obj) {
				// instantiateItem returns the page view itself as the key, so an identity check is
				// enough.
				return view == obj;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// The view stays in views after removal, so it can be added again when the user
				// swipes back to this position.
				container.removeView(views.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(views.get(position));
				return views.get(position);
			}

		});

		vp_guide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				for (int i = 0; i < ll_dots.getChildCount(); i++) {
					// Relies on one dot per page in the same order; for position 2, dots 0, 1 and
					// 3 are cleared and dot 2 is set.
					ll_dots.getChildAt(i).setSelected(i == position);
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

		});

	}

	@Override
	public void onBackPressed() {
		// commit writes the preference synchronously before the activity closes.
		NiBaApp.getApp().getSharedPreferences().edit().putBoolean(NiBaConstant.IS_FIRST_RUN, false).commit();
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key writes the same false value here as well; writing it twice leaves the same
		// stored flag.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			NiBaApp.getApp().getSharedPreferences().edit().putBoolean(NiBaConstant.IS_FIRST_RUN, false).commit();
		}
		return super.onKeyDown(keyCode, event);
	}
}
