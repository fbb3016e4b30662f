/*
 * Binds a feed of shares to item_share rows. getView fills in the author, text, time and counts,
 * sizes an image grid by picture count, and attaches per-row click handlers. Image taps open a
 * pager, the comment area opens the share's detail screen, the share button opens the one-key
 * share panel, and praise taps go to the owning screen's Handler as message what=1. Deleting
 * passes through showWindow, which checks ownership and shows a confirm dialog, then deleteShare,
 * which posts to the server and on success drops the share from the held list and redraws.
 */
package com.welleno.community.adapter;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.community.R;
import com.welleno.community.activity.ShareDetailActivity;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Share;
import com.welleno.community.pojo.User;
import com.welleno.custom.CircleImageView;
import com.welleno.custom.NoScrollGridView;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.ImageLoaderUtils;
import com.welleno.util.ShowEmojiTextView;
import com.welleno.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import uk.co.senab.photoview.ImagePagerActivity;

/**
 * 分享: adapter for the share feed. Each row has the author, text, an image grid, praise and
 * comment counts, and share and delete actions.
 */
public class ShareAdapter extends BaseAdapter{
	private Context context;
	private List<Share> list;
	private int vmWidth;//屏幕宽度，用于计算九宫格宽度
	private boolean flag = false;
	/**
	 * Receives praise taps: the Share arrives in obj and its row in arg1, and this adapter never
	 * changes praise state itself.
	 */
	private Handler handler;
	/**
	 * The current user, compared by id with each share's author to decide whether the delete
	 * control shows; its userId and token are also sent with a delete.
	 */
	private User user;
	/**
	 * The latest delete dialog, kept in a field so that both dialog buttons' listeners can dismiss
	 * it.
	 */
	private Dialog dlg;

	public ShareAdapter(Context context, List<Share> list, int vmWidth, Handler handler, User user) {
		super();
		this.context = context;
		this.list = list;
		this.vmWidth = vmWidth;
		this.handler = handler;
		this.user = user;
	}
	
