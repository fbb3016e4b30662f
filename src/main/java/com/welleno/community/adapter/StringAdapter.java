package com.welleno.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.community.R;
import com.welleno.community.pojo.CommonObj;

import java.util.List;

/**
 * 文字列表Adapter: one row per label, for the chooser's floors ("1楼"…, type 1) and family
 * relations (Constants.FAMILY_RELATIVE_LIST(), type 2).
 */
public class StringAdapter extends BaseAdapter {

	private Context context;
	private List<CommonObj> list;

	/**
	 * type is the chooser's screen type (1 floors, 2 relations); both show each label as it is.
	 */
	public StringAdapter(Context context, List<CommonObj> list, int type) {
		this.context = context;
		// type is not stored, so floors and relations use the same row.
		this.list = list;
	}

	@Override
	public int getCount() {
		// There is no setData, so the list set in the constructor is used for the adapter's whole
		// life. It must not be null.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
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
		// Shows the label exactly as given, for example "1楼".
		holder.areaNameAndState.setText(list.get(position).getStr());
		return convertView;
	}

	public final class ViewHolder {
		public TextView areaNameAndState;
	}
}
