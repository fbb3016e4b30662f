/*
 * Shows label choices, each row displaying a Cloud's category name styled as selected or not.
 * Selection lives in a map keyed by position: setSelectedMap toggles it, reset clears it and
 * redraws, and getView reads it to choose blue pressed or grey normal styling. setSelectedMap does
 * not redraw, so callers must call notifyDataSetChanged after it.
 */
package com.welleno.community.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.community.R;
import com.welleno.community.pojo.Cloud;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签
 *
 */
public class LabelPublishAdapter extends BaseAdapter{
	
	private List<Cloud> list;
	private Context context;

	private boolean flag=false;
	
	/**
	 * A position with no entry counts as not selected. Keys are row positions, not ids, so they
	 * stay tied to list order.
	 */
	private Map<Integer, Boolean> map = new HashMap<>(); 
	/**
	 * Never written or read.
	 */
	private Map<Integer, Boolean> mapIds = new HashMap<>();
	
	public LabelPublishAdapter(Context context, List<Cloud> list) {
		this.context = context;
		this.list = list;
	}
	
	/**
	 * Toggles one position: absent or false becomes true, and true becomes false, so two calls on
	 * position 3 leave it false.
	 */
	public void setSelectedMap(int selectedPosition) {
		if (map.get(selectedPosition) != null && map.get(selectedPosition)) {
			map.put(selectedPosition, false);
		} else {
			map.put(selectedPosition, true);
		}
		
	}
	
	public int getSelectedMap(int selectedPosition) {
		return selectedPosition;
	}
	
	public void reset(){
		map.clear();
		this.notifyDataSetChanged();
	}
	public void setData(List<Cloud> list) {
		this.list = list;
	}

	public void setFlag(boolean flag) {
		this.flag=flag;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@TargetApi(16)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		final Cloud cloud = list.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_label_publish, null);
			holder = new ViewHolder();
			initView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.labelName.setText(cloud.getCategory());
		
		// Both branches set colour and background so a recycled row never keeps the previous
		// label's style; setBackground needs API 16, hence the annotation on this method.
		if (map.get(position) != null && map.get(position)) {
			holder.labelName.setTextColor(context.getResources().getColor(R.color.blue));
			holder.labelName.setBackground(context.getResources().getDrawable(R.drawable.label_btn_press));
		} else {
			holder.labelName.setTextColor(context.getResources().getColor(R.color.gray_txt));
			holder.labelName.setBackground(context.getResources().getDrawable(R.drawable.label_btn_normal));
		}
		return convertView;
	}
	
	
	public final class ViewHolder {
		public TextView labelName;
	}

	private void initView(ViewHolder holder, View convertView) {
		holder.labelName = (TextView) convertView.findViewById(R.id.labelNameBtn);
	}

	/**
	 * Returns the live map rather than a copy, so changes a caller makes affect what getView draws
	 * next.
	 */
	public Map<Integer, Boolean> getMap() {
		return map;
	}
	
}
