/*
 * Feeds an expandable list of progress stages: each group is one OrderStatusEntity and its
 * children are that stage's childStatus steps. Group rows show the stage title, a finished or
 * unfinished colour and point icon, and an arrow icon that follows the expanded state. Child rows
 * show a step number, title, text or a placeholder, a tick, and, for finished steps with images, a
 * picture grid backed by a PicGvAdapter. Both row kinds reuse views through tag-stored holders, so
 * each bind sets every property it changes.
 */
package com.calvelin.nibazhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.entity.FitProgressEntity;

import java.util.List;

/**
 * 装修进度的父布局：
	 装修进度的标题和图标、
	 title之大标题、
	 finished完成与否0否1是、
	 childStatus为子步骤列表，含标题、文字、图片
 */
public class ProgressExLvAdapter extends BaseExpandableListAdapter {

	private List<FitProgressEntity.DataEntity.OrderStatusEntity> items;
	private Context context;
	private LayoutInflater layoutInflater;

	public ProgressExLvAdapter(List<FitProgressEntity.DataEntity.OrderStatusEntity> items,
			Context context) {
		this.items = items;
		this.context = context;
		layoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A stage whose childStatus is null makes this throw, so every stage needs a list,
		// possibly empty.
		return items.get(groupPosition).getChildStatus().size();
	}

	@Override
	public int getGroupCount() {
		return items.size();
	}

	@Override
	public FitProgressEntity.DataEntity.OrderStatusEntity getGroup(int groupPosition) {
		return items.get(groupPosition);
	}

	@Override
	public FitProgressEntity.DataEntity.OrderStatusEntity.ChildStatusEntity getChild(int groupPosition, int childPosition) {
		return items.get(groupPosition).getChildStatus().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids restart at 0 in every group; BaseExpandableListAdapter combines them with the
		// group id, so the pair stays unique.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	protected class GroupHolder {
		// 进度条目标题
		TextView tv_pro_num;
		// 进度的点
		ImageView iv_pro_point;
		// 伸展与否
		ImageView iv_expand;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupHolder holder;
		if (convertView == null) {
			holder = new GroupHolder();

			convertView = layoutInflater.inflate(
					R.layout.layout_mine_pro_head, null);

			holder.tv_pro_num = (TextView) convertView
					.findViewById(R.id.tv_pro_num);
			holder.iv_pro_point = (ImageView) convertView
					.findViewById(R.id.iv_pro_point);
			holder.iv_expand = (ImageView) convertView
					.findViewById(R.id.iv_expand);

			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		if(items.size() != 0){
			holder.tv_pro_num.setText(items.get(groupPosition).getTitle());
			// Only finished equal to 1 counts as done; any other value gets the grey text and the
			// unfilled point.
			if (items.get(groupPosition).getFinished() == 1) {
				holder.tv_pro_num.setTextColor(context.getResources().getColor(
						R.color.color_green_theme));
				holder.iv_pro_point.setImageResource(R.drawable.point_big_y);
			} else {
				holder.tv_pro_num.setTextColor(context.getResources().getColor(
						R.color.grey_light));
				holder.iv_pro_point.setImageResource(R.drawable.point_big_n);
			}
			// The icon follows the isExpanded argument, not the entity, so it flips on each expand
			// or collapse.
			if (isExpanded) {
				holder.iv_expand.setImageResource(R.drawable.step_hide);
			} else {
				holder.iv_expand.setImageResource(R.drawable.step_show);
			}
		}
		return convertView;
	}

	protected class ChildHolder {
		// 进度条目标题
		TextView tv_step_type;
		// 进度文字描述
		TextView tv_step_content;
		// 进度的数字
		TextView tv_step_num;
		// 进度的对号
		ImageView iv_complete;
		// 进度图片
		GridView gv_pic;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		FitProgressEntity.DataEntity.OrderStatusEntity.ChildStatusEntity child = getChild(groupPosition, childPosition);

		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();

			convertView = layoutInflater.inflate(
					R.layout.layout_mine_step_child, null);

			holder.tv_step_type = (TextView) convertView
					.findViewById(R.id.tv_step_type);
			holder.tv_step_content = (TextView) convertView
					.findViewById(R.id.tv_step_content);
			holder.tv_step_num = (TextView) convertView
					.findViewById(R.id.tv_step_num);
			holder.iv_complete = (ImageView) convertView
					.findViewById(R.id.iv_complete);
			holder.gv_pic = (GridView) convertView
					.findViewById(R.id.gv_step_pic);

			convertView.setTag(holder);
		} else {
			holder = (ChildHolder) convertView.getTag();
		}

		holder.tv_step_type.setText(child.getTitle());
		// Numbers are 1-based: the third child of a group shows "3".
		holder.tv_step_num.setText((childPosition + 1) + "");

		// Null and empty text both fall back to the fixed placeholder, so the content line is
		// never blank.
		if (child.getText() != null && !"".equals(child.getText()))
			holder.tv_step_content.setText(child.getText());
		else
			holder.tv_step_content.setText("暂无详情");

		// Set on every bind, since neither branch below changes this colour.
		holder.tv_step_content.setTextColor(context.getResources().getColor(
				R.color.grey_light));

		// Both branches set the title colour, tick visibility, number colour and background, and
		// grid visibility, so a recycled row carries none of these over from the step it showed
		// before.
		if (child.getFinished() == 1) {
			holder.tv_step_type.setTextColor(context.getResources().getColor(
					R.color.color_green_theme));
			holder.iv_complete.setVisibility(View.VISIBLE);

			holder.tv_step_num.setTextColor(context.getResources().getColor(
					R.color.color_green_theme));
			holder.tv_step_num.setBackgroundResource(R.drawable.num_bg_y);

			// Pictures appear only for finished steps; an unfinished step hides the grid even when
			// it has images.
			if (child.getImgs() != null && child.getImgs().size() != 0) {
				holder.gv_pic.setVisibility(View.VISIBLE);
				
				// A new adapter is built on every bind of this row.
				PicGvAdapter adapter = new PicGvAdapter(context, child.getImgs());
				holder.gv_pic.setAdapter(adapter);
			} else {
				holder.gv_pic.setVisibility(View.GONE);
			}
		} else {
			holder.tv_step_type.setTextColor(context.getResources().getColor(
					R.color.grey_light));

			holder.tv_step_num.setTextColor(context.getResources().getColor(
					R.color.grey_light));
			holder.tv_step_num.setBackgroundResource(R.drawable.num_bg_n);

			// INVISIBLE keeps the tick's space, so unfinished rows line up with finished ones.
			holder.iv_complete.setVisibility(View.INVISIBLE);
			holder.gv_pic.setVisibility(View.GONE);
		}

		return convertView;
	}
}
