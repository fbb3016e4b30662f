package com.welleno.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.community.R;
import com.welleno.community.pojo.Building;

import java.util.List;

/**
 * 楼栋列表Adapter: one row per building, showing its name (including the local "管理中心" row that
 * ChooseCallRomActivity puts first).
 */
public class FloorAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Must not be null; getCount and getView do not check it.
	 */
	private List<Building> list;

	/**
	 * type is the chooser's screen type. The choosers build this adapter only for type 0, the
	 * building list, so every row is drawn the same way and type is not kept.
	 */
	public FloorAdapter(Context context, List<Building> list, int type) {
		this.context = context;
		// type is ignored, so all rows share one layout.
		this.list = list;
	}

	/**
	 * Only swaps the reference; callers call notifyDataSetChanged themselves.
	 */
	public void setData(List<Building> list) {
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
		// The id is the position; the local "管理中心" row has no server id of its own.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Reuses the area row layout and its areaNameAndState text view.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_area, null);
			holder = new ViewHolder();
			holder.areaNameAndState = (TextView) convertView.findViewById(R.id.areaNameAndState);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, so a recycled row does not keep an old building name.
		holder.areaNameAndState.setText(list.get(position).getName());
		return convertView;
	}

	public final class ViewHolder {
		public TextView areaNameAndState;
	}
}
