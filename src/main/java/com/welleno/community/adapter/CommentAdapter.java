/*
 * Binds a post's comments to item_comment rows: avatar URL, writer name with optional reply
 * target, time, and emoji-aware text. The login user is read once, when the field is initialised,
 * and decides which rows show the delete button. A confirmed delete calls delComment. On a
 * successful reply, delComment removes the comment from the list it shares with the caller and
 * lowers the number shown in commenttv.
 */
package com.welleno.community.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.Comment;
import com.welleno.community.pojo.User;
import com.welleno.custom.CircleImageView;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.ImageLoaderUtils;
import com.welleno.util.ShowEmojiTextView;
import com.welleno.util.StringUtils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 评论列表Adapter: one row per comment of a post, with the writer's avatar, name (and whom it
 * replies to), time and text. The logged-in user's own comments get a delete button, which removes
 * the comment on the server and lowers the count shown in commenttv, the detail header's comment
 * counter.
 */
public class CommentAdapter extends BaseAdapter {

	private Context context;
	private List<Comment> list;
	/**
	 * Expected to hold only the comment count as plain digits, since delComment decrements it as
	 * text.
	 */
	private TextView commenttv;
	/** The logged-in user, who may delete their own comments. */
	private final User user = MyApp.getInstance().readLoginUser();

	public CommentAdapter(Context context, List<Comment> list, TextView commenttv) {
		this.context = context;
		// Held by reference, so the removal in delComment also changes the caller's list.
		this.list = list;
		this.commenttv = commenttv;
	}

	/**
	 * Only swaps the reference; callers call notifyDataSetChanged themselves.
	 */
	public void setData(List<Comment> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the delete listeners can capture this row's comment.
		final Comment comment = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_comment, null);
			holder = new ViewHolder();
			holder.headImg = (CircleImageView) convertView.findViewById(R.id.headImg);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.contenttv = (ShowEmojiTextView) convertView.findViewById(R.id.contenttv);
			holder.delBtn = (TextView) convertView.findViewById(R.id.delBtn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String imageUrl = Constants.ServerURL.IMG_ACCESS_URL + comment.getUserPic() + Constants.HEAD_PARAM;
		ImageLoaderUtils.initImage(context, imageUrl, holder.headImg, R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher);
		// A null or blank replyName shows only the writer; otherwise writer "A" replying to "B"
		// reads "A 回复 B".
		if (StringUtils.isNotBlank(comment.getReplyName())) {
			holder.name.setText(comment.getUserName() + " 回复 " + comment.getReplyName());
		} else {
			holder.name.setText(comment.getUserName());
		}
		holder.time.setText(comment.getTimeStr());
		holder.contenttv.setContent(comment.getContent());

		// The delete button is a TextView, not a Button, so the row stays clickable for replies.
		if (user != null && comment.getUserId() != null && comment.getUserId().equals(user.getId())) {
			// Shown only when both ids are non-null and equal by equals.
			holder.delBtn.setVisibility(View.VISIBLE);
			holder.delBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new AlertDialog.Builder(context).setTitle("提示").setMessage("确定删除该评论？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Runs only after the user confirms the dialog.
									delComment(comment, user);
								}
							}).setNegativeButton("取消", null).create().show();
				}
			});
		} else {
			// A recycled row keeps its previous visibility and listener, so both are reset here;
			// otherwise someone else's comment could show a delete button for an earlier row.
			holder.delBtn.setVisibility(View.GONE);
			holder.delBtn.setOnClickListener(null);
		}
		return convertView;
	}

	/**
	 * Deletes the comment on the server; on success it leaves the list and the counter drops by
	 * one.
	 */
	private void delComment(final Comment comment, User user) {
		RequestParams params = new RequestParams();
		params.put("id", comment.getId());
		params.put("userId", user.getId());
		params.put("token", user.getToken());
		ManGoHttpClient.post(Constants.ServerURL.delComment, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// Reparses the org.json reply with fastjson to read "success" and "info"; a false
				// success shows the server's info text.
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!result.getBoolean("success")) {
					Toast.makeText(context, result.getString("info"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
					// Removes the comment by equals from the shared list, then redraws.
					list.remove(comment);
					notifyDataSetChanged();
					String count = commenttv.getText().toString().trim();
					// Only a positive whole number is lowered, for example "5" becomes "4"; "0",
					// an empty text or "12条" stay unchanged.
					if (count.matches("\\d+") && Integer.parseInt(count) > 0) {
						commenttv.setText((Integer.parseInt(count) - 1) + "");
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// This overload handles a text error body and shows it in the toast; the JSON
				// overload below shows a network message instead.
				Toast.makeText(context, "删除评论失败," + responseString, Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "删除评论失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	public final class ViewHolder {
		public CircleImageView headImg;
		public TextView name;
		public TextView time;
		public ShowEmojiTextView contenttv;
		public TextView delBtn;
	}
}
