/*
 * Binds a list of Circle posts to list rows, each showing the author's avatar and name, the text,
 * the time, praise and comment counts, a picture grid and four tap areas. getView reuses rows
 * through ViewHolder, sizes the grid by picture count and attaches the listeners: picture taps
 * open an image pager, comment taps open a detail screen chosen by the isMember and id given to
 * setData, share opens OnekeyShare, praise is forwarded to the handler given at construction, and
 * the more button opens an owner-only delete dialog. Deletion calls the server and, on success,
 * removes the post from the shared list and redraws. Comment taps stay inert until setData has
 * supplied a membership value.
 */
package com.welleno.community.adapter;

import android.app.AlertDialog;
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
import com.welleno.community.activity.CircleNoteDetailActivity;
import com.welleno.community.activity.SquareCircleDetailActivity;
import com.welleno.community.constant.Constants;
import com.welleno.community.fragment.circle.CircleNoteFragment;
import com.welleno.community.pojo.Circle;
import com.welleno.community.pojo.Share;
import com.welleno.community.pojo.User;
import com.welleno.custom.CircleImageView;
import com.welleno.custom.NoScrollGridView;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.ImageLoaderUtils;
import com.welleno.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

import uk.co.senab.photoview.ImagePagerActivity;

/**
 * 社区Adapter
 * 
 */
public class CircleNoteAdapter extends BaseAdapter {

	private Context context;
	private List<Circle> list;
	private boolean flag = false;
	/**
	 * Width in pixels that the picture grid is scaled from when a post has one or four pictures.
	 */
	private int vmWidth;
	/**
	 * Null until setData supplies it; it chooses which detail screen a comment tap opens.
	 */
	private Boolean isMember;
	/**
	 * Sent as the "id" extra when a non-member taps a comment.
	 */
	private int id;
	/**
	 * Holds the most recently shown owner dialog; its delete and cancel listeners dismiss through
	 * this field.
	 */
	private Dialog dlg;
	private User user;
    /**
     * Receives a MSG_PRAISE message on every praise tap.
     */
    private Handler handler;
	/**
	 * The user supplied here decides ownership on every row; it is null when nobody is logged in,
	 * and then no row is the user's own.
	 */
	public CircleNoteAdapter(Context context, List<Circle> list,
			int vmWidth,Handler handler,User user) {
		this.context = context;
		this.list = list;
		this.vmWidth = vmWidth;
		this.handler=handler;
		this.user=user;
	}

	/**
	 * Only replaces the references; the caller must call notifyDataSetChanged for rows to be
	 * redrawn.
	 */
	public void setData(List<Circle> list,Boolean isMember,int id) {
		this.list = list;
		this.isMember=isMember;
		this.id=id;
	}
	
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	@Override
	public int getCount() {
		// The list must be non-null, since its size is read directly.
		return list.size();
	}

