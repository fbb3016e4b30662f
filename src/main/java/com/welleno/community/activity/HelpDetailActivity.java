/*
 * Shows one neighbourhood-help post, chosen by the "id" intent extra, with a pull-to-refresh list
 * under it that switches between the post's comments and its praises. Every request goes through
 * ManGoHttpClient: getServerData fills the header through putData, while getCommnetsServer and
 * getPraiseServer page rows into commentlist and praiselist, and changeDataComment or
 * changeDataPraise put the matching adapter on screen. The ischeck field records the selected tab
 * and the list's tag records the shown adapter, so a list response redraws the list only when its
 * own tab is selected. help stays null until the first detail answer, so the share, praise and
 * comment buttons return early before then. Only the author reaches the dialog that deletes the
 * post or marks it solved; marking it solved reaches the screen through mHandler and UpdateGv.
 */
package com.welleno.community.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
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
import com.welleno.community.adapter.LabelAdapter;
import com.welleno.community.adapter.PhotoAdapter;
import com.welleno.community.adapter.PraiseAdapter;
import com.welleno.community.constant.Constants;
import com.welleno.community.main.MyApp;
import com.welleno.community.pojo.Comment;
import com.welleno.community.pojo.Help;
import com.welleno.community.pojo.Praise;
import com.welleno.custom.CircleImageView;
import com.welleno.custom.NoScrollGridView;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.ImageLoaderUtils;
import com.welleno.util.ShowEmojiTextView;
import com.welleno.util.StringUtils;
import com.welleno.view.pulltorefresh.PullToRefreshBase;
import com.welleno.view.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 邻里互助详情
 */
