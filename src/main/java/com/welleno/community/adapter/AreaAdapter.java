/*
 * Binds a list of Area objects to item_area rows, one name per row, with each row's position used
 * as its item id. Rows handed back for reuse keep a ViewHolder in their tag, so findViewById runs
 * only when a row is first inflated.
 */
package com.welleno.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.community.R;
import com.welleno.community.pojo.Area;

import java.util.List;

/**
 * 小区列表Adapter: one row per area (estate) of a city, showing its name.
 */
public class AreaAdapter extends BaseAdapter {

	private Context context;
	private List<Area> list;

	public AreaAdapter(Context context, List<Area> list) {
		this.context = context;
		// The list is held by reference; a null list makes getCount throw.
		this.list = list;
	}

	/**
	 * Only swaps the reference; callers call notifyDataSetChanged themselves.
	 */
	public void setData(List<Area> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// Must match what the list currently holds; after the list changes, notifyDataSetChanged
		// has to be called before the next layout.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflating with a null parent means any layout params on the root of item_area are
			// dropped.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_area, null);
			holder = new ViewHolder();
			holder.areaNameAndState = (TextView) convertView.findViewById(R.id.areaNameAndState);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries the holder set when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
		}
		holder.areaNameAndState.setText(list.get(position).getName());
		return convertView;
	}

	public final class ViewHolder {
		public TextView areaNameAndState;
	}
}
