/*
 * Lists family members, one row each with avatar, relation label with name, and phone number. The
 * call and remove icons do nothing by themselves: each starts DiyAlertDialog for a result on the
 * hosting Activity, using request codes from FamilyActivity, so that Activity handles the user's
 * answer. The constructor casts its context to Activity, so the adapter must be created with an
 * Activity.
 */
package com.welleno.community.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welleno.community.R;
import com.welleno.community.activity.DiyAlertDialog;
import com.welleno.community.activity.FamilyActivity;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.User;
import com.welleno.custom.CircleImageView;
import com.welleno.util.ImageLoaderUtils;

import java.util.List;

/**
 * 家庭成员Adapter
 * 
 * 
 */
public class FamilyAdapter extends BaseAdapter {

	private Context context;
	private List<User> list;
	private boolean flag = false;
	private Activity activity;
	
	public FamilyAdapter(Context context, List<User> list) {
		this.context = context;
		this.list = list;
		// Throws ClassCastException when the context is not an Activity.
		activity = (Activity) context;
	}

	/**
	 * Does not redraw; the caller must call notifyDataSetChanged.
	 */
	public void setData(List<User> list) {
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
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 6L;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		final User user = list.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_efamily, null);
			holder = new ViewHolder();
			initView(holder, convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String imageUrl = Constants.ServerURL.IMG_ACCESS_URL+user.getPic()+"@300w_300h_1e_1c_75Q.jpg";
		ImageLoaderUtils.initImage(context, imageUrl, holder.headImg, R.drawable.ic_launcher, R.drawable.ic_launcher,
				R.drawable.ic_launcher);
		
		// Relation codes map to fixed labels; a code that matches none leaves the label empty, so
		// the row shows only "(name)".
		String relativeName = "";
		if (user.getRelative().equals(Constants.FAMILY_RELATIVE.PARENT)) {
			relativeName = "亲戚";
		} else if (user.getRelative().equals(Constants.FAMILY_RELATIVE.QITA)) {
			relativeName = "其他";
		} else if (user.getRelative().equals(Constants.FAMILY_RELATIVE.OWENER)) {
			relativeName = "业主";
		} else if (user.getRelative().equals(Constants.FAMILY_RELATIVE.RENTER)) {
			relativeName = "租客";
		}
		// For an owner the text reads "业主(" then the name in blue #46ADFA, then ")".
		holder.nameRelative.setText(Html.fromHtml(relativeName+"(<font color='#46ADFA'>"+user.getName()+"</font>)"));
		holder.phone.setText("手机号:" + user.getPhone());
		
		holder.callImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The phone number goes in the "str" extra, and REQUEST_CODE_CALL lets the
				// Activity tell this result apart from a removal.
				activity.startActivityForResult(new Intent(activity, DiyAlertDialog.class).putExtra("titleIsCancel", true)
						.putExtra("msg", "是否呼叫" + user.getPhone() + "?")
						.putExtra("cancel", true)
						.putExtra("sureStr", "呼叫")
						.putExtra("str", user.getPhone())
						, FamilyActivity.REQUEST_CODE_CALL);
			}
		});
		
		holder.delImg.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the member's getUserId as "referId" and the row position, so the result
				// handler can find both the member and the row.
				activity.startActivityForResult(new Intent(activity, DiyAlertDialog.class).putExtra("titleIsCancel", true)
						.putExtra("msg", "确定移除" + user.getName() + "?")
						.putExtra("cancel", true)
						.putExtra("sureStr", "确定")
						.putExtra("referId", user.getUserId())
						.putExtra("position", position)
						, FamilyActivity.REQUEST_CODE_DEL);
			}
		});
		
		return convertView;
	}

	/**
	 * Looks up the item_efamily views once per inflated row.
	 */
	private void initView(ViewHolder holder, View convertView) {
		holder.headImg = (CircleImageView) convertView
				.findViewById(R.id.headImg);
		holder.delImg = (ImageView) convertView
				.findViewById(R.id.delImg);
		holder.callImg = (ImageView) convertView
				.findViewById(R.id.callImg);
		holder.phone = (TextView) convertView
				.findViewById(R.id.phone);
		holder.nameRelative = (TextView) convertView
				.findViewById(R.id.nameRelative);
	}

	public final class ViewHolder {
		public CircleImageView headImg;
		public ImageView delImg;
		public ImageView callImg;
		public TextView phone;
		public TextView nameRelative;
	}
}
