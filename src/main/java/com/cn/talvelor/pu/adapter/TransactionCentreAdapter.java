/*
 * Lists TransactionCentreItem entries as list_window_query_item rows showing Name, Tel, QNum and
 * QDNum as text. Rows are recycled through a ViewHolder in the view's tag, and each call sets all
 * four texts, so a recycled row keeps nothing from its previous item. A null list reports zero
 * rows.
 */
package com.cn.talvelor.pu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.entity.TransactionCentreItem;

import java.util.List;

public class TransactionCentreAdapter extends BaseAdapter {
	private Context mContext ;
	
	private List<TransactionCentreItem> transactionCentreItems;
	public TransactionCentreAdapter(Context mContext,List<TransactionCentreItem> transactionCentreItems) {  
		this.mContext = mContext;
		this.transactionCentreItems = transactionCentreItems;
	}
	@Override
	public int getCount() {
		return transactionCentreItems==null?0:transactionCentreItems.size();
	}

	@Override
	public Object getItem(int position) {
		// With a null list this returns the boxed Integer 0 rather than an item, so a caller that
		// casts the result to TransactionCentreItem would get a ClassCastException; checking
		// getCount first avoids that.
		return transactionCentreItems==null?0:transactionCentreItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			// The four findViewById lookups run only once per inflated row; recycled rows reuse
			// the holder stored in the tag.
			convertView = View.inflate(mContext, R.layout.list_window_query_item, null);
			viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			viewHolder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
			viewHolder.tv_handle_num = (TextView) convertView.findViewById(R.id.tv_handle_num);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_title.setText(transactionCentreItems.get(position).Name);
		viewHolder.tv_phone.setText(transactionCentreItems.get(position).Tel);
		viewHolder.tv_num.setText(transactionCentreItems.get(position).QNum);
		viewHolder.tv_handle_num.setText(transactionCentreItems.get(position).QDNum);
		return convertView;
	}
	static  class ViewHolder {
		TextView tv_title;
		TextView tv_phone;
		TextView tv_num;
		TextView tv_handle_num;
	}

}
