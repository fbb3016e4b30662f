/*
 * Binds a list of Equipment objects to item_area rows, one name per row, reusing recycled rows
 * through a ViewHolder kept in each row's tag.
 */
package com.welleno.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.community.R;
import com.welleno.community.pojo.Equipment;

import java.util.List;

/**
 * 梯口机列表Adapter: one row per door station, showing its name; the screen calls the tapped one's
 * SIP account.
 */
public class TiKouJiAdapter extends BaseAdapter {

	private Context context;
	private List<Equipment> list;

	public TiKouJiAdapter(Context context, List<Equipment> list) {
		this.context = context;
		// Held by reference and not copied; a null list makes getCount throw.
		this.list = list;
	}

	/**
	 * Only swaps the reference; callers call notifyDataSetChanged themselves.
	 */
	public void setData(List<Equipment> list) {
		// Refreshing needs both this call and notifyDataSetChanged, in that order.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so a tap handler should read the device through getItem(position).
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_area, null);
			holder = new ViewHolder();
			holder.areaNameAndState = (TextView) convertView.findViewById(R.id.areaNameAndState);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the name is shown; a null name leaves the row empty.
		holder.areaNameAndState.setText(list.get(position).getName());
		return convertView;
	}

	public final class ViewHolder {
		public TextView areaNameAndState;
	}
}