	@Override
	public Share getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 6L;
	}

	@Override
	public View getView( final int position, View convertView,
			ViewGroup arg2) {
		// Rows read posts from the list by position, not through getItem, which returns null.
		final Circle circle = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_share, null);
			holder = new ViewHolder();
			initView(holder, convertView);
			// The grid is disabled once per inflated row; a picture tap is handled by the cell's own
			// click listener (PhotoAdapter), which opens the viewer.
			holder.picgv.setClickable(false);
			holder.picgv.setPressed(false);
			holder.picgv.setEnabled(false);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		List<String> Urls = StringUtils.strToList(circle.getPic());
		// No pictures hides the grid; the visibility is set on both branches so a reused row never
		// keeps its old state.
		if (Urls.size() == 0) {
			holder.picgv.setVisibility(View.GONE);
		} else
			holder.picgv.setVisibility(View.VISIBLE);

		// One picture gets a single column and four get two columns (a 2x2 block); any other count
		// uses three columns.
		if (Urls.size() == 1) {
			holder.picgv.setNumColumns(1);
		} else if (Urls.size() == 4) {
			holder.picgv.setNumColumns(2);
		} else {
			holder.picgv.setNumColumns(3);
		}
		// Multiplication runs before integer division, so with vmWidth 1080 both the four-picture
		// case (1080*2/3) and the one-picture case (1080*4/6) give a 720-pixel grid; any other
		// count fills the parent width.
		if (Urls.size() == 4) {
			LayoutParams params = new LayoutParams(vmWidth * 2 / 3,
					LayoutParams.WRAP_CONTENT);
			holder.picgv.setLayoutParams(params);
		} else if (Urls.size() == 1) {
			LayoutParams params = new LayoutParams(vmWidth * 4 / 6,
					LayoutParams.WRAP_CONTENT);
			holder.picgv.setLayoutParams(params);
		} else {
			LayoutParams params = new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			holder.picgv.setLayoutParams(params);
		}
		// Raw picture names without the server prefix; a blank pic string leaves this list empty.
		ArrayList<String> mUrls = new ArrayList<String>();
		if (StringUtils.isNotBlank(circle.getPic())) {
			String[] pics = circle.getPic().split(",");
			for (int i = 0; i < pics.length; i++) {
				mUrls.add(pics[i]);
			}
		}
		// Both branches set visibility so a reused row matches the current post; INVISIBLE keeps
		// the button's space in the layout.
		if(user == null || !circle.getUserId().equals(user.getId())){
			holder.more_choose_class.setVisibility(View.INVISIBLE);
		}
		else{
			holder.more_choose_class.setVisibility(View.VISIBLE);
		}
		// A new PhotoAdapter is created on every bind, so the grid always shows the current post's
		// pictures.
		PhotoAdapter photoAdapter = new PhotoAdapter(context, mUrls);
		holder.picgv.setAdapter(photoAdapter);
		holder.picgv
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(
							AdapterView<?> arg0, View v,
							int i, long arg3) {
						// Builds full image addresses with the server prefix and the
						// "@640w_75Q.jpg" suffix, then opens the pager at the tapped index i.
						if (StringUtils.isNotBlank(circle.getPic())) {
							ArrayList<String> urls = new ArrayList<String>();
							if (StringUtils.isNotBlank(circle.getPic())) {
								String[] pics = circle.getPic()
										.split(",");
								for (int j = 0; j < pics.length; j++) {
									urls.add(Constants.ServerURL.IMG_ACCESS_URL+pics[j]+"@640w_75Q.jpg");
								}
							}
							Intent intent = new Intent(context,
									ImagePagerActivity.class);
							intent.putExtra("image_urls", urls);
							intent.putExtra("image_index", i);
							context.startActivity(intent);
						}
					}
				});
		holder.commendre.setOnClickListener(new OnClickListener() {

			// 评论点击
			@Override
			public void onClick(View arg0) {
				// When the adapter is not used for a member list, every comment tap opens the
				// circle detail using the adapter-wide id from setData, not the post's own id.
				// isMember is null until the screen's membership answer arrives; until then a tap
				// does nothing.
				if (isMember == null) return;
				if(!isMember){
			    	Intent i=new Intent(context,SquareCircleDetailActivity.class);
					i.putExtra("id", id);
					context.startActivity(i);
				}
				else
				{
			    	Intent i=new Intent(context,CircleNoteDetailActivity.class);
					// The post is read from the list at tap time using the position captured when
					// the row was bound.
					i.putExtra("id", list.get(position).getId());
					context.startActivity(i);
				}
			}
		});	
		holder.transferSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				  // The SDK is initialised on every tap, before the share panel is built.
				  ShareSDK.initSDK(context);
			        OnekeyShare oks = new OnekeyShare();
			        //关闭sso授权
			        oks.disableSSOWhenAuthorize(); 

			        // title标题
			        oks.setTitle("示例家园");
			        // titleUrl是标题的网络链接
			        oks.setTitleUrl("http://download.example/app");
			        // text是分享文本
			        oks.setText("一键开门，值得拥有！");
			        // 分享第一张网络图片
			        if (StringUtils.isNotBlank(circle.getPic())) {
			        // Only the first picture is shared, with the server prefix and no size suffix;
			        // title, text and links are the same for every post.
			        String[] pics = circle.getPic().split(",");
			        if (pics.length > 0)
			        oks.setImageUrl(Constants.ServerURL.IMG_ACCESS_URL+pics[0]);
			        }
			        // comment是我对这条分享的评论
			        oks.setComment("评论文本");
			        // site是分享此内容的网站名称
			        oks.setSite("示例家园");
			        // siteUrl是分享此内容的网站地址
			        oks.setSiteUrl("http://download.example/app");
			        
			        // 启动分享GUI
			        oks.show(context);		
			}
		});
		
		// The avatar address asks the server for a 300x300 crop; the same launcher icon is passed
		// for all three fallback images.
		String imageUrl = Constants.ServerURL.IMG_ACCESS_URL+circle.getUserPic()+"@300w_300h_1e_1c_75Q.jpg";
		ImageLoaderUtils.initImage(context, imageUrl, holder.mHeaderIv, R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher);
		// Concatenating with an empty string makes the count a String, so setText shows it as text
		// and never treats a number as a resource id.
		holder.praisetv.setText( ""+circle.getPraiseCount());
		holder.commenttv.setText( ""+circle.getCommentCount());
		holder.contenttv.setText( circle.getDescript());
		holder.time.setText(circle.getTimeStr());
		holder.name.setText(circle.getUserName());
		// Both branches set the icon and the text colour, so a reused row never shows a previous
		// post's praise state.
		if(circle.getHasPraise()){
			holder.praiseImg.setImageResource(R.drawable.detial_zan_icon2_06);
			holder.praisetv.setTextColor(context.getResources().getColor(R.color.blue));
		}
		else{
			holder.praiseImg.setImageResource(R.drawable.detial_zan_icon_06);
			holder.praisetv.setTextColor(context.getResources().getColor(R.color.cloud_gray_txt));
		}
		// 设置 控件事件
		holder.praisere.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The praise request is handed to the owning screen's handler as MSG_PRAISE, with the
				// post in obj and its row index in arg1, so the screen can update the counts.
				Message message = new Message();
        		message.what=CircleNoteFragment.MSG_PRAISE;
        		message.obj = circle;
        		message.arg1=position;
        		handler.sendMessage(message);
			}
		});
		holder.more_choose_class.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// Passes the post captured at bind time.
				showWindow(circle,position);
			}
			
		});
		return convertView;
	}
	
	/**
	 * Checks ownership again before showing anything; a non-owner only gets a toast. The dialog
	 * uses the classdialog layout with its solve entry hidden, leaving delete and cancel.
	 */
	private void showWindow(Circle circle,int position){
		if(!user.getId().equals(circle.getUserId())){
			Toast.makeText(context, "您没权限操作该动态", Toast.LENGTH_SHORT).show();
		}
		else{
						// 创建弹出窗口
							AlertDialog.Builder builder = new AlertDialog.Builder(context);
							builder.setTitle("");
							// 把选择栏布局搞进来
							View view = LayoutInflater.from(context).inflate(R.layout.classdialog,
									null);
							builder.setView(view);
							dlg = builder.create();// 创建
							dlg.show();
							LinearLayout dialog_solve = (LinearLayout) view.findViewById(R.id.dialog_solve);
							dialog_solve.setVisibility(View.GONE);
							LinearLayout dialog_delete = (LinearLayout) view.findViewById(R.id.dialog_delete);
							LinearLayout dialog_cancle = (LinearLayout) view.findViewById(R.id.dialog_cancle);
							dialog_delete.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									// Closes the dialog first, then sends the request, so the
									// dialog is gone while the request is running.
									dlg.dismiss();
									deleteNote(circle);
								}
							});
							dialog_cancle.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									dlg.dismiss();
								}
							});
						
					}
		}
	
	/**
	 * The post is removed from the shared list by identity after the server confirms, so a list
	 * changed before the response arrives loses no other post. userId and token are sent only
	 * when a user is set.
	 */
	private void deleteNote(final Circle note){
		RequestParams params = new RequestParams();	
		params.put("id",note.getId());
		if(user != null)
		{
		  params.put("userId", user.getId());
		  params.put("token",user.getToken());
		}
		ManGoHttpClient.post(Constants.ServerURL.deletecircle, params,
				new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The loopj response is parsed again with fastjson to read the "success" flag and
				// the "info" message.
				com.alibaba.fastjson.JSONObject result=com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				//判断是否删除成功
				if(!result.getBoolean("success")){
					// When the server refuses, its own "info" text is shown.
					Toast.makeText(context, result.getString("info"), Toast.LENGTH_SHORT).show();
				}
				else
				{
				   Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
				   list.remove(note);
				   // Passes the same list, isMember and id back in, so only the redraw that
				   // follows changes what is shown.
				   setData(list,isMember,id);
				   notifyDataSetChanged();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				// This overload runs when the failure body arrives as plain text; that text is
				// added to the toast.
				Toast.makeText(context, "删除帮帮忙失败,"+responseString, Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				// This overload runs when the failure body is JSON or empty; the toast asks the
				// user to check the network.
				Toast.makeText(context, "删除帮帮忙失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});  
	}

	/**
	 * Runs once per inflated row, so the findViewById lookups are not repeated when a row is
	 * reused.
	 */
	private void initView(ViewHolder holder, View convertView) {
		holder.mHeaderIv = (CircleImageView) convertView
				.findViewById(R.id.headImg);
		holder.picgv = (NoScrollGridView) convertView.findViewById(R.id.picgv);
		holder.contenttv = (TextView) convertView.findViewById(R.id.contenttv);
		holder.commenttv = (TextView) convertView.findViewById(R.id.commenttv);
		holder.praisere = (RelativeLayout) convertView
				.findViewById(R.id.praisere);
		holder.commendre = (RelativeLayout) convertView
				.findViewById(R.id.commendre);
		holder.transferSend = (RelativeLayout) convertView
				.findViewById(R.id.transferSend);
		holder.time = (TextView) convertView.findViewById(R.id.time);
		holder.name = (TextView) convertView.findViewById(R.id.name);
		holder.praisetv = (TextView) convertView.findViewById(R.id.praisetv);
		holder.praiseImg = (ImageView) convertView.findViewById(R.id.praiseImg);
		holder.more_choose_class=(RelativeLayout)convertView.findViewById(R.id.more_choose_class);
	}

	/**
	 * Stored as the row's tag so a reused row keeps its view references.
	 */
	public final class ViewHolder {
		public CircleImageView mHeaderIv;
		public NoScrollGridView picgv;
		public TextView name, contenttv, time, commenttv, praisetv;
		public RelativeLayout praisere, commendre, transferSend,more_choose_class;
		public ImageView praiseImg;
	}
}
