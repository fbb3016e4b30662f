/*
 * Binds a list of Message objects to item_notice rows: title, content, time and an unread dot.
 * Each bind reads isRead again, so updating a message in the list and notifying the adapter
 * changes the dot. Recycled rows reuse their ViewHolder.
 */
package com.welleno.community.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleno.community.R;
import com.welleno.community.pojo.Message;

import java.util.List;

/**
 * 消息Adapter: one row per notice, with its title, text, time and an unread dot while isRead is 0.
 * NoticeFragment marks a tapped notice read and redraws, which hides the dot.
 */
public class NoticeAdapter extends BaseAdapter {

	private Context context;
	private List<Message> list;

	public NoticeAdapter(Context context, List<Message> list) {
		this.context = context;
		// Held by reference; changes made to this list by the caller show up on the next
		// notifyDataSetChanged.
		this.list = list;
	}

	/**
	 * Only swaps the reference; callers call notifyDataSetChanged themselves.
	 */
	public void setData(List<Message> list) {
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
		// Ids are positions, so they shift when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message msg = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_notice, null);
			holder = new ViewHolder();
			holder.noRead = (ImageView) convertView.findViewById(R.id.noRead);
			holder.TitleTv = (TextView) convertView.findViewById(R.id.TitleTv);
			holder.ContentTv = (TextView) convertView.findViewById(R.id.ContentTv);
			holder.TimeTv = (TextView) convertView.findViewById(R.id.TimeTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// INVISIBLE rather than GONE keeps the dot's space, so read and unread rows line up the
		// same way.
		holder.noRead.setVisibility(msg.getIsRead() == 0 ? View.VISIBLE : View.INVISIBLE);
		holder.TitleTv.setText(msg.getTitle());
		// The content is shown as plain text, with no HTML conversion.
		holder.ContentTv.setText(msg.getContent());
		holder.TimeTv.setText(msg.getTimeStr());
		return convertView;
	}

	public final class ViewHolder {
		public ImageView noRead;
		public TextView TitleTv;
		public TextView ContentTv;
		public TextView TimeTv;
	}
}
