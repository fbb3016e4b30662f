package com.welleno.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.community.R;
import com.welleno.community.pojo.Room;

import java.util.List;

/**
 * 房间列表Adapter: one grid cell per room of a floor, labelled "<doorNum>室".
 */
public class RoomAdapter extends BaseAdapter {

	private Context context;
	private List<Room> list;

	/**
	 * isCall is the caller's list kind. Both callers pass false, so every room is drawn alike and
	 * isCall is not kept.
	 */
	public RoomAdapter(Context context, List<Room> list, boolean isCall) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only swaps the reference; callers call notifyDataSetChanged themselves.
	 */
	public void setData(List<Room> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// list must not be null; neither the constructor nor setData checks it.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the cell position, not a room id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Room room = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_room, null);
			holder = new ViewHolder();
			holder.roomName = (TextView) convertView.findViewById(R.id.roomName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The label is the door number followed by "室"; for example, doorNum 101 shows as "101室".
		holder.roomName.setText(room.getDoorNum() + "室");
		return convertView;
	}

	public final class ViewHolder {
		public TextView roomName;
	}
}
