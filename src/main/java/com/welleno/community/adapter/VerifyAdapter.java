package com.welleno.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.UserRoomItem;

import java.util.List;

/**
 * 我的房产Adapter: one row per house of the user, "estate building door" and its verification
 * state (0 审核中, 1 已认证, 2 认证失败).
 */
public class VerifyAdapter extends BaseAdapter {

	/**
	 * The list is held as passed, not copied; getCount reads it on every call, so it must never be
	 * null.
	 */
	private Context context;
	private List<UserRoomItem> list;

	public VerifyAdapter(Context context, List<UserRoomItem> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only swaps the reference; callers call notifyDataSetChanged themselves.
	 */
	public void setData(List<UserRoomItem> list) {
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
		// The position stands in for the id, so an id means nothing once setData swaps the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UserRoomItem item = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			// With no parent passed, the layout params of the row's root are not taken from the
			// list.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_verify, null);
			holder = new ViewHolder();
			holder.areaNameAndState = (TextView) convertView.findViewById(R.id.areaNameAndState);
			holder.state = (TextView) convertView.findViewById(R.id.state);
			// The holder rides on the recycled row, so reuse skips findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Same wording as the house line of PersonalSettingActivity.
		holder.areaNameAndState.setText(item.getAreaName() + " " + item.getBuildingName() + " " + item.getDoorNum());
		// A house just submitted (built locally, state 0) shows as under review.
		if (item.getState() == Constants.HOUSE_STATE.VERIFIED) {
			holder.state.setText("已认证");
			holder.state.setTextColor(0xff46adfa);
		} else if (item.getState() == Constants.HOUSE_STATE.FALURE) {
			holder.state.setText("认证失败");
			holder.state.setTextColor(0xffff0000);
		} else {
			// Any state other than verified or failed lands here, unknown values included.
			holder.state.setText("审核中");
			holder.state.setTextColor(0xff999999);
		}
		return convertView;
	}

	public final class ViewHolder {
		public TextView areaNameAndState;
		public TextView state;
	}
}
