/*
 * Shows second-hand market trades as list rows and lets the owner of a trade mark it sold or
 * delete it. getView fills each recycled row through a ViewHolder from the Trade at that position,
 * and shows the menu icon only on rows whose trade belongs to the adapter's user. Tapping that
 * icon opens a dialog through showWindow, and its options call deleteTrade or solveOpeTrade. Each
 * of those posts to the server and, when the JSON reply carries a true success flag, changes the
 * shared trade list or the trade's state, then calls notifyDataSetChanged so the rows redraw.
 */
package com.welleno.community.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.welleno.community.R;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Trade;
import com.welleno.community.pojo.User;
import com.welleno.network.ManGoHttpClient;
import com.welleno.util.ImageLoaderUtils;
import com.welleno.util.ShowEmojiTextView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MarketAdapter extends BaseAdapter {
	private Context context;
	private List<Trade> list;
	private boolean flag =false;
	/**
	 * Holds the dialog showWindow opened last; its option listeners dismiss whichever dialog this
	 * field refers to at click time.
	 */
	private Dialog dlg;
	/**
	 * The signed-in user: its id decides which rows are owned, and its id and token go with each
	 * request.
	 */
	private User user;
	public MarketAdapter(Context c,List<Trade> list,User user)
	{
		this.context=c;
		this.list=list;
		this.user = user;
	}
	public void setData(List<Trade> list)
	{
		this.list=list;
	}
	public void setFlag(boolean flag)
	{
		this.flag = flag;
	}
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Trade getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 6;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Trade trade = list.get(position);
		ViewHolder mHolder;
		if(convertView==null)
		{
			// A row is inflated and bound only when no recycled view is given; otherwise the
			// holder saved in the tag is reused, so every field set below is set on both branches
			// to overwrite what the previous trade left.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_market,null);
			mHolder = new ViewHolder();
			initView(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		else
		{
			mHolder=(ViewHolder)convertView.getTag();
		}
		// Only the first entry of the comma-separated pic string is shown: for "a.jpg,b.jpg" the
		// request is IMG_ACCESS_URL + "a.jpg" followed by the 300x300 size suffix.
		String url = Constants.ServerURL.IMG_ACCESS_URL+trade.getPic().split(",")[0] +"@300w_300h_1e_1c_75Q.jpg";
		ImageLoaderUtils.initImageRadius(context, url, mHolder.img,R.drawable.ic_launcher,R.drawable.ic_launcher, R.drawable.ic_launcher,25);
		// Levels above NEWTHREE all show the NEWTHREE label; lower levels index NEW_OLD_LIST
		// directly.
		if(trade.getLevel()>Constants.TRADE_LEVEL.NEWTHREE){
			mHolder.level.setText(Constants.NEW_OLD_LIST().get(Constants.TRADE_LEVEL.NEWTHREE));
		}else{
			mHolder.level.setText(Constants.NEW_OLD_LIST().get(trade.getLevel()));
		}
		mHolder.pricetv.setText(" ￥"+trade.getMinPrice());
		mHolder.contenttv.setContent(trade.getContent());
		// The menu icon is hidden with INVISIBLE rather than GONE, so it keeps its space and other
		// users' rows lay out the same as the owner's.
		if(!trade.getUserId().equals(user.getId())){
			mHolder.chooseIm.setVisibility(View.INVISIBLE);
		}else{
			mHolder.chooseIm.setVisibility(View.VISIBLE);
		}
		// The label and its colour follow the state: SELLED shows in blue, any other state in red.
		if(trade.getState()==Constants.TRADE_STATE.SELLED){
			mHolder.showOpeTv.setText("已出售");
			mHolder.showOpeTv.setTextColor(0xff46adfa);
		}else{
			mHolder.showOpeTv.setText("未出售");
			mHolder.showOpeTv.setTextColor(0xffff0000);
		}
		mHolder.chooseIm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出操作菜单
				showWindow(trade, position);
			}
		});
		return convertView;
	}

	private void showWindow(final Trade trade, final int position) {

		// Ownership is checked again here, so for a row the user doesn't own the tap only shows a
		// toast.
		if(!user.getId().equals(trade.getUserId())){
			Toast.makeText(context, "您没权限操作该动态", Toast.LENGTH_SHORT).show();
		}else{
			AlertDialog.Builder builder=new AlertDialog.Builder(context);
			builder.setTitle("");
			View view = LayoutInflater.from(context).inflate(R.layout.classdialog, null);
			builder.setView(view);
			dlg = builder.create();
			dlg.show();
			LinearLayout dialog_solve = (LinearLayout) view.findViewById(R.id.dialog_solve);
			TextView operateName = (TextView)view.findViewById(R.id.operateName);
			operateName.setText("已出售");
			// A trade already sold can't be marked sold again, so that option is hidden and only
			// delete and cancel remain.
			if(trade.getState()==Constants.TRADE_STATE.SELLED){
				dialog_solve.setVisibility(View.GONE);
			}
			LinearLayout dialog_delete = (LinearLayout) view.findViewById(R.id.dialog_delete);
			LinearLayout dialog_cancle = (LinearLayout) view.findViewById(R.id.dialog_cancle);
			dialog_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The dialog closes before the request starts, and the network call then runs
					// asynchronously.
					dlg.dismiss();
					deleteTrade(trade);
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
					solveOpeTrade(trade,position);
				}
			});
		}
	
	}

	/**
	 * The trade itself is removed on success, found in the list as it is then, since rows may have
	 * shifted while the request was pending.
	 */
	private void deleteTrade(final Trade trade) {
		RequestParams params = new RequestParams();
		params.put("id", trade.getId());
		// userId and token are sent only when a user is set.
		if(user != null){
			params.put("userId", user.getId());
			params.put("token", user.getToken());
		}
		ManGoHttpClient.post(Constants.ServerURL.delTrade, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The org.json reply is parsed again with fastjson through its string form before
				// the success flag is read.
				com.alibaba.fastjson.JSONObject res = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
					if(!res.getBoolean("success")){
						Toast.makeText(context, res.getString("info"), Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(context, "删除成功！", Toast.LENGTH_SHORT).show();
						list.remove(trade);
						
						// setData gets the same list back, so it only reassigns the reference;
						// notifyDataSetChanged is what redraws the list without the removed row.
						setData(list);
						notifyDataSetChanged();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				// Called when the reply body can't be parsed as JSON; the raw body is appended to
				// the message.
				Toast.makeText(context, "删除二手市场失败,"+responseString, Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				// Called for failures whose body is JSON or absent, such as when there is no
				// connection.
				Toast.makeText(context, "删除二手市场失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		
		});
	}
	/**
	 * Marks the trade sold on the server and, on success, in the local copy as well, so the row
	 * switches to the sold label and the menu stops offering the sold option.
	 */
	public void solveOpeTrade(final Trade trade,final int position){
		RequestParams params = new RequestParams();
		params.put("id", trade.getId());
		if(user != null){
			params.put("userId", user.getId());
			params.put("token", user.getToken());
		}
		params.put("state", Constants.TRADE_STATE.SELLED);
		ManGoHttpClient.post(Constants.ServerURL.updateTradeState, params, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				com.alibaba.fastjson.JSONObject res = com.alibaba.fastjson.JSONObject.parseObject(response.toString());
					if(!res.getBoolean("success")){
						Toast.makeText(context, res.getString("info"), Toast.LENGTH_SHORT).show();
					}else {
						Toast.makeText(context, "更新二手市场成功！", Toast.LENGTH_SHORT).show();
						
						// The same Trade object is held in list, so changing its state here shows
						// up in getView on the next redraw.
						trade.setState(Constants.TRADE_STATE.SELLED);
						setData(list);
						notifyDataSetChanged();
				}
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				Toast.makeText(context, "更新二手市场失败,"+responseString, Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, responseString, throwable);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					JSONObject errorResponse) {
				Toast.makeText(context, "更新二手市场失败，请检查网络", Toast.LENGTH_SHORT).show();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		
		});
	}
	/**
	 * Caches a row's child views in the row's tag, so findViewById runs once per inflated row
	 * rather than on every bind.
	 */
	public final class ViewHolder
	{
		public ShowEmojiTextView contenttv;
		public ImageView img;
		private TextView level;
		private TextView pricetv;
		public RelativeLayout more_choose_class;
		private TextView showOpeTv;
		public RelativeLayout resultLayout;
		public LinearLayout dialogSolveLinout;
		public ImageView chooseIm;
	}
	/**
	 * Looks up each child view by id; getView calls it only for newly inflated rows.
	 */
	private void initView(ViewHolder mHolder,View convertView) {
		mHolder.img=(ImageView) convertView.findViewById(R.id.img);
		mHolder.level=(TextView) convertView.findViewById(R.id.level);
		mHolder.pricetv=(TextView) convertView.findViewById(R.id.pricetv);
		mHolder.contenttv = (ShowEmojiTextView) convertView.findViewById(R.id.contenttv);
		mHolder.more_choose_class = (RelativeLayout) convertView.findViewById(R.id.more_choose_class);
		mHolder.showOpeTv = ((TextView) convertView.findViewById(R.id.showOpeTv));
		mHolder.resultLayout = (RelativeLayout) convertView.findViewById(R.id.resultLayout);
		mHolder.dialogSolveLinout = (LinearLayout) convertView.findViewById(R.id.dialog_solve);
		mHolder.chooseIm =  (ImageView) convertView.findViewById(R.id.chooseIm);
	}

}
