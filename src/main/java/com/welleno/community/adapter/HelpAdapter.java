/*
 * Binds a list of help posts to list rows, reusing row views through a ViewHolder kept in each
 * view's tag. Each getView call fills one row from its Help: a picture grid sized by image count,
 * the avatar, counts, text, the category label, the solved state and the praise highlight. It also
 * wires the row's taps. Praise taps go to the caller's Handler and comment taps open the detail
 * screen; picture taps open a pager and the share button opens a share sheet. The owner's menu
 * leads through showWindow to deleteHelp or solveOpeHelp, which post to the server and, on
 * success, change the shared list and refresh the rows.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.community.R;
import com.welleno.community.activity.HelpDetailActivity;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Help;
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

public class HelpAdapter extends BaseAdapter {

	/**
	 * The caller's list is held by reference, so deleteHelp's removals and solveOpeHelp's state
	 * changes are visible to whoever passed it in.
	 */
	private List<Help> list;
	private Context context;
	
	private boolean flag=false;
	/**
	 * Used to size the picture grid for one or four images; it goes straight into layout params,
	 * which Android reads as pixels.
	 */
	private int vmWidth;
	private Handler handler;
	private User user;
	/**
	 * Holds the most recently built manage dialog; its entry listeners dismiss whichever dialog
	 * this field holds when they are tapped.
	 */
	private Dialog dlg;
	/**
	 * The handler receives praise taps as messages with what=1, obj=the Help and arg1=the row
	 * position. The user is compared by id against each post's owner; a null user (nobody logged
	 * in) owns no post.
	 */
	public HelpAdapter(Context context, List<Help> list,int vmWidth, Handler handler, User user) {
		this.context = context;
		this.list = list;
		this.vmWidth = vmWidth;
		this.handler=handler;
		this.user=user;
	}
	
	/**
	 * Only swaps the list reference and does not redraw; deleteHelp and solveOpeHelp call
	 * notifyDataSetChanged right after it.
	 */
	public void setData(List<Help> list) {
		this.list = list;
	}

	public void setFlag(boolean flag) {
		this.flag=flag;
	}
	@Override
	public int getCount() {
		// The row count follows the current list, so a removal in deleteHelp shrinks it at once.
		return list.size();
	}

	@Override
	public Help getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return list.size();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// position and help are final because the click listeners set below read them later, when
		// the row is tapped.
		final Help help = list.get(position);
		ViewHolder holder = null;
		// Child views are looked up only for a freshly inflated row; a recycled row reuses the
		// holder in its tag, so every view below must be set on each call or it keeps the previous
		// post's values.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_help, null);
			holder = new ViewHolder();
			initView(holder,convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Grid shape follows the picture count: 1 picture gives one column at 4/6 of vmWidth, and
		// 4 pictures give a 2x2 grid at 2/3 of vmWidth. Any other count (2, 3, or 5 and more) uses
		// three columns at full width, and 0 hides the grid.
		List<String> Urls = StringUtils.strToList(help.getPic());
		if(Urls.size()==0){
			holder.picgv.setVisibility(View.GONE);
		}else{
			holder.picgv.setVisibility(View.VISIBLE);
		}
		if(Urls.size()==1){
			holder.picgv.setNumColumns(1);
		}else if(Urls.size()==4){
			holder.picgv.setNumColumns(2);
		}else{
			holder.picgv.setNumColumns(3);
		}
		if(Urls.size()==4){
			// Multiplying before dividing keeps precision: with vmWidth 900 both the 2/3 and 4/6
			// widths come to 600, where 900/3*2 order is not needed and 2/3 alone would be 0.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(vmWidth*2/3, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.picgv.setLayoutParams(params);
		}else if(Urls.size()==1){
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(vmWidth*4/6, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.picgv.setLayoutParams(params);
		}else{
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			holder.picgv.setLayoutParams(params);
		}
		// Thumbnail names are split on commas in the same order as the pager URLs built below, so
		// a grid index points at the same picture in both.
		ArrayList<String> mUrls = new ArrayList<>();
		if(StringUtils.isNotBlank(help.getPic())){
			String[] pics = help.getPic().split(",");
			for (int i = 0; i < pics.length; i++) {
				mUrls.add(pics[i]);
			}
		}
		
		PhotoAdapter photoAdapter = new PhotoAdapter(context, mUrls);
		holder.picgv.setAdapter(photoAdapter);
		
		holder.picgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int index,
					long id) {
				// The pager gets every picture of the post plus the tapped index, so it opens on
				// that image and can swipe to the rest. Each URL is the image base URL, the name
				// and a fixed size suffix.
				if (StringUtils.isNotBlank(help.getPic())) {
					ArrayList<String> urls = new ArrayList<>();
					if(StringUtils.isNotBlank(help.getPic())){
						String[] pics = help.getPic().split(",");
						for (int j = 0; j < pics.length; j++) {
							urls.add(Constants.ServerURL.IMG_ACCESS_URL+pics[j]+"@640w_75Q.jpg");
						}
					}
					Intent intent = new Intent(context, ImagePagerActivity.class);
					
			        intent.putExtra("image_urls", urls);
			        intent.putExtra("image_index", index);
			        context.startActivity(intent);
				}
				
			}
		});
		
		holder.transferSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share SDK is initialised on every tap before the sheet is built. Title and
				// text are the same for every post, and only the first picture, if the field is
				// not blank, is attached.
				ShareSDK.initSDK(context);
				OnekeyShare oks = new OnekeyShare();

				//关闭sso授权
				oks.disableSSOWhenAuthorize(); 

				// title标题
				oks.setTitle("邻里社区");
				// titleUrl是标题的网络链接
				oks.setTitleUrl("http://download.example/app");
				// text是分享文本
				oks.setText("一键开门，值得拥有！");
				if (StringUtils.isNotBlank(help.getPic())) {
					String [] pics = help.getPic().split(",");
					
					if (pics.length > 0 ) {
						oks.setImageUrl(Constants.ServerURL.IMG_ACCESS_URL+pics[0]);
					}
				}
				// comment是我对这条分享的评论
				oks.setComment("评论文本");
				// site是分享此内容的网站名称
				oks.setSite("邻里社区");
				// siteUrl是分享此内容的网站地址
				oks.setSiteUrl("http://download.example/app");

				// 启动分享GUI
				oks.show(context);
			}
		});
		
		//设置头像
		String imageUrl = Constants.ServerURL.IMG_ACCESS_URL + help.getUserPic() + "@300w_300h_1e_1c_75Q.jpg";
		// The avatar URL is the image base URL, the poster's picture name and a fixed suffix; the
		// launcher icon is passed for all three fallback images.
		ImageLoaderUtils.initImage(context, imageUrl, holder.mHeaderIv, R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher);
		
		//初始化赞的数量，评论的数量
		holder.praisetv.setText("" + help.getPraiseCount());
		// Counts are joined onto an empty string because setText with a plain int would be read as
		// a string resource id.
		holder.commenttv.setText("" + help.getCommentCount());
		
		//设置文本
		holder.contenttv.setContent(help.getContent());
		
		//设置时间
		holder.time.setText(help.getTimeStr());
		holder.name.setText(help.getUserName());
		
		//点赞图片
		if (help.getHasPraise()) {
			//用户点过赞
			holder.praiseImg.setImageResource(R.drawable.detial_zan_icon2_06);
			// Both branches set the icon and the text colour, so a recycled row never keeps the
			// previous post's praise highlight.
			holder.praisetv.setTextColor(context.getResources().getColor(R.color.blue));
		} else {
			holder.praiseImg.setImageResource(R.drawable.detial_zan_icon_06);
			holder.praisetv.setTextColor(context.getResources().getColor(R.color.cloud_gray_txt));
		}
		
		//标签
		Integer type=help.getType();
		// Both known types show a single label, the category name, and pass the type so
		// LabelAdapter can style it.
		if(help.getType()==Constants.HELP_TYPE.COMMON){
			List<String> labelList=new ArrayList<String>();
			labelList.add(help.getCategoryName());
			LabelAdapter labelAdapter=new LabelAdapter(context,labelList,type);
			holder.labelgv.setAdapter(labelAdapter);
		}else if(help.getType()==Constants.HELP_TYPE.COMPLAIN){
			List<String> labelList=new ArrayList<String>();
			labelList.add(help.getCategoryName());
			LabelAdapter labelAdapter=new LabelAdapter(context,labelList,type);
			holder.labelgv.setAdapter(labelAdapter);
		}
		// The extra icon is shown for complaints and hidden for common posts.
		if(help.getType()==Constants.HELP_TYPE.COMPLAIN){
			holder.suImg.setVisibility(View.VISIBLE);
		}else if(help.getType()==Constants.HELP_TYPE.COMMON){
			holder.suImg.setVisibility(View.GONE);
		}
		
		// The more-menu is hidden, not removed, for posts the current user does not own, so the
		// row layout keeps its spacing, and with nobody logged in no post is the user's.
		// showWindow checks ownership again before acting.
		if (user == null || !help.getUserId().equals(user.getId())) {
			holder.more_choose_class.setVisibility(View.INVISIBLE);
		} else {
			holder.more_choose_class.setVisibility(View.VISIBLE);
		} 
		
		//展示求助状态
		if (help.getState() == Constants.HELP_STATE.YESSOLVE) {
			holder.showOpeTv.setText("已解决");
			holder.showOpeTv.setTextColor(0xff46adfa);
		} else {
			holder.showOpeTv.setText("未解决");
			holder.showOpeTv.setTextColor(0xffff0000);
		}
		
		//点击“评论”
		holder.commendre.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent i=new Intent(context, HelpDetailActivity.class);
				// The id is read from list at tap time by the captured position, while the other
				// listeners use the captured Help object.
				i.putExtra("id", list.get(position).getId());
				context.startActivity(i);
			}
		});
		
		//点击“赞”
		holder.praisere.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The message carries the Help and its position so the handler can update that
				// post; this adapter never changes praise state itself.
				Message message = new Message();
				message.what = 1;
				message.obj = help;
				message.arg1 = position;
				handler.sendMessage(message);
			}
		});
		
		holder.more_choose_class.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showWindow(help,position);
			}
		});
		return convertView;
	}
	
	/**
	 * Builds the owner's manage dialog with delete, cancel and solve entries. Each entry dismisses
	 * the dialog before acting, and the solve entry is hidden for an already solved post, so that
	 * post can only be deleted.
	 */
	private void showWindow(final Help help,final int position) {
		if (!user.getId().equals(help.getUserId())) {
			Toast.makeText(context, "您没权限操作该动态", Toast.LENGTH_SHORT).show();
		} else {
			
			AlertDialog.Builder builder=new AlertDialog.Builder(context);
			 builder.setTitle("");
			 LayoutInflater inflater=LayoutInflater.from(context);
			 View view=inflater.inflate(R.layout.classdialog, null);
			 builder.setView(view);
			 // The entries are looked up in the inflated layout after show; they belong to that
			 // view, so wiring them after showing still works.
			 dlg = builder.create();
			 dlg.show();
			 LinearLayout dialog_solve=(LinearLayout) view.findViewById(R.id.dialog_solve);
			 
			 if (help.getState() == Constants.HELP_STATE.YESSOLVE) {
				 dialog_solve.setVisibility(View.GONE);
			 }
			 
			 LinearLayout dialog_delete=(LinearLayout) view.findViewById(R.id.dialog_delete);
			 LinearLayout dialog_cancle=(LinearLayout) view.findViewById(R.id.dialog_cancle);
			 dialog_delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						deleteHelp(help,position);
					}
				});
			 dialog_cancle.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg.dismiss();
					}
				});
			 dialog_solve.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dlg.dismiss();
						solveOpeHelp(help, position);
					}
				});

		}
	}

	/**
	 * Asks the server to delete the post, sending the user id and token only when a user is set.
	 * The row is removed locally only after the server reports success, so a rejected or failed
	 * request leaves the list unchanged and only shows a toast.
	 */
	private void deleteHelp(Help help, final int position){
		//Http params
		RequestParams params = new RequestParams();
		params.put("id", help.getId());
		if (user != null) {
			params.put("userId", user.getId());
			params.put("token", user.getToken());
		}
		
		ManGoHttpClient.post(Constants.ServerURL.delHelp, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				// The server's success flag decides the outcome; on false, its info text becomes
				// the toast.
				if (!result.getBoolean("success")) {
					Toast.makeText(context, result.getString("info"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
					
					// Removes by the position captured when the row was bound; for example,
					// deleting position 2 of 5 leaves 4 rows, and the post that was at 3 is
					// redrawn at 2.
					list.remove(position);
					setData(list);
					notifyDataSetChanged();
				}
			
			}

			// This overload handles failures whose body is not JSON and shows the raw text; the
			// next handles failures with a JSON or absent body.
			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
				Toast.makeText(context, "删除帮帮忙失败," + responseString, Toast.LENGTH_SHORT).show();
				
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				
				Toast.makeText(context, "删除帮帮忙失败，请检查网络", Toast.LENGTH_SHORT).show();
				
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	//解决求助
	public void solveOpeHelp(final Help help, final int position) {
		
		//Http params
		RequestParams params = new RequestParams();
		params.put("id", help.getId());
		if (user != null) {
			params.put("userId", user.getId());
			params.put("token", user.getToken());
		}
		// The state sent is always solved, so this call can only mark a post solved, never reopen
		// it.
		params.put("state", Constants.HELP_STATE.YESSOLVE);
		
		ManGoHttpClient.post(Constants.ServerURL.updateHelpState, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!result.getBoolean("success")) {
					Toast.makeText(context, result.getString("info"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context, "更新帮帮忙成功！", Toast.LENGTH_SHORT).show();
					
					//更新状态
					help.setState(Constants.HELP_STATE.YESSOLVE);
					// The Help inside the list was changed in place just above, so passing the
					// same list and notifying redraws its row with the solved label.
					setData(list);
					notifyDataSetChanged();
				}
			
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					String responseString, Throwable throwable) {
				
				Toast.makeText(context, "更新帮帮忙失败," + responseString, Toast.LENGTH_SHORT).show();
				
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				
				Toast.makeText(context, "更新帮帮忙失败，请检查网络", Toast.LENGTH_SHORT).show();
				
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
		
	}
	
	/**
	 * Cached child views of one row, filled once by initView and stored as the row's tag.
	 */
	public final class ViewHolder {
		public CircleImageView mHeaderIv;
		public NoScrollGridView picgv;
		public ImageView suImg;
		public NoScrollGridView labelgv;
		public ShowEmojiTextView contenttv;
		public TextView praisetv;
		public TextView commenttv;
		public RelativeLayout praisere;
		public RelativeLayout commendre;
		public RelativeLayout transferSend;
		public TextView time;
		public TextView name;
		public ImageView praiseImg;
		public RelativeLayout more_choose_class;
		public TextView showOpeTv;
		public RelativeLayout resultLayout;
		public LinearLayout dialogSolveLinout;
	}

	/**
	 * Looks up each child view by id once per inflated row; each id must exist in item_help with
	 * the cast type shown, or the cast fails.
	 */
	private void initView(ViewHolder holder,View convertView) {
		holder.mHeaderIv = (CircleImageView) convertView.findViewById(R.id.headImg);
		holder.picgv=(NoScrollGridView) convertView.findViewById(R.id.picgv);
		holder.suImg=(ImageView) convertView.findViewById(R.id.suImg);
		holder.labelgv=(NoScrollGridView) convertView.findViewById(R.id.labelgv);
		holder.contenttv=(ShowEmojiTextView) convertView.findViewById(R.id.contenttv);
		holder.praisetv=(TextView) convertView.findViewById(R.id.praisetv);
		holder.commenttv=(TextView) convertView.findViewById(R.id.commenttv);
		holder.praisere=(RelativeLayout) convertView.findViewById(R.id.praisere);
		holder.commendre=(RelativeLayout) convertView.findViewById(R.id.commendre);
		holder.transferSend=(RelativeLayout) convertView.findViewById(R.id.transferSend);
		holder.time=(TextView) convertView.findViewById(R.id.time);
		holder.name=(TextView) convertView.findViewById(R.id.name);
		holder.praisetv=(TextView) convertView.findViewById(R.id.praisetv);
		holder.praiseImg=(ImageView) convertView.findViewById(R.id.praiseImg);
		holder.more_choose_class=(RelativeLayout) convertView.findViewById(R.id.more_choose_class);
		holder.showOpeTv=(TextView) convertView.findViewById(R.id.showOpeTv);
		holder.resultLayout=(RelativeLayout) convertView.findViewById(R.id.resultLayout);
		holder.dialogSolveLinout=(LinearLayout) convertView.findViewById(R.id.dialog_solve);
	}
}
