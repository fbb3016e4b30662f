/*
 * Feeds a list view with bill rows. Each row shows a pay-type icon, the end time with the type
 * text, the paid state and the amount. Its detail area opens PayDetailActivity with the bill's
 * fields as extras. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.welleno.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.roundview.RoundTextView;
import com.welleno.community.R;
import com.welleno.community.activity.PayDetailActivity;
import com.welleno.community.constant.Constants;
import com.welleno.community.pojo.Bill;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 账单适配器
 */
public class BillAdapter extends BaseAdapter {
    private Context context;
    private List<Bill> list;
    private boolean flag = false;

    public BillAdapter(Context context, List<Bill> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * Replaces the list reference only. getCount and getView read the new list from their next
     * call on.
     */
    public void setData(List<Bill> list) {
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Bill bill = list.get(position);
        // The pattern keeps at least one integer digit and exactly two decimals, so 5 becomes
        // "5.00" and 1234.5 becomes "1234.50".
        final DecimalFormat df = new DecimalFormat("######0.00");
        ViewHolder viewHolder;
        // A new row is inflated and its holder is stored in the tag. A recycled row reuses that
        // holder, so the view lookups run once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_bill, null);
            viewHolder = new ViewHolder();
            initView(viewHolder, convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // leftImg，description，goPay  ,money , paydetail
        if (bill.getPayType().equals(Constants.PAY_TYPE.PROPERTY)) {
            viewHolder.leftImg.setImageDrawable(context.getResources().getDrawable(R.drawable.wyf_03));
            viewHolder.description.setText(bill.getEndtime()+" "+ bill.getTypeStr());
        }else if (bill.getPayType().equals(Constants.PAY_TYPE.STOP_CAR)) {
            viewHolder.leftImg.setImageDrawable(context.getResources().getDrawable(R.drawable.tc11_17));
            viewHolder.description.setText(bill.getEndtime()+" "+ bill.getTypeStr());
        }  else {
            viewHolder.leftImg.setImageDrawable(context.getResources().getDrawable(R.drawable.sf_03));
            viewHolder.description.setText(bill.getEndtime()+" "+ bill.getTypeStr());
        }
        // Only a state of exactly 0 shows the go-pay text. Null or any other value is shown as
        // paid.
        if (bill.getState()==null||bill.getState() != 0) {
            viewHolder.goPay.setText("已支付");
        } else {
            viewHolder.goPay.setText("去支付");
        }
        // The amount is shown after a yuan sign in the two-decimal format.
        viewHolder.money.setText("￥"+ df.format(bill.getMoney()));

        // Set again on every bind, so a recycled row opens the bill now at this position rather
        // than the one it first showed.
        viewHolder.paydetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PayDetailActivity.class);
                intent.putExtra("areaName", bill.getAreaName());
                intent.putExtra("id", bill.getId());
                intent.putExtra("billContent", bill.getBillContent());
                intent.putExtra("buildingName", bill.getBuildingName());
                intent.putExtra("doorNum", bill.getDoorNum());
                intent.putExtra("endtime", bill.getEndtime());
                intent.putExtra("createtime", bill.getCreatetime());
                // The money extra is the formatted string, while state is passed as its raw value,
                // which may be null.
                intent.putExtra("money", df.format(bill.getMoney()));
                intent.putExtra("payType", bill.getPayType());
                intent.putExtra("remark", bill.getRemark());
                intent.putExtra("typeStr", bill.getTypeStr());
                intent.putExtra("userName", bill.getUserName());
                intent.putExtra("state", bill.getState());
                context.startActivity(intent);
            }
        });
        return convertView;

    }

    /**
     * 初始化item控件
     *
     * @param viewHolder
     * @param convertView
     */
    private void initView(ViewHolder viewHolder, View convertView) {
        // Looks up the five row views once; getView keeps them in the holder.
        viewHolder.leftImg = (ImageView) convertView.findViewById(R.id.leftImg);
        viewHolder.goPay = (RoundTextView) convertView.findViewById(R.id.goPay);
        viewHolder.money = (TextView) convertView.findViewById(R.id.money);
        viewHolder.description = (TextView) convertView.findViewById(R.id.description);
        viewHolder.paydetail = (LinearLayout) convertView.findViewById(R.id.paydetail);

    }

    /**
     * Holds the row views so that getView skips the lookups on recycled rows.
     */
    public final class ViewHolder {
        public ImageView leftImg;
        public RoundTextView goPay;
        public TextView money, description;
        public LinearLayout paydetail;

    }
}
