/*
 * Lists equipment entries, each with an image, SIP account, name and a call button. Tapping the
 * button starts DiyAlertDialog for a result and passes the account and button text as extras, so
 * the hosting activity gets the outcome in onActivityResult under
 * MonitorActivity.REQUEST_CODE_CALL. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.welleno.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleno.community.R;
import com.welleno.community.activity.DiyAlertDialog;
import com.welleno.community.activity.MonitorActivity;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Equipment;
import com.welleno.custom.CircleImageView;
import com.welleno.util.ImageLoaderUtils;

import java.util.List;

public class MonitorAdapter extends BaseAdapter {
	private Context context;
	private List<Equipment> list;
	private boolean flag =false;
	private Activity activity;
	public MonitorAdapter(Context c,List<Equipment> list)
	{
		this.context=c;
		this.list=list;
		// The context must be an Activity, because it is cast here to start the confirm dialog for
		// a result; any other Context throws ClassCastException.
		this.activity=(Activity) c;
	}
	public void setData(List<Equipment> list)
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
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Equipment ep = list.get(position);
		ViewHolder mHolder;
		if(convertView==null)
		{
			convertView = LayoutInflater.from(context).inflate(R.layout.item_monitor_out,null);
			mHolder = new ViewHolder();
			initView(mHolder, convertView);
			convertView.setTag(mHolder);
		}
		else
		{
			mHolder=(ViewHolder)convertView.getTag();
		}
		// pic is used whole as a single image path, with the 300x300 suffix appended.
		String url = Constants.ServerURL.IMG_ACCESS_URL+ep.getPic() +"@300w_300h_1e_1c_75Q.jpg";
		ImageLoaderUtils.initImage(context, url, mHolder.headImg, R.drawable.ic_launcher, R.drawable.ic_launcher,R.drawable.ic_launcher);
		mHolder.sipact.setText("SIP账号:"+ep.getSipact());
		mHolder.buildingname.setText(ep.getName());
		// A new listener is set on each bind, so a recycled row calls the account of the equipment
		// it now shows, not the one it showed before.
		mHolder.callImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//弹出呼叫确认对话框
				activity.startActivityForResult(new Intent(activity,DiyAlertDialog.class ).putExtra("titleIsCancel", true).putExtra("msg", "是否呼叫"+ep.getSipact()+"?").putExtra("cancel", true).putExtra("sureStr", "呼叫").putExtra("str", ep.getSipact()), MonitorActivity.REQUEST_CODE_CALL);
			}
		});
		return convertView;
	}

	public final class ViewHolder
	{
		public CircleImageView headImg;
		public ImageView callImg;
		public TextView sipact;
		public TextView buildingname;
	}
	private void initView(ViewHolder mHolder,View convertView) {
		mHolder.headImg=(CircleImageView) convertView.findViewById(R.id.headImg);
		mHolder.callImg=(ImageView) convertView.findViewById(R.id.callImg);
		mHolder.sipact=(TextView) convertView.findViewById(R.id.sipact);
		mHolder.buildingname=(TextView) convertView.findViewById(R.id.buildingname);
	}

}
