/*
 * Draws a fixed three-step visit timeline whose titles and default messages are set per position
 * in initializeViews. Each bind first resets the row to the grey, not-reached look, then, when
 * data is present with flag 1, the status decides how many leading rows turn green and get
 * details. Status 1 lights row 0, status 2 rows 0 and 1, status 3 all three. Rows 0 and 1 take
 * their details from setStartInfo and setDoInfo; only row 2 under status 3 fills its texts inline.
 */
package com.calvelin.nibazhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.entity.HallVisitEntity;

/**
 * 此adapter用于我的装修中展示，我的参观
 * 数量为3个写死了
 */
public class VisitLvAdapter extends BaseAdapter {
	
	/**
	 * May be null; then every row keeps the reset state.
	 */
	private HallVisitEntity data;
	
	private Context context;
	
	private LayoutInflater layoutInflater;
	
	public VisitLvAdapter(Context context,HallVisitEntity data) {
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return 3;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// New rows get a holder here; recycled rows already carry one in their tag, so both paths
		// reach initializeViews with a holder.
		if (convertView == null){
			convertView = layoutInflater.inflate(R.layout.layout_visit_item,null);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.tvVisitStepNum = (TextView) convertView.findViewById(R.id.tv_visit_step_num);
			viewHolder.llVisitBg = (RelativeLayout) convertView.findViewById(R.id.rl_visit_bg);
			viewHolder.tvVisitTitle = (TextView) convertView.findViewById(R.id.tv_visit_title);
			viewHolder.tvVisitMsg = (TextView) convertView.findViewById(R.id.tv_visit_msg);
			viewHolder.tvVisitDate = (TextView) convertView.findViewById(R.id.tv_date);
			viewHolder.tvVisitTime = (TextView) convertView.findViewById(R.id.tv_visit_time);
			viewHolder.tvVisitPhone = (TextView) convertView.findViewById(R.id.tv_visit_phone);
			convertView.setTag(viewHolder);
		}
		initializeViews(position, (ViewHolder) convertView.getTag());
		
		return convertView;
	}
	
	/**
	 * 初始化布局
	 * @param position
	 * @param holder
	 */
	private void initializeViews(int position,ViewHolder holder){
		// Step numbers are 1-based: position 2 shows "3".
		holder.tvVisitStepNum.setText((position+1)+"");
		holder.tvVisitStepNum.setBackgroundResource(R.drawable.num_bg_n);
		holder.tvVisitStepNum.setTextColor(context.getResources().getColor(
				R.color.grey_light));
		
		holder.llVisitBg.setBackgroundResource(R.drawable.mine_book_n);
		holder.tvVisitTitle.setTextColor(context.getResources().getColor(
				R.color.grey_light));
		// These resets come first because a recycled row may still show the green, detailed state
		// of another position.
		holder.tvVisitPhone.setVisibility(View.INVISIBLE);
		holder.tvVisitTime.setVisibility(View.INVISIBLE);
		holder.tvVisitDate.setVisibility(View.INVISIBLE);
		
		switch (position){
			case 0:
				holder.tvVisitMsg.setText("暂无预约");
				holder.tvVisitTitle.setText("提交预约");
				break;
			case 1:
				holder.tvVisitMsg.setText("暂无对接");
				holder.tvVisitTitle.setText("展厅对接");
				break;
			case 2:
				holder.tvVisitMsg.setText("暂未完成");
				holder.tvVisitTitle.setText("参观完成");
				break;
		}
		
		// Data that is null, has a flag other than 1, or a status other than 1, 2 or 3 leaves all
		// three rows in the reset state.
		if (data != null){
			if(data.getFlag() == 1){
				// Example with status 2: position 0 gets the green layout and booking details,
				// position 1 the green layout and contact details, and position 2 matches no
				// branch and stays grey.
				if(data.getData().getStatus() == 1){
					/**
					 * 已经提交预约
					 */
					if (position == 0){
						setTrueLayout(holder);
						setStartInfo(holder);
					}
				} else if(data.getData().getStatus() == 2){
					/**
					 * 已经对接
					 */
					if (position == 0 || position == 1){
						setTrueLayout(holder);
						switch (position){
							case 0:
								setStartInfo(holder);
								break;
							case 1:
								setDoInfo(holder);
								break;
						}
					}
				}else if(data.getData().getStatus() == 3){
					/**
					 * 参观完成
					 */
					if(position == 0 || position == 1 || position == 2){
						setTrueLayout(holder);
						switch (position) {
							case 0:
								setStartInfo(holder);
								break;
							case 1:
								setDoInfo(holder);
								break;
							case 2:
								// Joins finish_time, house_name and a fixed suffix with no
								// separator; the phone line is hidden again because setTrueLayout
								// just made it visible and this step sets no phone text.
								holder.tvVisitMsg.setText(data.getData().getFinish_time()+data.getData().getHouse_name()+"参观完成");
								holder.tvVisitPhone.setVisibility(View.INVISIBLE);
								holder.tvVisitTime.setText(data.getData().getFinish_time2());
								holder.tvVisitDate.setText(data.getData().getFinish_time1());
								break;
						}
					}
				}
			}
		}
	}
	
	/**
	 * 设置字样颜色
	 */
	private void setTrueLayout(ViewHolder holder){
		// Besides colours it switches the row background and makes date, time and phone visible,
		// so callers fill or re-hide those three views afterwards.
		holder.tvVisitStepNum.setBackgroundResource(R.drawable.num_bg_y);
		holder.tvVisitTitle.setTextColor(context.getResources().getColor(
				R.color.color_green_theme));
		holder.tvVisitStepNum.setTextColor(context.getResources().getColor(
				R.color.color_green_theme));
		
		holder.llVisitBg.setBackgroundResource(R.drawable.mine_book_y);
		holder.tvVisitDate.setVisibility(View.VISIBLE);
		holder.tvVisitTime.setVisibility(View.VISIBLE);
		holder.tvVisitPhone.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置预约详情
	 */
	private void setStartInfo(ViewHolder holder){
		// Called only after initializeViews has read getData().getStatus(), so getData() is
		// already non-null here.
		holder.tvVisitMsg.setText("姓名："+data.getData().getVisiter_name());
		holder.tvVisitDate.setText(data.getData().getStart_time1());
		holder.tvVisitTime.setText(data.getData().getStart_time2());
		holder.tvVisitPhone.setText("电话："+data.getData().getVisiter_mobile());
	}
	
	/**
	 * 设置对接详情
	 */
	private void setDoInfo(ViewHolder holder){
		// Used for position 1 under status 2 and 3; it replaces the default message and fills
		// date, time and the hall's phone.
		holder.tvVisitMsg.setText("展厅已对接");
		holder.tvVisitDate.setText(data.getData().getDo_time1());
		holder.tvVisitTime.setText(data.getData().getDo_time2());
		holder.tvVisitPhone.setText("电话："+data.getData().getHouse_phone());
	}
	
	/**
	 * adapter自带holder
	 */
	protected class ViewHolder{
		// 参观的步骤数
		private TextView tvVisitStepNum;
		// 参观的标题
		private TextView tvVisitTitle;
		// 参观的具体详情
		private TextView tvVisitMsg;
		// 参观的日期
		private TextView tvVisitDate;
		// 参观的时间
		private TextView tvVisitTime;
		// 参观的电话
		private TextView tvVisitPhone;
		// 参观的布局背景
		private RelativeLayout llVisitBg;
	}
}
