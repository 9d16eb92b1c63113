/*
 * Lists TransactionCentreItem entries as rows that show name, phone and address text plus one
 * picture loaded through ImageLoaderRecomends. The picture URL comes from the item's own ImgInfo,
 * joined to the base address from MyApplication.getServer(). Rows are recycled through a
 * ViewHolder in the view's tag.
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

public class JieDaoAdapter extends BaseAdapter {

	private Context mContext;
	private List<TransactionCentreItem> transactionCentreItems;
    private ImageLoaderRecomends imageLoader;
	DisplayImageOptions options;
	String[] urls;
	public Boolean mClick = false;
	public JieDaoAdapter(Context mContext, List<TransactionCentreItem> transactionCentreItems, String[] urls) {

		this.mContext = mContext;
		this.transactionCentreItems = transactionCentreItems;
		this.urls = urls;
		// One loader is built per adapter and reused for the picture of every row.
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
		// Every row shows the first picture of its own ImgInfo.
		String[] urls = transactionCentreItems.get(position).ImgInfo.split(",");
		// split drops trailing empty strings, so an ImgInfo of "," gives an empty array and no
		// picture is requested, while "" gives one empty entry and a URL ending in "/". ImgInfo
		// itself must be non-null.
		if (urls.length >= 1) {
			// For a server base S and an ImgInfo of "a.jpg,b.jpg", the row loads S + "/a.jpg".
			String pic_url =MyApplication.getServer() + "/"+urls[0];
			imageLoader.DisplayImage(pic_url, viewHolder.iv_pic);
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_address;
		TextView tv_phone;
		ImageView iv_pic;
	}
}
