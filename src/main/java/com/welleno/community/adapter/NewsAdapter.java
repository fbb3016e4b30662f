package com.welleno.community.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleno.community.R;
import com.welleno.community.pojo.News;

import java.util.List;

/**
 * 公告Adapter: one row per news item, with its title, the start of its text, its time and an
 * unread dot while isRead is 0.
 */
public class NewsAdapter extends BaseAdapter {

	private Context context;
	private List<News> list;

	public NewsAdapter(Context context, List<News> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Only swaps the reference; callers call notifyDataSetChanged themselves.
	 */
	public void setData(List<News> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// list must not be null; the constructor and setData do not check it.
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
		News news = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_news, null);
			holder = new ViewHolder();
			holder.noRead = (ImageView) convertView.findViewById(R.id.noRead);
			holder.toptv = (TextView) convertView.findViewById(R.id.toptv);
			holder.newtv = (TextView) convertView.findViewById(R.id.newtv);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// INVISIBLE keeps the dot's space, so read and unread rows stay aligned. Setting it on
		// every bind clears a stale dot on recycled rows.
		holder.noRead.setVisibility(news.getIsRead() == 0 ? View.VISIBLE : View.INVISIBLE);
		holder.toptv.setText(news.getTitle());
		// The content is HTML (the detail page renders it); the row shows its plain text.
		holder.newtv.setText(news.getContent() == null ? "" : Html.fromHtml(news.getContent()).toString().trim());
		// Reset on every bind, so recycled rows never show the previous item's time.
		holder.time.setText(news.getTimeStr());
		return convertView;
	}

	public final class ViewHolder {
		public ImageView noRead;
		public TextView toptv;
		public TextView newtv;
		public TextView time;
	}
}
