/*
 * Binds a list of TransactionCentreItem entries to item_jie_dao rows. Each row shows the name, a
 * labelled phone line and a labelled address line, and a picture whose URL is the
 * MyApplication.getServer() base, a slash and the first ImgInfo entry. Rows are recycled through a
 * ViewHolder kept in the view's tag, and each call rewrites the three texts and requests the
 * picture again, so a recycled row is refilled with the current item's data.
 */
package com.cn.talvelor.pu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.MyApplication;
import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.entity.TransactionCentreItem;
import com.cn.talvelor.pu.utils.ImageLoaderRecomends;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * Same as JieDaoAdapter, but made without the urls array; each row shows the first picture of its
 * own ImgInfo.
 */
public class JieDaoAdapter2 extends BaseAdapter {

	private Context mContext;
	private List<TransactionCentreItem> transactionCentreItems;
    private ImageLoaderRecomends imageLoader;
	DisplayImageOptions options;
	public Boolean mClick = false;
	public JieDaoAdapter2(Context mContext, List<TransactionCentreItem> transactionCentreItems) {

		this.mContext = mContext;
		this.transactionCentreItems = transactionCentreItems;
		// A single loader serves the pictures of all rows of this adapter.
		imageLoader = new ImageLoaderRecomends(mContext);
	}

	@Override
	public int getCount() {
		// The list must be non-null, because getCount and getItem call it directly.
		return transactionCentreItems.size();
	}

	@Override
	public Object getItem(int position) {
		return transactionCentreItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_jie_dao, null);
			viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			viewHolder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.tv_name.setText(transactionCentreItems.get(position).Name);
		viewHolder.tv_phone.setText(	"咨询电话："+transactionCentreItems.get(position).Tel);
		viewHolder.tv_address.setText("地址："+transactionCentreItems.get(position).Address);

			// ImgInfo lists the pictures separated by commas; the row shows the first one.
			String pic_url =MyApplication.getServer() + "/"+transactionCentreItems.get(position).ImgInfo.split(",")[0];
			// The URL built above needs ImgInfo to be non-null and to contain something other than
			// commas: ",," splits into an empty array, and taking [0] then throws
			// ArrayIndexOutOfBoundsException. An ImgInfo of "" still works and yields a URL ending
			// in "/".
			imageLoader.DisplayImage(pic_url, viewHolder.iv_pic);

		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_address;
		TextView tv_phone;
		ImageView iv_pic;
	}
}