	/**
	 * Only replaces the reference and doesn't redraw, so callers must call notifyDataSetChanged
	 * afterwards, as deleteShare does.
	 */
	public void setData(List<Share> list) {
		this.list = list;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Share getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 6;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		ViewHolder holder=null;	
		final Share share=list.get(position);
		// The grid is made unclickable, unpressed and disabled only when a row is first inflated;
		// recycled rows keep that state.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_share, null);
			holder = new ViewHolder();
            initView(holder, convertView);
            //禁止点击
            holder.picgv.setClickable(false);
            holder.picgv.setPressed(false);
            holder.picgv.setEnabled(false);
            convertView.setTag(holder);
        }else{
        	holder = (ViewHolder)convertView.getTag();
        }
		// pic holds comma-separated image keys, and their count drives the grid's visibility,
		// columns and width below.
		List<String> Urls = StringUtils.strToList(share.getPic());//图片url列表
		if (Urls.size() == 0) {
			holder.picgv.setVisibility(View.GONE);
		}else {
			holder.picgv.setVisibility(View.VISIBLE);
		}
		// One picture gets one column and four get a 2×2 grid; every other count, zero included,
		// gets three columns.
		if (Urls.size() == 1) {
            holder.picgv.setNumColumns(1);
        }else if (Urls.size() == 4) {
            holder.picgv.setNumColumns(2);
        }else {
            holder.picgv.setNumColumns(3);
        }
		// Width follows the same counts. With a vmWidth of 1080, four pictures get 1080*2/3 = 720
		// and one picture gets 1080*4/6 = 720, while any other count fills the parent.
		if (Urls.size() == 4) {
			LayoutParams params = new LayoutParams(vmWidth * 2/3, LayoutParams.WRAP_CONTENT);
			holder.picgv.setLayoutParams(params);
		}else if (Urls.size() == 1) {
			LayoutParams params = new LayoutParams(vmWidth * 4/6, LayoutParams.WRAP_CONTENT);
			holder.picgv.setLayoutParams(params);
		}else {
			LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			holder.picgv.setLayoutParams(params);
		}
		// Raw keys for the thumbnails; the click handler builds its own list that puts the image
		// host before each key and a fixed suffix after it.
		ArrayList<String> mUrls = new ArrayList<String>();
		if (StringUtils.isNotBlank(share.getPic())) {
			String[] pics = share.getPic().split(",");
			for (int j = 0; j < pics.length; j++) {
				mUrls.add(pics[j]);
			}
		}
		// A new PhotoAdapter and new listeners are attached on every bind, so a recycled row never
		// keeps the previous share's images or click targets.
		PhotoAdapter photoAdapter = new PhotoAdapter(context, mUrls);
		holder.picgv.setAdapter(photoAdapter);
		holder.picgv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int i, long arg3) {//gridView item点击监听
				// i is the tapped thumbnail's index and travels as image_index along with the full
				// URL list; share is the one captured at bind time.
				if (StringUtils.isNotBlank(share.getPic())) {
					//把原图路径保存至集合
					ArrayList<String> urls = new ArrayList<String>();
					if (StringUtils.isNotBlank(share.getPic())) {
						String[] pics = share.getPic().split(",");
						for (int j = 0; j < pics.length; j++) {
							urls.add(Constants.ServerURL.IMG_ACCESS_URL + pics[j]+"@640w_75Q.jpg");
						}
					}
					Intent intent = new Intent(context,ImagePagerActivity.class);
					intent.putExtra("image_urls", urls);
					intent.putExtra("image_index", i);
					context.startActivity(intent);
				}
			}
		});
		//跳转至分享详情
		holder.commendre.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The id is read through list.get(position) at click time, not from the captured
				// share, so it follows whatever the list holds at that index when tapped.
				Intent i = new Intent(context, ShareDetailActivity.class);
				i.putExtra("id", list.get(position).getId());
				context.startActivity(i);
			}
		});
		holder.transferSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The SDK is initialised on each tap before the panel is built; title, text and
				// links are fixed, and only the image depends on this share.
				ShareSDK.initSDK(context);
				OnekeyShare oks = new OnekeyShare();
				//关闭sso授权
				oks.disableSSOWhenAuthorize();
				// 标题
				oks.setTitle("示例社区");
				// 标题链接
				oks.setTitleUrl("http://app.example/share");
				// 分享文本
				oks.setText("一键开门，值得拥有！");
				// A share without pictures (a null or blank pic) is shared without an image.
				String[] pics = StringUtils.isNotBlank(share.getPic()) ? share.getPic().split(",") : new String[0];
				// Only the first picture key is sent as the share image.
				if (pics.length > 0) {
					// 图片地址
					oks.setImageUrl(Constants.ServerURL.IMG_ACCESS_URL + pics[0]);
				}
				// 评论
				oks.setComment("评论文本");
				// 站点名称
				oks.setSite("示例社区");
				// 站点地址
				oks.setSiteUrl("http://app.example/share");
				// 启动分享GUI
				oks.show(context);
			}
		});
		//头像
		String imageUrl = Constants.ServerURL.IMG_ACCESS_URL + share.getUserPic()+"@300w_300h_1e_1c_75Q.jpg";
		// The avatar URL adds a fixed suffix to the user's picture key, and the launcher icon is
		// passed for all three drawable arguments.
		ImageLoaderUtils.initImage(context, imageUrl, holder.mHeaderIv , R.drawable.ic_launcher, R.drawable.ic_launcher,R.drawable.ic_launcher);
		holder.praisetv.setText(share.getPraiseCount()+"");
		holder.commenttv.setText(share.getCommentCount()+"");
		holder.contenttv.setContent(share.getContent());//内容
		holder.time.setText(share.getTimeStr());
		holder.name.setText(share.getUserName());
		//赞
		if (share.getHasPraise()) {
			holder.praiseImg.setImageResource(R.drawable.detial_zan_icon2_06);
			holder.praisetv.setTextColor(context.getResources().getColor(R.color.blue));
		}else {
			holder.praiseImg.setImageResource(R.drawable.detial_zan_icon_06);
			holder.praisetv.setTextColor(context.getResources().getColor(R.color.cloud_gray_txt));
		}
		holder.praisere.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only what=1 with the share and its position is sent; the Handler's owner decides
				// what praising does and must refresh the row itself.
				Message message = new Message();
				message.what = 1;
				message.obj = share;
				message.arg1 = position;
				handler.sendMessage(message);				
			}
		});
		//自己发的动态才能删除
		if (!share.getUserId().equals(user.getId())) {
			holder.more_choose_class.setVisibility(View.INVISIBLE);
		}else {
			holder.more_choose_class.setVisibility(View.VISIBLE);
		}
		//删除
		holder.more_choose_class.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showWindow(share, position);
			}
		});
		return convertView;
	}
	/**
	 * Every holder field is looked up once per inflated row. dialogSolveLinout comes from the row
	 * layout and is separate from the dialog_solve found in the dialog.
	 */
	private void initView(ViewHolder holder,View convertView) {
		holder.mHeaderIv = (CircleImageView) convertView.findViewById(R.id.headImg);
		holder.picgv = (NoScrollGridView) convertView.findViewById(R.id.picgv);
		holder.contenttv = (ShowEmojiTextView) convertView.findViewById(R.id.contenttv);
		holder.commenttv = (TextView) convertView.findViewById(R.id.commenttv);
		holder.praisere = (RelativeLayout) convertView.findViewById(R.id.praisere);
		holder.commendre = (RelativeLayout) convertView.findViewById(R.id.commendre);
		//分享按钮
		holder.transferSend = (RelativeLayout)convertView.findViewById(R.id.transferSend);

		holder.time = (TextView) convertView.findViewById(R.id.time);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.praisetv = (TextView) convertView.findViewById(R.id.praisetv);
		holder.praiseImg = (ImageView) convertView.findViewById(R.id.praiseImg);
		holder.more_choose_class = (RelativeLayout) convertView.findViewById(R.id.more_choose_class);
		holder.dialogSolveLinout = (LinearLayout) convertView.findViewById(R.id.dialog_solve);
	}
	public final class ViewHolder{
		public CircleImageView mHeaderIv;// 头像
		public ShowEmojiTextView contenttv;// 内容
		public TextView time;// 时间
		public TextView name;// 姓名
		public TextView commenttv;// 评论数
		public TextView praisetv;// 点赞数
		public NoScrollGridView picgv;// 九宫格图片
		public RelativeLayout praisere;
		public RelativeLayout commendre;
		public RelativeLayout transferSend;
		public ImageView praiseImg;// 点赞
		public RelativeLayout more_choose_class;//显示弹窗
		public LinearLayout dialogSolveLinout;//处理对话框
	}
	private void showWindow(final Share share, final int position) {
		// A tap on another user's share ends here with a toast, before any dialog is built.
		if (!user.getId().equals(share.getUserId())) {
    		Toast.makeText(context, "您没权限操作该动态", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	//显示对话框
		Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("");
		View view = LayoutInflater.from(context).inflate(R.layout.classdialog, null);
		builder.setView(view);
		dlg = builder.create();
		dlg.show();
		//处理
		LinearLayout dialog_solve = (LinearLayout) view.findViewById(R.id.dialog_solve);
		// The classdialog layout's handle section is hidden, which leaves only delete and cancel.
		dialog_solve.setVisibility(View.GONE);
		//删除
		LinearLayout dialog_delete = (LinearLayout) view.findViewById(R.id.dialog_delete);
		//取消
		LinearLayout dialog_cancle = (LinearLayout) view.findViewById(R.id.dialog_cancle);
		//删除对话框
		dialog_delete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog closes before the request starts, and the outcome is reported only
				// through deleteShare's toasts.
				dlg.dismiss();
				deleteShare(share);
			}
		});
		//取消
		dialog_cancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.dismiss();
			}
		});
    	
	}
	/**
	 * Sends id, plus userId and token when a user is set, to the delete endpoint. The reply is
	 * re-parsed with fastjson to read success; when success is false, the server's info text is
	 * shown and the list stays untouched.
	 */
	private void deleteShare(final Share share) {
		RequestParams params = new RequestParams();
		params.put("id", share.getId()); 
		if(user != null){
			params.put("userId", user.getId());
			params.put("token", user.getToken());
		}
		ManGoHttpClient.post(Constants.ServerURL.deleteshare, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!result.getBoolean("success")) {
					Toast.makeText(context, result.getString("info"), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
					// The deleted share itself is removed, wherever the list holds it now.
					list.remove(share);
					// setData only stores the same reference again; notifyDataSetChanged on the
					// next line is what redraws the rows.
					setData(list);
					notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,String responseString, Throwable throwable) {
				// One failure overload carries a text body, appended to the toast; the other
				// carries a JSON body and shows fixed text.
				Toast.makeText(context, "删除分享失败," + responseString, Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(context, "删除分享失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	
}