public class HelpDetailActivity extends BaseActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	private TextView pricetv, labeltv, newoldtv, commenttv, praisetv,title;
	private ShowEmojiTextView contenttv;
	private NoScrollGridView picgv, labelgv;
	private TextView name, time,commentbtn,praisebtn;
	private CircleImageView headImg;
	private PullToRefreshListView listlv;
	private View headView, commonBottom;
	private ListView refreshableView;
	private PhotoAdapter photoAdapter;
	/**
	 * Post id from the "id" extra; the detail, comment-list, praise-list and praise requests all
	 * send it.
	 */
	private int id;
	private ImageView commentImg, praiseimg, praiseimgBt, commentImgBt;
	private RelativeLayout commendre, praisere, transferSend, detailMoreChoose,
			praisereBt, commendreBt, listContentRe, detailResultShow;

	/**
	 * Selected tab: 0 for comments, 1 for praises. List responses read it to decide whether to
	 * redraw, and item clicks offer replies only while it is 0.
	 */
	private Integer ischeck;
	private boolean isFixed;

	/**
	 * True while the last comment page came back full, meaning more rows may follow. It starts
	 * false, so a pull-up before the first page arrives only shows the no-more-data toast.
	 */
	private boolean isRequestDataComment;
	/**
	 * Same meaning for the praise list, except that this flag starts true.
	 */
	private boolean isRequestDataPraise = true;

	private LinearLayout layout,dialog_solve;
	private Dialog dlg;

	/**
	 * Category labels for labelgv; putData(true) appends one on each load, so the reload paths
	 * clear this list first.
	 */
	private List<String> labelList = new ArrayList<String>();
	/**
	 * Picture names taken from help.getPic(); putData replaces the whole list on each load.
	 */
	private List<String> photolist = new ArrayList<String>();
	private List<Comment> commentlist = new ArrayList<Comment>();
	private List<Praise> praiselist = new ArrayList<Praise>();

	private Help help;
	private Handler mHandler;
	private TextView detailShowTv;
	/**
	 * Request code for SendCommentActivity. New comments show up because onResume reloads the
	 * lists when the user returns.
	 */
	private final int RESULT_CODE_SEND_COMMENT = 1;
	private CommentAdapter commentAdapter;
	private PraiseAdapter praiseAdapter;

	/**
	 * Boxed so they can be stored as listlv's tag and compared with equals, which matches by
	 * value: 1 marks the comment adapter as shown, 2 the praise adapter.
	 */
	private final Integer REQUEST_COMMENT = 1;
	private final Integer REQUEST_PRAISE = 2;

	/**
	 * Server offsets of the next page to ask for. A pull-up advances them by COMMON_PAGESIZE - 1,
	 * and a failed request steps back by the same amount.
	 */
	private int startIndexComment;
	private int startIndexPraise;

	public static int type;
	public int isFirst = 1;
	
	public HelpDetailActivity() {
		// A no-argument Handler binds to the looper of the thread that constructs the activity,
		// the main thread, so the update_gv message sent by solveOpeHelp runs UpdateGv there.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// update_gv is a final int with a constant initialiser, which makes it a
				// compile-time constant; that is why it is allowed as a case label even though it
				// is declared below.
				case update_gv:
					UpdateGv();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	};
	private final int update_gv = 1;
	/**
	 * Content view of the latest classdialog inflation; putData and showPopWindow both overwrite
	 * it.
	 */
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_detail);
		// init has to run before bind, because bind attaches listeners to the views that init and
		// initHead look up.
		init();
		bind();
	}
	
	@Override
	protected void onResume() {
		// onResume runs after onCreate and again when returning from SendCommentActivity, so the
		// detail, comments and praises reload every time, from their first rows. labelList is
		// cleared first because putData(true) appends the category name on each load.
		super.onResume();
		//防止数据重复添
		labelList.clear();
		startIndexComment = 0;
		startIndexPraise = 0;
		fillData();
		getCommnetsServer();
		getPraiseServer();
	}

	/**
	 * Runs through mHandler after the server accepts the solved state. It passes false so the
	 * category label is not appended a second time.
	 */
	private void UpdateGv() {
		help.setState(Constants.HELP_STATE.YESSOLVE);
		putData(false);
	}

	private void init() {
		// The field's own value, still 0 here, is the default when the extra is missing.
		this.id = getIntent().getIntExtra("id", id);
		layout=new LinearLayout(this);
		ischeck = 0;
		listlv = (PullToRefreshListView) findViewById(R.id.listlv);
		listContentRe = (RelativeLayout) findViewById(R.id.listContentRe);
		commentImgBt = (ImageView) findViewById(R.id.commentImgBt);
		praiseimgBt = (ImageView) findViewById(R.id.praiseimgBt);
		commentbtn = (TextView) findViewById(R.id.commentbtn);
		praisebtn = (TextView) findViewById(R.id.praisebtn);
		commendreBt = (RelativeLayout) findViewById(R.id.commendreBt);
		praisereBt = (RelativeLayout) findViewById(R.id.praisereBt);

		initHead();

		refreshableView = listlv.getRefreshableView();
		// The header holds the post itself, and isSelectable false keeps it from being clicked as
		// an item. List positions include header rows, and the item click maps position 2 to
		// comment 0.
		refreshableView.addHeaderView(headView, null, false);
		
		// The adapters wrap these same list objects. Each change-data method still hands the list
		// over again with setData before showing it.
		commentAdapter = new CommentAdapter(this, commentlist,commenttv);
		praiseAdapter=new PraiseAdapter(this, praiselist);
		listlv.setAdapter(commentAdapter);
		// The comment adapter is shown first, so the tag says so until a list answer changes it.
		listlv.setTag(REQUEST_COMMENT);
		// BOTH turns on pull-down, which reloads, and pull-up, which loads the next page.
		listlv.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void initHead() {
		// The header is inflated on its own and is not part of the content view, so initHead finds
		// its views through headView rather than through the activity.
		headView = LayoutInflater.from(this).inflate(R.layout.headview, null);
		picgv = (NoScrollGridView) headView.findViewById(R.id.picgv);
		labelgv = (NoScrollGridView) headView.findViewById(R.id.labelgv);
		contenttv = (ShowEmojiTextView) headView.findViewById(R.id.contenttv);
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
		transferSend = (RelativeLayout) headView
				.findViewById(R.id.transferSend);
		commentImg = (ImageView) headView.findViewById(R.id.commentImg);
		praiseimg = (ImageView) headView.findViewById(R.id.praiseimg);
		detailMoreChoose = (RelativeLayout) headView
				.findViewById(R.id.detail_more_choose);

		detailResultShow = (RelativeLayout) headView
				.findViewById(R.id.detail_result_show);
		detailShowTv = (TextView) headView.findViewById(R.id.result_show);
	}

	/**
	 * The column count depends on the number of pictures: one or four pictures use two columns,
	 * any other count uses three. With no pictures the grid is hidden but still receives an empty
	 * adapter.
	 */
	private void setPics() {
		if(photolist.size()==0){
			picgv.setVisibility(View.GONE);
		}
		if (photolist.size() == 1) {
			picgv.setNumColumns(2);
		} else if(photolist.size()==4){
			picgv.setNumColumns(2);
		}else{
			picgv.setNumColumns(3);
		}
		// Four pictures also narrow the grid to two thirds of getVmWidth(), so they sit as a 2 by
		// 2 block; every other count spans the full width.
		if(photolist.size()==4){
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(getVmWidth()*2/3, LinearLayout.LayoutParams.WRAP_CONTENT);
			picgv.setLayoutParams(params);
		}else{
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			picgv.setLayoutParams(params);
		}
		
		photoAdapter = new PhotoAdapter(this, photolist);
		picgv.setAdapter(photoAdapter);
	}

	private void bind() {

		commendre.setOnClickListener(this);
		praisere.setOnClickListener(this);
		transferSend.setOnClickListener(this);
		commendreBt.setOnClickListener(this);
		praisereBt.setOnClickListener(this);
		listlv.setOnScrollListener(this);

		detailMoreChoose.setOnClickListener(this);

		listlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent;
				// 评论回复
				if (ischeck == 0) {
					// position - 2 turns the list position into a commentlist index, so position 2
					// is comment 0. A reply to a comment the logged-in user wrote is refused with
					// a toast.
					if (commentlist.get(position - 2).getUserId().equals(MyApp
							.getInstance().readLoginUser().getId())) {
						Toast.makeText(HelpDetailActivity.this, "不能对自己回复！", Toast.LENGTH_LONG).show();
					} else {
						
						// The tag is set by init, changeDataComment and changeDataPraise, so it
						// says which list is shown; replies are offered only when comments are on
						// screen.
						if (listlv.getTag().equals(REQUEST_COMMENT)) {
							intent = new Intent(HelpDetailActivity.this,
									SendCommentActivity.class);
							// referId is the post, replyId is the comment's author, and replyInfo
							// carries "回复 " plus that author's name for SendCommentActivity.
							intent.putExtra("referId", help.getId());
							intent.putExtra("replyId", commentlist.get(
									position - 2).getUserId());
							intent.putExtra("type", Constants.COMMENT_TYPE.HELP);
							intent.putExtra("replyInfo",
									"回复 " + commentlist
											.get(position - 2).getUserName());
							
							startActivityForResult(intent,
									RESULT_CODE_SEND_COMMENT);
						}
					}

				}
			}
		});
		listlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				//下拉刷新
				startIndexComment = 0;
				
				isFirst = 2;
				getCommnetsServer();
				
				listlv.setRefreshing(true);
				// Cleared before getServerData, because its success path calls putData(true),
				// which appends the category again.
				labelList.clear();	
				getServerData();
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				
				// The tag decides which list pages, so a pull-up only advances the list that is on
				// screen.
				if (listlv.getTag().equals(REQUEST_COMMENT)) {
					if (isRequestDataComment) {
						// Steps by one less than the page size, because a full response keeps
						// pageSize - 1 rows and drops the last one as a look-ahead. With a page
						// size of 10: start 0 asks for 10 rows, 10 arrive, and rows 0 to 8 are
						// kept. The next start is 9, which asks for the dropped row again.
						startIndexComment += Constants.COMMON_PAGESIZE - 1;
						listlv.setRefreshing(true);
						getCommnetsServer();
					} else {
						
						// With nothing left to load, both the toast and onRefreshComplete wait
						// 1000 ms on a Handler bound to the main thread. The pull indicator stays
						// up for about a second.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(HelpDetailActivity.this, "木有数据了~", Toast.LENGTH_SHORT)
								.show();
								listlv.onRefreshComplete();
							}
						}, 1000);
						
					}

				}
				if (listlv.getTag().equals(REQUEST_PRAISE)) {

					if (isRequestDataPraise) {
						startIndexPraise += Constants.COMMON_PAGESIZE - 1;
						listlv.setRefreshing(true);
						getPraiseServer();
					} else {
						
						// Unlike the comment branch, the toast appears at once and only
						// onRefreshComplete is delayed.
						Toast.makeText(HelpDetailActivity.this, "木有数据了~", Toast.LENGTH_SHORT)
						.show();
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

	private void fillData() {
		getServerData();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.commendre) {
			// ischeck is set before setCommentData, so a fetch that call starts finds the comment
			// tab selected when its answer arrives.
			ischeck = 0;
			setCommentData();
		} else if (v.getId() == R.id.praisere) {
			// setPraiseData may start getPraiseServer, but its answer is handled after this click
			// returns. By then ischeck is already 1, so the praises are still shown.
			setPraiseData();
			ischeck = 1;
		} else if (v.getId() == R.id.transferSend) {
			// Until the detail answer arrives there is no help to share, praise or comment on.
			if (help == null) return;
			share();
		} else if (v.getId() == R.id.praisereBt) {
			if (help == null) return;
			clickPraise();
		} else if (v.getId() == R.id.commendreBt) {
			if (help == null) return;
			Intent intent = new Intent(HelpDetailActivity.this,
					SendCommentActivity.class);
			intent.putExtra("referId", help.getId());
			intent.putExtra("type", Constants.COMMENT_TYPE.HELP);
			startActivityForResult(intent, RESULT_CODE_SEND_COMMENT);
		} else if (v.getId() == R.id.detail_more_choose) {
			// baseLoginUser comes from BaseActivity; showPopWindow compares its id with the post's
			// author.
			showPopWindow(baseLoginUser.getId());
		}

	}

	// 分享
	private void share() {
	       // The title, text, comment and site are fixed strings; only the image comes from the
	       // post.
	       ShareSDK.initSDK(this);
	       OnekeyShare oks = new OnekeyShare();
	       //关闭sso授权
	       oks.disableSSOWhenAuthorize(); 

	    // title标题
	       oks.setTitle("示例社区");
	    // titleUrl是标题的网络链接
	       oks.setTitleUrl("http://fir.im/upka");
	    // text是分享文本
	       oks.setText("一键开门，值得拥有！");
	    // 取第一张图片作为分享图片
	       String imageUrl=help.getPic();
	       // A help without pictures (null or empty pic) is shared without an image; otherwise
	       // split returns at least one element unless the string holds only commas, so normally
	       // the first picture is used.
	       String[] imageUrls=StringUtils.isNotBlank(imageUrl) ? imageUrl.split(",") : new String[0];
	       if (imageUrls.length>0) {
	    	   oks.setImageUrl(Constants.ServerURL.IMG_ACCESS_URL+imageUrls[0]);
       	   } 
	    // comment是对这条分享的评论
	       oks.setComment("评论文本");
	    // 网站名称
	       oks.setSite("示例社区");
	    // siteUrl是分享此内容的网站地址
	       oks.setSiteUrl("http://fir.im/upka");
	     // 启动分享GUI
	       oks.show(this);
	}

	/**
	 * Highlights the comment tab and greys the praise tab. With no comments loaded it fetches them
	 * instead of swapping adapters, and getCommnetsServer shows them if the comment tab is still
	 * selected.
	 */
	private void setCommentData() {
		commentImg.setImageResource(R.drawable.detial_pl_icon2_03);
		commenttv.setTextColor(this.getResources().getColor(R.color.blue));
		praiseimg.setImageResource(R.drawable.detial_zan_icon_06);
		praisetv.setTextColor((this.getResources()
				.getColor(R.color.cloud_gray_txt)));
		if (commentlist.size() == 0) {
			getCommnetsServer();
		} else {
			listlv.setAdapter(commentAdapter);

			changeDataComment();
		}
	}

	/**
	 * Mirror of setCommentData for praises. With an empty praiselist it fetches, and
	 * getPraiseServer shows the rows only if ischeck is 1 by then.
	 */
	private void setPraiseData() {
		commentImg.setImageResource(R.drawable.detial_pl_icon_03);
		commenttv.setTextColor((this.getResources()
				.getColor(R.color.cloud_gray_txt)));
		praiseimg.setImageResource(R.drawable.detial_zan_icon2_06);
		praisetv.setTextColor((this.getResources().getColor(R.color.blue)));
		if (praiselist.size() == 0) {
			getPraiseServer();
		} else {

			listlv.setAdapter(praiseAdapter);
			changeDataPraise();
		}
	}

	/**
	 * goPraise decides between praising and cancelling from help.getHasPraise(), so the same
	 * button toggles.
	 */
	private void clickPraise() {
		goPraise();
	}

	private void showPopWindow(Integer creatorId) {

		// Integer.equals compares values, so the ids match by number. Anyone but the author gets a
		// toast and no dialog.
		if (!creatorId.equals(help.getUserId())) {

			Toast.makeText(this, "您没权限操作该动态", Toast.LENGTH_SHORT).show();
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);

			builder.setTitle("");
			view = LayoutInflater.from(this).inflate(R.layout.classdialog,
					null);

			builder.setView(view);
			dlg = builder.create();
			dlg.show();

			dialog_solve = (LinearLayout) view
					.findViewById(R.id.dialog_solve);
			// A post that is already solved hides the row that would call solveOpeHelp, leaving
			// delete and cancel.
			if (help.getState()==Constants.HELP_STATE.YESSOLVE) {
				dialog_solve.setVisibility(View.GONE);
			}
			LinearLayout dialog_delete  = (LinearLayout) view
					.findViewById(R.id.dialog_delete);
			LinearLayout dialog_cancle  = (LinearLayout) view
					.findViewById(R.id.dialog_cancle);
			// Each row dismisses the dialog first; delete and solve then post to the server with
			// the current help.
			dialog_delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dlg.dismiss();
					deleteHelp(help);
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
					solveOpeHelp(help);
				}
			});
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@SuppressLint("ShowToast")
	public void getServerData() {
		RequestParams params = new RequestParams();
		// userId is added only when someone is logged in.
		params.put("id", id);
		if (baseLoginUser != null) {
			params.put("userId", baseLoginUser.getId());
		}
		ManGoHttpClient.post(Constants.ServerURL.helpdetail, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						// The loopj JSONObject is parsed again with fastjson so that "help" maps
						// onto the Help class.
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
								.toString());
						if (result.getBoolean("success")) {
							// help is null until this response arrives, and many handlers read it;
							// each reload switches the tabs back to comments (ischeck 0, then
							// setCommentData).
							help = result.getObject("help", Help.class);
							ischeck = 0;
							setCommentData();
							// true makes this load append the category label; onResume and
							// pull-down cleared labelList before it.
							putData(true);
						} else {
							Toast.makeText(HelpDetailActivity.this,
									result.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(HelpDetailActivity.this, "获取详情失败", Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(HelpDetailActivity.this,
								"获取详情失败，请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 显示详情
	 * 
	 * @param isUpdate 是否添加分类标签
	 */
	private void putData(boolean isUpdate) {
		// Fills the header from help, so it must run only after getServerData has set help.
		contenttv.setContent(help.getContent());
		name.setText(help.getUserName());
		time.setText(help.getTimeStr());
		view = LayoutInflater.from(this).inflate(R.layout.classdialog,
				null);
		dialog_solve = (LinearLayout) view
				.findViewById(R.id.dialog_solve);
		// The "more" button is shown only to the author; with nobody logged in it stays hidden.
		if (baseLoginUser != null && baseLoginUser.getId().equals(help.getUserId())) {
			detailMoreChoose.setVisibility(View.VISIBLE);
			//已解决的状态不显示
			if (help.getState() ==Constants.HELP_STATE.YESSOLVE) {
				dialog_solve.setVisibility(View.GONE);
			}
		}

		// The state badge is always shown: blue "已解决" for YESSOLVE and red "未解决" for any other
		// state, with the colours given as ARGB ints.
		detailResultShow.setVisibility(View.VISIBLE);

		if (help.getState() == Constants.HELP_STATE.YESSOLVE) {
			detailShowTv.setText("已解决");
			detailShowTv.setTextColor(0xff46adfa);
		} else {
			detailShowTv.setText("未解决");
			detailShowTv.setTextColor(0xffff0000);
		}

		// The counts come from the server here; goPraise later changes praiseCount locally without
		// reloading.
		commenttv.setText(help.getCommentCount()+"");
		praisetv.setText(help.getPraiseCount() + " ");

		// A new list on each load, and setPics builds a fresh PhotoAdapter over it.
		photolist = StringUtils.strToList(help.getPic());

		String imageUrl = Constants.ServerURL.IMG_ACCESS_URL
				+ help.getUserPic()
				+ "@300w_300h_1e_1c_75Q.jpg";
		ImageLoaderUtils.initImage(this, imageUrl, headImg,
				R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher);

		// Only the praised state is applied here. When hasPraise is false the button keeps its
		// layout look or whatever goPraise last set.
		if (help.getHasPraise()) {
			praiseimgBt.setImageResource(R.drawable.detial_zan_icon2_06);
			praisebtn.setText("取消点赞");
			praisebtn.setTextColor(getResources().getColor(R.color.blue));
		}

		setPics();
		// This local variable shadows the static field of the same name.
		Integer type = help.getType();
		if (isUpdate) {
			labelList.add(help.getCategoryName());
		}
		LabelAdapter labelAdapter = new LabelAdapter(this, labelList, type);
		labelgv.setAdapter(labelAdapter);
	}

	/**
	 * 请求服务器 留言列表
	 */
	@SuppressLint("ShowToast")
	public void getCommnetsServer() {
		RequestParams params = new RequestParams();
		params.put("id", id);
		// The offset comes from the shared field, which pull-down, onResume and pull-up change
		// before calling.
		params.put("startIndex", startIndexComment);
		params.put("pageSize", Constants.COMMON_PAGESIZE);
		ManGoHttpClient.post(Constants.ServerURL.helpcommentlist, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
								.toString());
						if (result.getBoolean("success")) {
							List<Comment> oLists = com.alibaba.fastjson.JSONObject
									.parseArray(result.getString("list"),
											Comment.class);
							// Offset 0 means a fresh first page, so the old rows are dropped;
							// later pages append.
							if (startIndexComment == 0) {
								commentlist.clear();
							}
							if (oLists != null && oLists.size() != 0) {
								// Fewer rows than requested means the end was reached and all are
								// kept. A full page drops its last row as a sign that more exist,
								// and that row is fetched again as the first of the next page.
								if (oLists.size() < Constants.COMMON_PAGESIZE) {
									commentlist.addAll(oLists);
									isRequestDataComment = false;
								} else {
									oLists.remove(oLists.size() - 1);
									commentlist.addAll(oLists);
									isRequestDataComment = true;
								}
							} else {

								// A null or empty list also ends paging.
								isRequestDataComment = false;
							}

							// The comments go on screen only while their tab is selected;
							// otherwise they are kept for it.
							if (ischeck == 0) {
								changeDataComment();
							} else {
								listlv.onRefreshComplete();
							}
						} else {
							listlv.onRefreshComplete();
							// Undoes the pull-up step so the same page is asked for next time. At
							// offset 0 nothing is subtracted, which keeps the offset from going
							// negative.
							if (startIndexComment > 0) startIndexComment -= (Constants.COMMON_PAGESIZE - 1);
							Toast.makeText(HelpDetailActivity.this,
									result.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						listlv.onRefreshComplete();
						if (startIndexComment > 0) startIndexComment -= (Constants.COMMON_PAGESIZE - 1);
						Toast.makeText(HelpDetailActivity.this, "获取资讯失败", Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						listlv.onRefreshComplete();
						if (startIndexComment > 0) startIndexComment -= (Constants.COMMON_PAGESIZE - 1);
						Toast.makeText(HelpDetailActivity.this,
								"获取资讯失败，请检查网络", Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 请求服务器 点赞列表
	 */
	@SuppressLint("ShowToast")
	public void getPraiseServer() {
		RequestParams params = new RequestParams();
		params.put("id", id);
		// Same paging scheme as getCommnetsServer, using startIndexPraise, isRequestDataPraise and
		// the ischeck == 1 test.
		params.put("startIndex", startIndexPraise);
		params.put("pageSize", Constants.COMMON_PAGESIZE);
		ManGoHttpClient.post(Constants.ServerURL.helppraiselist, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
								.toString());
						if (result.getBoolean("success")) {
							List<Praise> oLists = com.alibaba.fastjson.JSONObject.parseArray(
									result.getString("list"), Praise.class);
							if (startIndexPraise == 0) {
								praiselist.clear();
							}
							if (oLists != null && oLists.size() != 0) {

								if (oLists.size() < Constants.COMMON_PAGESIZE) {
									praiselist.addAll(oLists);
									isRequestDataPraise = false;
								} else {
									oLists.remove(oLists.size() - 1);
									praiselist.addAll(oLists);
									isRequestDataPraise = true;
								}
							} else {

								isRequestDataPraise = false;
							}

							// The praises go on screen only while their tab is selected;
							// otherwise they are kept for it.
							if (ischeck == 1) {
								changeDataPraise();
							} else {
								listlv.onRefreshComplete();
							}
						} else {
							listlv.onRefreshComplete();
							// Rolls back the pull-up step on a refused answer, the same way as the
							// comment list.
							if (startIndexPraise > 0) startIndexPraise -= (Constants.COMMON_PAGESIZE - 1);
							Toast.makeText(HelpDetailActivity.this,
									result.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						listlv.onRefreshComplete();
						if (startIndexPraise > 0) startIndexPraise -= (Constants.COMMON_PAGESIZE - 1);
						Toast.makeText(HelpDetailActivity.this, "获取点赞失败", Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						listlv.onRefreshComplete();
						if (startIndexPraise > 0) startIndexPraise -= (Constants.COMMON_PAGESIZE - 1);
						Toast.makeText(HelpDetailActivity.this,
								"获取点赞失败，请检查网络", Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * 点赞
	 */
	@SuppressLint("ShowToast")
	public void goPraise() {
		RequestParams params = new RequestParams();
		// referId is the id field from the intent; userId and token are sent only for a logged-in
		// user.
		params.put("type", Constants.PRAISE_TYPE.HELP);
		params.put("referId", id);
		if (baseLoginUser != null) {
			params.put("userId", baseLoginUser.getId());
			params.put("token", baseLoginUser.getToken());
		}
		// The current help.getHasPraise() picks cancelPraise or newPraise; it is read again in the
		// response to choose the branch.
		ManGoHttpClient.post(help.getHasPraise() ? Constants.ServerURL.cancelPraise
				: Constants.ServerURL.newPraise, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
								.toString());
						// Both branches highlight the praise tab the same way. They differ in the
						// button, the row list and the direction of the count.
						if (result.getBoolean("success")) {
							if (help.getHasPraise()) {
								commentImg
										.setImageResource(R.drawable.detial_pl_icon_03);
								commenttv
										.setTextColor((getResources()
												.getColor(R.color.cloud_gray_txt)));
								praiseimg
										.setImageResource(R.drawable.detial_zan_icon2_06);
								praisetv.setTextColor((getResources()
										.getColor(R.color.blue)));
								praisebtn.setTextColor((getResources()
										.getColor(R.color.cloud_gray_txt)));
								// Removes the current user's entry if it is among the loaded rows;
								// the loop does not step back after a removal, so two entries side
								// by side would skip the second. The button and the count change
								// whether or not the entry was loaded.
								for (int i = 0; i < praiselist.size(); i++) {
									if (praiselist.get(i).getUserId()
											.equals(baseLoginUser.getId())) {
										praiselist.remove(i);
									}
								}
								praiseimgBt
										.setImageResource(R.drawable.detial_zan_icon_06);
								praisebtn.setText("点赞");
								// The count and praisetv change locally; the detail is not fetched
								// again.
								help.setPraiseCount(help
										.getPraiseCount() - 1);
								praisetv.setText(help.getPraiseCount() + "");
							} else {
								commentImg
										.setImageResource(R.drawable.detial_pl_icon_03);
								commenttv
										.setTextColor((getResources()
												.getColor(R.color.cloud_gray_txt)));
								praiseimg
										.setImageResource(R.drawable.detial_zan_icon2_06);
								praisetv.setTextColor((getResources()
										.getColor(R.color.blue)));
								praiseimgBt
										.setImageResource(R.drawable.detial_zan_icon2_06);
								praisebtn.setText("取消点赞");
								praisebtn.setTextColor((getResources()
										.getColor(R.color.blue)));
								// A local Praise built from the login user is appended so the new
								// praise shows at once. It carries only the user's id, name and
								// picture.
								Praise pp = new Praise();
								pp.setUserId(baseLoginUser.getId());
								pp.setUserName(baseLoginUser.getName());
								pp.setPic(baseLoginUser.getPic());
								praiselist.add(pp);
								help.setPraiseCount(help.getPraiseCount() + 1);
								praisetv.setText(help.getPraiseCount() + "");
							}
							praiseAdapter.setData(praiselist);
							// Flipped after both branches, since each branch reads the old value
							// to choose what to show. Both branches select the praise tab, so
							// ischeck follows and the praise list is shown.
							help.setHasPraise(!help.getHasPraise());
							ischeck = 1;
							changeDataPraise();
						} else {
							Toast.makeText(HelpDetailActivity.this,
									result.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(HelpDetailActivity.this, "点赞失败", Toast.LENGTH_SHORT)
								.show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(HelpDetailActivity.this,
								"点赞失败，请检查网络", Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * Puts commentlist on screen and sets the tag that pull-up and item clicks read. After a
	 * pull-up the offset is above 0 and the list jumps to the last row, while a first page keeps
	 * the top. onRefreshComplete ends any pull that is in progress.
	 */
	private void changeDataComment() {
		Log.e("aa_", "changeDataPraise: +comment");
		commentAdapter.setData(commentlist);
		listlv.setAdapter(commentAdapter);
		listlv.requestFocusFromTouch();
		if (startIndexComment != 0) {
			listlv.getRefreshableView().setSelection(commentlist.size() - 1);
		}
		commentAdapter.notifyDataSetChanged();
		listlv.onRefreshComplete();
		listlv.setTag(REQUEST_COMMENT);
	}

	/**
	 * Unlike changeDataComment, this always selects the last praise row, or row 0 when there are
	 * none, and then marks the tag as praises.
	 */
	private void changeDataPraise() {
		Log.e("aa_", "changeDataPraise: +praise");
		praiseAdapter.setData(praiselist);
		listlv.setAdapter(praiseAdapter);
		listlv.requestFocusFromTouch();
		if (praiselist.size() > 0) {
			listlv.getRefreshableView().setSelection(praiselist.size() - 1);
		} else{
			
			listlv.getRefreshableView().setSelection(0);
		}
		praiseAdapter.notifyDataSetChanged();
		listlv.onRefreshComplete();
		listlv.setTag(REQUEST_PRAISE);
	}
	
	/**
	 * On success the activity finishes with a toast; on a refused answer or a failure it stays
	 * open and shows a toast.
	 */
	private void deleteHelp(Help help) {
		RequestParams params = new RequestParams();
		params.put("id", help.getId());
		if (baseLoginUser != null) {
			params.put("userId", baseLoginUser.getId());
			params.put("token", baseLoginUser.getToken());
		}
		ManGoHttpClient.post(Constants.ServerURL.delHelp, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
								.toString());
						if (result.getBoolean("success")) {
							Toast.makeText(HelpDetailActivity.this,
									"删除成功！", Toast.LENGTH_SHORT)
									.show();
							finish();
						} else {
							Toast.makeText(HelpDetailActivity.this,
									result.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(HelpDetailActivity.this,
								"删除帮帮忙失败," + responseString, Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(HelpDetailActivity.this, "删除帮帮忙失败，请检查网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

	/**
	 * Asks the server to set the post's state to YESSOLVE. On success the screen changes through
	 * mHandler and UpdateGv rather than a direct call.
	 */
	public void solveOpeHelp(Help help) {
		RequestParams params = new RequestParams();
		params.put("id", help.getId());
		if (baseLoginUser != null) {
			params.put("userId", baseLoginUser.getId());
			params.put("token", baseLoginUser.getToken());
		}
		params.put("state", Constants.HELP_STATE.YESSOLVE);
		ManGoHttpClient.post(Constants.ServerURL.updateHelpState, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						com.alibaba.fastjson.JSONObject result = com.alibaba.fastjson.JSONObject.parseObject(response
								.toString());
						if (result.getBoolean("success")) {
							Toast.makeText(HelpDetailActivity.this,
									"更新状态成功", Toast.LENGTH_SHORT)
									.show();
							// 通知界面更新为已解决
							Message msg = new Message();
							msg.what = update_gv;
							mHandler.sendMessage(msg);
						} else {
							Toast.makeText(HelpDetailActivity.this,
									result.getString("info"),
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {
						Toast.makeText(HelpDetailActivity.this,
								"删除帮帮忙失败," + responseString, Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, responseString,
								throwable);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable, JSONObject errorResponse) {
						Toast.makeText(HelpDetailActivity.this, "删除帮帮忙失败，请检查网络",
								Toast.LENGTH_SHORT).show();
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
					}
				});
	}

}
