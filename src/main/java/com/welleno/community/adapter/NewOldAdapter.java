/*
 * Shows a list of label strings whose selection can be switched on and off. Selection lives in a
 * map from row position to flag: getView paints a selected row blue with the pressed background
 * and any other row grey. setSelectedMap flips one position, and reset clears them all and
 * redraws.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewOldAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	/**
	 * Keyed by position, not by label, so after setData the same indexes stay selected; a missing
	 * key counts as unselected.
	 */
	private Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();
	
	private boolean flag =false;
	public NewOldAdapter(Context c,List<String> list)
	{
		this.context=c;
		this.list=list;
		
	}
	/**
	 * Toggles without redrawing: calling it twice on position 2 leaves the entry false. Callers
	 * must call notifyDataSetChanged themselves to see the change.
	 */
	public void setSelectedMap(int selectedPosition){
		if(map.get(selectedPosition) != null && map.get(selectedPosition)){
			map.put(selectedPosition, false);
		}else{
			map.put(selectedPosition, true);
		}
	}
	public void reset(){
		map.clear();
		notifyDataSetChanged();
	}
	public void setData(List<String> list)
	{
		this.list=list;
	}
	public void setFlag(boolean flag)
	{
		this.flag = flag;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * API 16 is targeted because View.setBackground needs it.
	 */
	@TargetApi(16)
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if(convertView==null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_label_publish,null);
			mHolder = new ViewHolder();
			initView(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		else
		{
			mHolder=(ViewHolder)convertView.getTag();
		}
		mHolder.labelName.setText(list.get(position));
		if(map.get(position) != null && map.get(position)){
			mHolder.labelName.setTextColor(context.getResources().getColor(R.color.blue));
			mHolder.labelName.setBackground(context.getResources().getDrawable(R.drawable.label_btn_press));
		}else{
			mHolder.labelName.setTextColor(context.getResources().getColor(R.color.gray_txt));
			mHolder.labelName.setBackground(context.getResources().getDrawable(R.drawable.label_btn_normal));
		}
		return convertView;
	}

	public final class ViewHolder
	{
		public TextView labelName;
		
	}
	private void initView(ViewHolder mHolder,View convertView) {
		mHolder.labelName=(TextView) convertView.findViewById(R.id.labelNameBtn);
	}

}
