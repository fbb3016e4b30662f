/*
 * Binds a list of pickup records to item_pickup rows, and keeps each row's three TextViews in a
 * ViewHolder stored in the view's tag so that recycled rows skip the lookups. The list is held by
 * reference and swapped through setData, which also asks the list view to redraw. For each
 * position, getView reads the record, fills in the time and the express number, and picks a
 * coloured status label from its status code.
 */
package com.welleno.community.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welleno.community.R;
import com.welleno.community.pojo.PickupInfo;
import com.welleno.community.pojo.Praise;

import java.util.List;

/**
 * 代取件
 * Adapter for the pickup list; each row shows delivery time, express number and a coloured
 * status label.
 */
public class Pickupdapter  extends BaseAdapter {
	private Context context;	
	private List<PickupInfo> list;
	private boolean flag = false;
	public Pickupdapter(Context context, List<PickupInfo> list) {
		super();
		this.context = context;
		this.list = list;
	}
	
	public void setData(List<PickupInfo> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	
	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be built before any data arrives.
		return list != null ? list.size() : 0;
	}

	@Override
	public Praise getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 6;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder=null;	
		// The record is read before any view work, so a list must be set whenever getCount reports
		// rows.
		final PickupInfo pickupInfo=list.get(position);
		// A new row is inflated and its views are looked up once, then parked in the tag; a
		// recycled row just takes its holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pickup, null);
			holder = new ViewHolder();
            initView(holder, convertView);
            convertView.setTag(holder);
        }else{
        	holder = (ViewHolder)convertView.getTag();
        }
		holder.timeTv.setText(pickupInfo.getDeliveryTime());
		holder.oddNumbers.setText(pickupInfo.getExpressNumber());
		// Codes 1, 3 and 5 share one colour and the overdue codes 2 and 4 share another. Any other
		// code sets no text, so a recycled row keeps the label it showed for its previous record.
		if (pickupInfo.getStatus()==1){
			holder.stateTv.setText(Html.fromHtml("<font color='#67BBFA'>已投件</font>"));//1已投件 2 逾期 3已取 4 逾期退回件 5快递员取回
		}
		if (pickupInfo.getStatus()==2){
			holder.stateTv.setText(Html.fromHtml("<font color='#FF6868'>逾期</font>"));//1已投件 2 逾期 3已取 4 逾期退回件 5快递员取回
		}
		if (pickupInfo.getStatus()==3){
			holder.stateTv.setText(Html.fromHtml("<font color='#67BBFA'>已取</font>"));//1已投件 2 逾期 3已取 4 逾期退回件 5快递员取回
		}
		if (pickupInfo.getStatus()==4){
			holder.stateTv.setText(Html.fromHtml("<font color='#FF6868'>逾期退回</font>"));//1已投件 2 逾期 3已取 4 逾期退回件 5快递员取回
		}
		if (pickupInfo.getStatus()==5){
			holder.stateTv.setText(Html.fromHtml("<font color='#67BBFA'>快递员取回</font>"));//1已投件 2 逾期 3已取 4 逾期退回件 5快递员取回
		}
		return convertView;
	}
	public final class ViewHolder{
		private TextView timeTv;//时间
		private TextView oddNumbers;//快递单号
		private TextView stateTv;//状态
	}
	/**
	 * The holder's fields are filled here and written by getView straight after, so this must run
	 * before the first setText.
	 */
	private void initView(ViewHolder holder,View convertView) {
	holder.timeTv = (TextView) convertView.findViewById(R.id.timeTv);
	holder.oddNumbers = (TextView) convertView.findViewById(R.id.oddNumbers);
	holder.stateTv = (TextView) convertView.findViewById(R.id.stateTv);
	}
}
