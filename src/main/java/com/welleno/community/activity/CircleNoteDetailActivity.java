/*
 * Shows one post, whose id comes from the launching intent, with its text, pictures, author and
 * counts in a header view above a pull-to-refresh list. The list switches between the post's
 * comments and its praises: ischeck marks the selected tab for click handling, and the list tag
 * tells pull-up paging which list to extend. Each onResume resets both page starts and reloads
 * praises, the post detail and comments. The detail answer fills content, which sharing, praising,
 * commenting and deleting all need, and puts the comment tab back in front. Praises are toggled on
 * the server and then patched locally, comments are written in SendCommentActivity, and only the
 * post's owner may delete it.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.base.BaseActivity;
import com.welleno.community.R;
import com.welleno.community.adapter.CommentAdapter;
import com.welleno.community.adapter.PhotoAdapter;
import com.welleno.community.adapter.PraiseAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.Comment;
import com.welleno.community.pojo.Content;
import com.welleno.community.pojo.Praise;
import com.welleno.custom.CircleImageView;
import com.welleno.custom.NoScrollGridView;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.ImageLoaderUtils;
import com.welleno.util.StringUtils;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshBase.Mode;
import com.welleno.view.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

//分享详情
public class CircleNoteDetailActivity extends BaseActivity implements OnClickListener,OnScrollListener{
	private ImageView commentImgBt,praiseimgBt;//底部评论，点赞图标
	private RelativeLayout commendreBt,praisereBt;//评论，点赞 主体
	private TextView commentbtn,praisebtn;//评论，点赞
	private View headView,commonBottom;
	private TextView contenttv,name,time,commenttv,praisetv;//评论点赞数
	private TextView pricetv;//价格
	private CircleImageView headImg;
	/**
	 * Is -1 when the intent carries no "id" extra; it is sent as is to the detail, comment and
	 * praise requests and used as referId when praising.
	 */
	private int id;//当前帖子ID
	private List<String> photolist = new ArrayList<String>();
	private PhotoAdapter adapter;
	private NoScrollGridView picgv;
	private Content content;
	private List<Comment> commentlist = new ArrayList<Comment>();
	/**
	 * Used as the request code for SendCommentActivity; returning from that screen runs onResume,
	 * which reloads the comments.
	 */
	private final int RESULT_CODE_SEND_COMMENT = 1;//发送评论回复的返回码
	private ListView refreshableView;
	private CommentAdapter commentAdapter;
	private PraiseAdapter praiseAdapter;
	/**
	 * Starts true, unlike the comment flag, and is set again by every praise answer; false means
	 * the last answer was short or empty, so pull-up only shows a toast.
	 */
	private boolean isRequestDataPraise = true;//点赞页上拉是否要刷新
	/**
	 * Starts false and is set by each comment answer: true only when a full page arrived, so
	 * another page may exist.
	 */
	private boolean isRequestDataComment;//评论页上拉是否要刷新

	private ImageView commentImg,praiseimg;//评论，点赞标签图标
	private RelativeLayout commendre,praisere,transferSend;//评论，点赞，分享主体
	private RelativeLayout listContentRe;//listView主体
	private PullToRefreshListView listlv;
	private View view;
	/**
	 * Both starts are row offsets sent as startIndex; they stay 0 for a fresh load and grow by one
	 * page less one on each pull-up.
	 */
	private int startIndexComment;//评论起始位置
	private int startIndexPraise;//点赞起始位置
	private List<Praise> praiselist = new ArrayList<Praise>();

	/**
	 * Boxed Integers compared with equals against the list tag, so the check is by value and not
	 * by reference.
	 */
	private final Integer REQUEST_COMMENT = 1;  //评论加载
	private final Integer REQUEST_PRAISE = 2;   //点赞加载

	private LinearLayout pricela,labella,newoldla;
	private TextView labeltv,newoldtv;

	private boolean isFixed;
	private RelativeLayout detailMoreChoose;
	private Dialog dlg;
	private LinearLayout dialog_solve;
	private LinearLayout layout;
	/**
	 * 0 while the comment tab is selected, 1 while the praise tab is; item clicks act only on 0,
	 * and each list answer repaints the list only when its own tab is selected.
	 */
	private Integer ischeck;
	private TextView title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_detail);
		init();
		bind();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Praises and comments reload from their first rows.
		startIndexPraise = 0;
		startIndexComment = 0;
		fillData();
		getCommnetsServer();
	}

	private void init(){
		// getIntExtra gives -1 when the extra is absent.
		id = getIntent().getIntExtra("id", -1);
		layout = new LinearLayout(this);
		title = (TextView) findViewById(R.id.title);
		ischeck = 0;
		listlv = (PullToRefreshListView) findViewById(R.id.listlv);
		listContentRe = (RelativeLayout) findViewById(R.id.listContentRe);

		commentImgBt = (ImageView) findViewById(R.id.commentImgBt);
		praiseimgBt = (ImageView) findViewById(R.id.praiseimgBt);
		commentbtn = (TextView) findViewById(R.id.commentbtn);
		praisebtn = (TextView) findViewById(R.id.praisebtn);
		commendreBt = (RelativeLayout) findViewById(R.id.commendreBt);
		praisereBt = (RelativeLayout) findViewById(R.id.praisereBt);

		//下属page初始化
		initHead();
		refreshableView = listlv.getRefreshableView();
		// Added as a header that cannot be selected, so the post detail scrolls with the list and
		// item positions include it.
		refreshableView.addHeaderView(headView, null, false);
		commentAdapter = new CommentAdapter(this, commentlist,commenttv);//评论
		praiseAdapter = new PraiseAdapter(this, praiselist);//点赞
		listlv.setAdapter(commentAdapter);
		// The comment adapter is shown first, so the tag says so until a list answer changes it.
		listlv.setTag(REQUEST_COMMENT);
		// BOTH lets the list be pulled down for a full reload and pulled up for the next page.
		listlv.setMode(Mode.BOTH);
	}

	private void initHead(){
		headView = LayoutInflater.from(this).inflate(R.layout.headview, null);
		picgv = (NoScrollGridView) headView.findViewById(R.id.picgv);
		contenttv = (TextView) headView.findViewById(R.id.contenttv);
		name = (TextView) headView.findViewById(R.id.name);
		time = (TextView) headView.findViewById(R.id.time);

		headImg = (CircleImageView) headView.findViewById(R.id.headImg);
		pricetv = (TextView) headView.findViewById(R.id.pricetv);
		labeltv = (TextView) headView.findViewById(R.id.labeltv);
		newoldtv = (TextView) headView.findViewById(R.id.newoldtv);
		commenttv = (TextView) headView.findViewById(R.id.commenttv);
		praisetv = (TextView) headView.findViewById(R.id.praisetv);

		commendre = (RelativeLayout) headView.findViewById(R.id.commendre);
		praisere = (RelativeLayout) headView.findViewById(R.id.praisere);
		transferSend = (RelativeLayout) headView.findViewById(R.id.transferSend);
		commentImg = (ImageView) headView.findViewById(R.id.commentImg);
		praiseimg = (ImageView) headView.findViewById(R.id.praiseimg);

		detailMoreChoose = (RelativeLayout) headView.findViewById(R.id.detail_more_choose);


	}
	
	private void setPics(){
		// An empty list hides the grid but still falls through to the column setting below, which
		// then picks three.
		if(photolist.size() == 0){
			picgv.setVisibility(View.GONE);
		}
		// One or four pictures use two columns; four pictures also narrow the grid so they form a
		// two-by-two block, and every other count uses three columns.
		if(photolist.size() == 1){
			picgv.setNumColumns(2);
		}else if(photolist.size() == 4){
			picgv.setNumColumns(2);
		}else{
			picgv.setNumColumns(3);
		}
		if(photolist.size() == 4){
			// Two thirds of the width returned by getVmWidth, so a four-picture grid does not
			// stretch across the full row.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(getVmWidth()*2/3,LayoutParams.WRAP_CONTENT);
			picgv.setLayoutParams(param);
		}else{
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			picgv.setLayoutParams(param);
		}
		// A new local adapter is built on each call, so the grid always shows the current
		// photolist.
		PhotoAdapter adapter = new PhotoAdapter(this, photolist);
		picgv.setAdapter(adapter);
	}
	
	private void bind(){
		commendre.setOnClickListener(this);
		praisere.setOnClickListener(this);
		transferSend.setOnClickListener(this);
		commendreBt.setOnClickListener(this);
		praisereBt.setOnClickListener(this);
		listlv.setOnScrollListener(this);
		detailMoreChoose.setOnClickListener(this);

		listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {   //点击Item实现评论回复
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// Replies are only offered from the comment tab; clicks while the praise tab is
				// shown do nothing.
				if(ischeck == 0) {
					// The position is shifted by two to reach the matching comment, skipping the
					// rows placed before the comments, one of which is headView; a comment by the
					// logged-in user cannot be replied to.
					if (commentlist.get(i - 2).getUserId().equals(MyApp.getInstance().readLoginUser().getId())) {
						Toast.makeText(CircleNoteDetailActivity.this, "不能对自己回复！", Toast.LENGTH_LONG).show();
					} else {
						// The tag is checked too, because the adapter shown can differ from
						// ischeck until the tab's answer arrives.
						if (listlv.getTag().equals(REQUEST_COMMENT)) {
							Intent intent = new Intent(CircleNoteDetailActivity.this, SendCommentActivity.class);
							intent.putExtra("referId", content.getId());
							// Besides the post id, the reply screen gets the commenter's user id
							// and a prompt built from their name.
							intent.putExtra("replyId", commentlist.get(i - 2).getUserId());//被评论人ID
							intent.putExtra("type", Constants.COMMENT_TYPE.DYNAMIC);
							intent.putExtra("replyInfo", "回复 " + commentlist.get(i - 2).getUserName());
							startActivityForResult(intent, RESULT_CODE_SEND_COMMENT);
						}
					}
				}
			}
		});

		listlv.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

				// Pull-down restarts comments from the first row and reloads the detail, whose
				// answer switches back to the comment tab; the praise start is not reset here.
				startIndexComment = 0;
				getCommnetsServer();
				listlv.setRefreshing(true);
				getServerData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(listlv.getTag().equals(REQUEST_COMMENT)){
					if(isRequestDataComment){//上拉刷新
						// The next start overlaps by one row because each full page is one longer
						// than what is kept. With a page size of 10, the first request (start 0)
						// keeps rows 0 to 8, and the next uses start 9.
						startIndexComment = startIndexComment + Constants.COMMON_PAGESIZE -1;
						listlv.setRefreshing(true);
						getCommnetsServer();
					}else{//没有数据了
						// With nothing more to load, the spinner is ended after a second, together
						// with the toast.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(CircleNoteDetailActivity.this, "木有数据了~", Toast.LENGTH_SHORT).show();
								listlv.onRefreshComplete();
							}
						}, 1000);
					}
				}
				// A separate if, not else-if, but the tag holds only one value, so at most one
				// branch runs per pull.
				if(listlv.getTag().equals(REQUEST_PRAISE)){//点赞页
					if(isRequestDataPraise){//上拉刷新
						// Same overlapping step as for comments: with a page size of 10, start 0
						// then 9 then 18.
						startIndexPraise = startIndexPraise + Constants.COMMON_PAGESIZE -1;
						listlv.setRefreshing(true);
						getPraiseServer();
					}else{//没有数据了
						// Here the toast is shown at once and only the end of refreshing is
						// delayed.
						Toast.makeText(CircleNoteDetailActivity.this, "木有数据了~", Toast.LENGTH_SHORT).show();
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								listlv.onRefreshComplete();
							}
						}, 1000);
					}
				}

			}
		});
	
	}
	
	/**
	 * Praises are requested before the detail, so the praise list is usually ready for the praise
	 * tab; both answers arrive in any order.
	 */
	private void fillData(){
		getPraiseServer();
		getServerData();
	}

	@Override
	public void onClick(View v) {
		// The two header tabs set ischeck before switching, so answers that come back later
		// repaint only the selected tab.
		if(v.getId() == R.id.commendre){//评论
			ischeck = 0;
			setCommentData();
		}else if(v.getId() == R.id.praisere){//点赞
			ischeck = 1;
			setPraiseData();
		}else if(v.getId() == R.id.transferSend){//转发
			// Until the detail answer arrives there is no post to share, praise or comment on.
			if (content == null) return;
			share();
		}else if(v.getId() == R.id.praisereBt){//底部点赞按钮
			if (content == null) return;
			clickPraise();
		}else if(v.getId() == R.id.commendreBt){//底部评论按钮
			if (content == null) return;

			Intent intent = new Intent(this, SendCommentActivity.class);
			intent.putExtra("referId", content.getId());
			intent.putExtra("type",Constants.COMMENT_TYPE.DYNAMIC);
			startActivityForResult(intent, RESULT_CODE_SEND_COMMENT);
		}else if (v.getId() == R.id.detail_more_choose){

			// The dialog is only offered to the post's author; anyone else gets a no-permission
			// toast.
			showPopWindow(baseLoginUser.getId());
		}
	}

	private void showPopWindow(Integer userId){
		// Compares the logged-in user id with the author id of the loaded content, so content must
		// already have been loaded.
		if(!userId.equals(content.getUserId())) {
			Toast.makeText(this, "您没权限操作该动态", Toast.LENGTH_SHORT).show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("");
			// The inflated dialog view is kept in a field so its rows can be looked up after
			// show().
			view = LayoutInflater.from(this).inflate(R.layout.classdialog, null);
			builder.setView(view);
			dlg = builder.create();
			dlg.show();

			dialog_solve = (LinearLayout) view.findViewById(R.id.dialog_solve);
			// Only the delete and cancel rows of the shared dialog layout are used here.
			dialog_solve.setVisibility(View.GONE);
			final LinearLayout dialog_delete = (LinearLayout) view.findViewById(R.id.dialog_delete);
			final LinearLayout dialog_cancle = (LinearLayout) view.findViewById(R.id.dialog_cancle);

			dialog_delete.setOnClickListener(new OnClickListener() {//删除

				@Override
				public void onClick(View v) {
					dlg.dismiss();
					deleteNote();
				}
			});

			dialog_cancle.setOnClickListener(new OnClickListener() {//取消

				@Override
				public void onClick(View v) {
					dlg.dismiss();
				}
			});
		}
	}

	private void deleteNote(){
		RequestParams params = new RequestParams();
		params.put("id",content.getId());
		if(baseLoginUser!=null){
			params.put("userId",baseLoginUser.getId());
			params.put("token",baseLoginUser.getToken());
		}
		// The post id plus the user's id and token, if a user is logged in, go to the delete
		// endpoint.
		ManGoHttpClient.post(Constants.ServerURL.deletecircle,params,new JsonHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject jsonObj = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				// The server answers success false with a message in info, which is shown as is.
				if(!jsonObj.getBoolean("success")){
					Toast.makeText(CircleNoteDetailActivity.this, jsonObj.getString("info"), Toast.LENGTH_SHORT).show();
				}else{
					Toast.makeText(CircleNoteDetailActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
					// After a successful delete the screen closes, since the post no longer
					// exists.
					CircleNoteDetailActivity.this.finish();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(CircleNoteDetailActivity.this, "删除帖子失败,"+responseString, Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(CircleNoteDetailActivity.this, "删除帖子失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	/**
	 * 转发，点击跳转到社交平台
	 */
	private void share(){

		// content must already be loaded, since the share image is taken from its pic field; a
		// post without pictures is shared without an image.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		 
		// title标题
		oks.setTitle("邻里家园");
		// titleUrl是标题的网络链接
		oks.setTitleUrl("http://share.example/app");
		// text是分享文本
		oks.setText("一键开门，值得拥有！");
		// imageUrl是图片的网络路径，取第一张图片
		String [] pics = StringUtils.isNotBlank(content.getPic()) ? content.getPic().split(",") : new String[0];
		if(pics.length > 0 ){
			oks.setImageUrl(Constants.ServerURL.IMG_ACCESS_URL+pics[0]);
		}
		// comment是我对这条分享的评论
		oks.setComment("评论文本");
		// site是分享此内容的网站名称
		oks.setSite("邻里家园");
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://share.example/app");
		 
		// 启动分享GUI  
		oks.show(this);
	
	}
	
	//设置数据显示 评论
	private void setCommentData(){

		commentImg.setImageResource(R.drawable.detial_pl_icon2_03);
		commenttv.setTextColor(getResources().getColor(R.color.blue));
		praiseimg.setImageResource(R.drawable.detial_zan_icon_06);
		praisetv.setTextColor(getResources().getColor(R.color.cloud_gray_txt));
		
		// An empty comment list triggers a fetch whose answer fills and shows the list; otherwise
		// the comments already held are shown at once.
		if(commentlist.size() == 0){
			getCommnetsServer();
		} else {

			listlv.setAdapter(commentAdapter);
			changeDataComment();
		}
	}
	
	//设置数据显示 点赞
	private void setPraiseData(){

		commentImg.setImageResource(R.drawable.detial_pl_icon_03);
		commenttv.setTextColor(getResources().getColor(R.color.cloud_gray_txt));
		praiseimg.setImageResource(R.drawable.detial_zan_icon2_06);
		praisetv.setTextColor(getResources().getColor(R.color.blue));
		// Same pattern as setCommentData: fetch when nothing is held, else show the held praises.
		if(praiselist.size()==0){
			getPraiseServer();
		}else{
			listlv.setAdapter(praiseAdapter);
			changeDataPraise();
		}
	}

	private void clickPraise() {
		goPraise();

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

	@SuppressLint("ShowToast") public void getServerData(){
		RequestParams params=new RequestParams();
		// The post id is always sent, the user id only when someone is logged in.
		params.put("id", id);
		if(baseLoginUser!=null){
			params.put("userId", baseLoginUser.getId());
		}
		ManGoHttpClient.post(Constants.ServerURL.circledetailcontent, params, new JsonHttpResponseHandler(){


			@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject jsonObj = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
			// A false success flag shows the server's info text and leaves the old content in
			// place.
			if(!jsonObj.getBoolean("success")){
				Toast.makeText(CircleNoteDetailActivity.this, jsonObj.getString("info"), Toast.LENGTH_SHORT).show();
			}else{
				// setCommentData runs before putData. It switches the list back to the comment tab
				// (ischeck 0) on every detail load, and it may start a comment fetch if the list is
				// still empty.
				content = jsonObj.getObject("content", Content.class);
				ischeck = 0;

				setCommentData();
				
				putData();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
			Toast.makeText(CircleNoteDetailActivity.this, "获取详情失败", Toast.LENGTH_SHORT).show();
			super.onFailure(statusCode, headers, responseString, throwable);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
			Toast.makeText(CircleNoteDetailActivity.this, "获取详情失败，请检查网络", Toast.LENGTH_SHORT).show();
			super.onFailure(statusCode, headers, throwable, errorResponse);
		}
	});
		
}
	
	/**
	 * Needs content to be set; fills the header from it, including the counts that goPraise later
	 * updates in place.
	 */
	private void  putData(){
		contenttv.setText(content.getDescript());//内容
		name.setText(content.getUserName());//发布人
		time.setText(content.getTimeStr());//时间
		commenttv.setText(""+content.getCommentCount());//评论数
		praisetv.setText(content.getPraiseCount() + " ");//点赞数

		// photolist is replaced by the list split from the pic string, which setPics then lays
		// out.
		photolist = StringUtils.strToList(content.getPic());//图片

		// The avatar URL is the image base URL, the user's picture path and a fixed suffix; the
		// launcher icon stands in while loading and on failure.
		String url = Constants.ServerURL.IMG_ACCESS_URL+content.getUserPic() + "@300w_300h_1e_1c_75Q.jpg";
		ImageLoaderUtils.initImage(this,url,headImg,R.drawable.ic_launcher,R.drawable.ic_launcher,R.drawable.ic_launcher);
		// Only the praised state is drawn here; the unpraised look comes from the layout.
		if(content.getHasPraise()){
			praiseimgBt.setImageResource(R.drawable.detial_zan_icon2_06);
			praisebtn.setText("取消点赞");
			praisebtn.setTextColor(getResources().getColor(R.color.blue));
		}
		// The more-options entry is shown only to the post's author, the same rule showPopWindow
		// checks.
		if (baseLoginUser.getId().equals(content.getUserId())) {  //增加删除选项
			detailMoreChoose.setVisibility(View.VISIBLE);
		}
		// Pictures are laid out last, after photolist has been replaced above.
		setPics();

	}

	@SuppressLint("ShowToast") public void getCommnetsServer(){
		RequestParams params=new RequestParams();
		params.put("id", id);
		// startIndex is a row offset, not a page number; pageSize is always the shared page
		// constant.
		params.put("startIndex", startIndexComment);
		params.put("pageSize", Constants.COMMON_PAGESIZE);
		ManGoHttpClient.post(Constants.ServerURL.circlecomment, params, new JsonHttpResponseHandler(){


			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject jsonObj = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!jsonObj.getBoolean("success")) {
					Toast.makeText(CircleNoteDetailActivity.this, jsonObj.getString("info"), Toast.LENGTH_SHORT).show();
				} else {
					List<Comment> oLists = com.alibaba.fastjson.JSONObject.parseArray(jsonObj.getString("list"), Comment.class);
					// A start of 0 means first load or pull-down, so older comments are dropped
					// before adding the answer.
					if (startIndexComment == 0) {//如果是首次或刷新
						commentlist.clear();//清空原有数据
					}
					// Empty or short answers end paging. Only a full page keeps it open, because
					// the server was asked for a page and a full one signals more rows.
					if (oLists == null || oLists.size() == 0) {//没有评论信息
						isRequestDataComment = false;
					} else if (oLists.size() < Constants.COMMON_PAGESIZE) {//不满一页，说明是最后一页，无需加载更多

						commentlist.addAll(oLists);
						isRequestDataComment = false;
					} else {//满一页评论信息
						// The last row of a full page is dropped, since the next request starts at
						// that row again; with a page size of 10, nine rows are kept.
						oLists.remove(oLists.size() - 1);//去掉最后一条多余数据
						commentlist.addAll(oLists);
						isRequestDataComment = true;
					}
					// The comments go on screen only while their tab is selected; otherwise they
					// are kept for it.
					if (ischeck == 0) {
						changeDataComment();
					} else {
						// Even when not shown, the refresh spinner must be ended, or a pull
						// started on the other tab would keep spinning.
						listlv.onRefreshComplete();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(CircleNoteDetailActivity.this, "获取资讯失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(CircleNoteDetailActivity.this, "获取资讯失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}

	@SuppressLint("ShowToast") public void getPraiseServer(){
		RequestParams params=new RequestParams();
		params.put("id", id);
		// Uses its own start index, so praise paging and comment paging move independently.
		params.put("startIndex", startIndexPraise);
		params.put("pageSize", Constants.COMMON_PAGESIZE);
		ManGoHttpClient.post(Constants.ServerURL.circlepraise, params, new JsonHttpResponseHandler(){


			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject jsonObj = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if (!jsonObj.getBoolean("success")) {
					Toast.makeText(CircleNoteDetailActivity.this, jsonObj.getString("info"), Toast.LENGTH_SHORT).show();
				} else {
					List<Praise> oLists = com.alibaba.fastjson.JSONObject.parseArray(jsonObj.getString("list"), Praise.class);
					// As for comments, start 0 means the praises are rebuilt from scratch.
					if (startIndexPraise == 0) {//如果是首次或刷新
						praiselist.clear();//清空原有数据
					}
					// Same paging rule as comments: empty or short ends paging, a full page keeps
					// one row back and allows another pull-up.
					if (oLists == null || oLists.size() == 0) {//没有点赞信息
						isRequestDataPraise = false;
					} else if (oLists.size() < Constants.COMMON_PAGESIZE) {//不满一页，说明是最后一页，无需加载更多

						praiselist.addAll(oLists);
						isRequestDataPraise = false;
					} else {//满一页点赞信息
						// The dropped row is fetched again as the first row of the next page.
						oLists.remove(oLists.size() - 1);//去掉最后一条多余数据
						praiselist.addAll(oLists);
						isRequestDataPraise = true;
					}
					// The praises go on screen only while their tab is selected; otherwise they
					// are kept for it.
					if (ischeck == 1) {
						changeDataPraise();
					} else {
						listlv.onRefreshComplete();
					}

				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(CircleNoteDetailActivity.this, "获取点赞失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(CircleNoteDetailActivity.this, "获取点赞失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});
	}
	//点赞
	@SuppressLint("ShowToast") public void goPraise(){

		RequestParams params=new RequestParams();

		params.put("type", Constants.PRAISE_TYPE.DYNAMIC);
		params.put("referId", id);
		params.put("userId", baseLoginUser.getId());
		params.put("token", baseLoginUser.getToken());
		// The endpoint is chosen from the current praised state: cancel when already praised,
		// otherwise a new praise.
		ManGoHttpClient.post(content.getHasPraise()?Constants.ServerURL.cancelPraise:Constants.ServerURL.newPraise, params, new JsonHttpResponseHandler(){


			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject jsonObj = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
				if(!jsonObj.getBoolean("success")){
					Toast.makeText(CircleNoteDetailActivity.this, jsonObj.getString("info"), Toast.LENGTH_SHORT).show();
				}else{
					// Still the old state here, so this branch handles a successful cancel and the
					// other a successful praise.
					if(content.getHasPraise()){
						commentImg.setImageResource(R.drawable.detial_pl_icon_03);
						commenttv.setTextColor(getResources().getColor(R.color.cloud_gray_txt));
						praiseimg.setImageResource(R.drawable.detial_zan_icon2_06);
						praisetv.setTextColor(getResources().getColor(R.color.blue));

						praisebtn.setTextColor(getResources().getColor(R.color.cloud_gray_txt));

						// Removes the current user's entry if it is among the loaded praises. The
						// button and the count change whether or not the entry was loaded.
						for(int i = 0;i<praiselist.size();i++){
							if(praiselist.get(i).getUserId().equals(baseLoginUser.getId())){
								praiselist.remove(i);
							}
						}
						praiseimgBt.setImageResource(R.drawable.detial_zan_icon_06);
						praisebtn.setText("点赞");
						// The count is adjusted locally instead of reloading the detail.
						content.setPraiseCount(content.getPraiseCount()-1);
						praisetv.setText("" + content.getPraiseCount());


					}else{
						commentImg.setImageResource(R.drawable.detial_pl_icon_03);
						commenttv.setTextColor(getResources().getColor(R.color.cloud_gray_txt));
						praiseimg.setImageResource(R.drawable.detial_zan_icon2_06);
						praisetv.setTextColor(getResources().getColor(R.color.blue));

						praiseimgBt.setImageResource(R.drawable.detial_zan_icon2_06);
						praisebtn.setText("取消点赞");
						praisebtn.setTextColor(getResources().getColor(R.color.blue));
						Praise praise = new Praise();
						praise.setUserId(baseLoginUser.getId());
						praise.setUserName(baseLoginUser.getName());
						praise.setPic(baseLoginUser.getPic());
						// A local entry built from the logged-in user is appended, so the praise
						// list shows it without a new request.
						praiselist.add(praise);
						content.setPraiseCount(content.getPraiseCount()+1);
						praisetv.setText("" + content.getPraiseCount());

					}
					// The adapter is given the changed list before the tab is switched and
					// repainted.
					praiseAdapter.setData(praiselist);
					// The flip must come after the branch above, which relied on the old value.
					// Both branches select the praise tab, so ischeck follows and the praise list
					// is shown.
					content.setHasPraise(!content.getHasPraise());
					ischeck = 1;
					changeDataPraise();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(CircleNoteDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				Toast.makeText(CircleNoteDetailActivity.this, "点赞失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});



	}
	//评论
	private void changeDataComment(){
		// The comment adapter is set again each time, since the list may have been showing the
		// praise adapter.
		commentAdapter.setData(commentlist);
		listlv.setAdapter(commentAdapter);
		listlv.requestFocusFromTouch();
		// Only after a pull-up (start not 0) does the list jump to the last comment; a fresh load
		// stays at the top.
		if (startIndexComment != 0 ) {//配置选中行
			listlv.getRefreshableView().setSelection(commentlist.size() - 1);
		}
		commentAdapter.notifyDataSetChanged();
		listlv.onRefreshComplete();
		// The tag is set last, so the next pull-up extends comments.
		listlv.setTag(REQUEST_COMMENT);
	}

	//点赞
	private void changeDataPraise(){
		// Mirrors changeDataComment for praises.
		praiseAdapter.setData(praiselist);

		listlv.setAdapter(praiseAdapter);

		listlv.requestFocusFromTouch();
		// Unlike comments, the praise list always jumps to its last row, or to row 0 when empty.
		if (praiselist.size()>0){
			listlv.getRefreshableView().setSelection(praiselist.size()-1);
		}else {
			listlv.getRefreshableView().setSelection(0);
		}
		praiseAdapter.notifyDataSetChanged();
		listlv.onRefreshComplete();
		// From here on pull-up extends praises until a comment view sets the tag back.
		listlv.setTag(REQUEST_PRAISE);
	}

}
