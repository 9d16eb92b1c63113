/*
 * Shows the details of one map point of interest, picked by a "pid" extra in the launching intent,
 * through the AMap POI search service. onCreate builds the PoiSearch and registers this activity
 * as its listener. Then initView binds the views, reads the intent extras, starts a looping
 * loading animation and a progress dialog, and asks for the detail asynchronously. The detail
 * callback fills the header from the extras, then hands off to getDeepInfo, which branches on the
 * detail's deep type, shows only the sections that have data, stores the type-specific object in a
 * field and starts a background download of the first photo. onClick later reads that stored
 * object to open the photo page.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.amap.api.services.poisearch.Cinema;
import com.amap.api.services.poisearch.Dining;
import com.amap.api.services.poisearch.Hotel;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.Scenic;
import com.cn.talvelor.pu.utils.ToastUtil;

import java.io.InputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Both search callbacks arrive here from the single poiSearch instance; only the detail callback
 * does any work.
 */
public class SearchListDetailActivity extends Activity implements PoiSearch.OnPoiSearchListener{
	private PoiSearch poiSearch;
	private PoiSearch.Query query;
	private Intent intent;
	private TextView tv_title,tv_title2,tv_address,tv_phone,tv_recomend,tv_intro,tv_pay,tv_yinxiang,tv_service,tv_time,tv_traffic;
	ImageView iv_loading;
	private ImageView iv_pic,iv_pic_no;
	private TextView tv_intro_title,tv_service_title,tv_yinxiang_title;
	private ProgressDialog progDialog = null;
	String title;
	private LinearLayout layout_1,layout_recomend,layout_intro,layout_yinxiang,layout_service,layout_time,layout_traffic,layout_phone,layout_rating;
	private TextView tv_pic_size;
	String phone;
	AnimationDrawable animationDrawable;
	/**
	 * dining, hotel, cinema and scenic are each assigned only in the matching getDeepInfo branch
	 * and read by onClick, so at most one is non-null after a detail result.
	 */
	Scenic scenic;
	Dining dining;
	private RatingBar ratingBar;
	String tag;
	String[] pic_urls;
	int pic_size;
	Hotel hotel;
	Cinema cinema;
	private String pid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search_list_detail);
		// The keyword search started with this empty query reports to onPoiSearched, which ignores
		// it. What matters is the PoiSearch instance, which doSearchPoiDetail reuses for the
		// detail request.
		query = new PoiSearch.Query("", "", "");
		poiSearch = new PoiSearch(SearchListDetailActivity.this, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 开始搜索
		// initView must run after poiSearch is assigned, because doSearchPoiDetail skips the
		// request when poiSearch is null.
		initView();
	}

	private void initView() {
		intent = getIntent();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		layout_recomend = (LinearLayout) findViewById(R.id.layout_recommend);
		layout_intro = (LinearLayout) findViewById(R.id.layout_intro);
		ratingBar = (RatingBar)findViewById(R.id.rb_rating);
		tv_pay = (TextView)findViewById(R.id.tv_pay);
		tv_recomend = (TextView)findViewById(R.id.tv_recommend);
		tv_intro = (TextView)findViewById(R.id.tv_intro);
		title = intent.getStringExtra("title");
		layout_1 = (LinearLayout) findViewById(R.id.layout_1);
		tv_pic_size = (TextView)findViewById(R.id.pic_size);
		layout_yinxiang = (LinearLayout) findViewById(R.id.layout_yinxiang);
		layout_service = (LinearLayout) findViewById(R.id.layout_service);
		layout_time = (LinearLayout) findViewById(R.id.layout_time);
		tv_yinxiang = (TextView) findViewById(R.id.tv_yinxiang);
		tv_service = (TextView) findViewById(R.id.tv_service);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tag = intent.getStringExtra("tag");
		tv_intro_title = (TextView) findViewById(R.id.tv_intro_title);
		tv_service_title = (TextView) findViewById(R.id.tv_service_title);
		tv_traffic = (TextView) findViewById(R.id.tv_traffic);
		layout_traffic = (LinearLayout) findViewById(R.id.layout_traffic);
		tv_yinxiang_title = (TextView) findViewById(R.id.tv_yinxiang_title);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		iv_pic_no = (ImageView) findViewById(R.id.iv_pic_no);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		iv_loading.setBackgroundResource(R.drawable.loading_bg);
		layout_phone = (LinearLayout) findViewById(R.id.layout_phone);
		layout_rating = (LinearLayout) findViewById(R.id.layout_rating);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title.setText("详情");
		tv_title2.setVisibility(View.GONE);
		// The cast requires the loading_bg resource to be an AnimationDrawable; otherwise it
		// throws ClassCastException.
		animationDrawable = (AnimationDrawable) iv_loading.getBackground();
		// Not one-shot, so the animation loops until iv_loading is hidden, either by the photo
		// task finishing or by a branch that finds no photos.
		animationDrawable.setOneShot(false);
		animationDrawable.start();
		pid = intent.getStringExtra("pid");
		// Shows the progress dialog and starts the asynchronous detail request;
		// onPoiItemDetailSearched dismisses the dialog.
		doSearchPoiDetail(pid);
		phone = intent.getStringExtra("phone");
	}
	
	/**
	 * Dispatches by view id: the back layout closes the activity, and the picture opens
	 * PicDetailActivity with the stored photo list under the "photos" key.
	 */
	public void onClick(View v){
		switch(v.getId()){
		case  R.id.layout_back:
			finish();
			break;
		case R.id.iv_pic:
			Intent intent_pic = new Intent(SearchListDetailActivity.this,PicDetailActivity.class);
			Bundle bundle = new Bundle();
			// 照片取自getDeepInfo按详情结果的深度类型填入的那个对象（与分类标签无关）；详情还没
			// 返回、没有查到或没有深度信息时它们都为null，这时不打开图片页
			if(dining != null){
				bundle.putSerializable("photos",(Serializable)dining.getPhotos());
			}else if(hotel != null){
				bundle.putSerializable("photos",(Serializable)hotel.getPhotos());
			}else if(cinema != null){
				bundle.putSerializable("photos",(Serializable)cinema.getPhotos());
			}else if(scenic != null){
				// A scenic spot with a null photo list still opens the picture page, just without
				// a "photos" entry in the bundle.
				if(scenic.getPhotos() != null){
					bundle.putSerializable("photos",(Serializable)scenic.getPhotos());
				}
			}else{
				break;
			}
			intent_pic.putExtras(bundle);
			startActivity(intent_pic);
			break;
		}
	}

	@Override
	public void onPoiSearched(PoiResult arg0, int arg1) {
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {
		// Runs for every result code, so the header (title, phone, address) is always filled from
		// the intent extras even when the search fails.
		layout_1.setVisibility(View.VISIBLE);
		// The phone row is hidden when the extra is missing or empty; otherwise the row shows the
		// same extra again.
		if("".equals(phone)||phone == null){
			layout_phone.setVisibility(View.GONE);
		}else{
			tv_phone.setText(intent.getStringExtra("phone"));
		}
		// Splits the title at its first "(": for example "Station(North Gate)" becomes "Station"
		// in tv_title and "(North Gate)" in tv_title2.
		if(title.contains("(")){
			tv_title.setText(title.subSequence(0, title.indexOf("(")));
			tv_title2.setText(title.subSequence(title.indexOf("("), title.length()));
		}else{
			tv_title.setText(title);
			tv_title2.setVisibility(View.GONE);
		}
		tv_address.setText(intent.getStringExtra("address"));
		dissmissProgressDialog();
		// Result code 0 means success; 27 and 32 get dedicated network and key messages, and any
		// other code is appended to the generic error text.
		if (rCode == 0) {
			if (detail != null) {
				// With group-buy or discount data, the snippet is followed by the detail of the
				// first entry of each non-empty list. Without either, the buffer is rebuilt as
				// address, phone and type lines.
				StringBuffer sbuBuffer = new StringBuffer(detail.getSnippet());
				if ((detail.getGroupbuys() != null && detail.getGroupbuys()
						.size() > 0)
						|| (detail.getDiscounts() != null && detail
								.getDiscounts().size() > 0)) {
					if (detail.getGroupbuys() != null && 
							detail.getGroupbuys().size() > 0) {
						sbuBuffer.append("\n团购："
								+ detail.getGroupbuys().get(0).getDetail());
					}
					if (detail.getDiscounts() != null
							&& detail.getDiscounts().size() > 0) {
						sbuBuffer.append("\n优惠："
								+ detail.getDiscounts().get(0).getDetail());
					}
				} else {
					sbuBuffer = new StringBuffer("地址："
							+ detail.getSnippet() + "\n电话："
							+ detail.getTel() + "\n类型："
							+ detail.getTypeDes());
				}

				// Without a deep type there is no extra data, so the spinner is replaced by the
				// no-picture image.
				if (detail.getDeepType() != null && !"".equals(detail.getDeepType())) {
					sbuBuffer = getDeepInfo(detail, sbuBuffer);
				} else {
					iv_loading.setVisibility(View.GONE);
					iv_pic_no.setVisibility(View.VISIBLE);
					iv_pic.setVisibility(View.GONE);
				}
			} else {
				ToastUtil.show(SearchListDetailActivity.this,
						R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.show(SearchListDetailActivity.this,
					R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.show(SearchListDetailActivity.this, R.string.error_key);
		} else {
			ToastUtil.show(SearchListDetailActivity.this,
					getString(R.string.error_other) + rCode);
		}
	}

	/**
	 * One dialog is created lazily and reused on later calls; it is cancelable, so the user can
	 * dismiss it before the result arrives.
	 */
	private void showProgressDialog() {
		if (progDialog == null)
			progDialog = new ProgressDialog(this);
		progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDialog.setIndeterminate(true);
		progDialog.setCancelable(true);
		progDialog.setMessage("正在搜索中");
		progDialog.show();
	}
	
	/**
	 * 开始进行poi详情搜索
	 */
	public void doSearchPoiDetail(String poiid) {
		showProgressDialog();
		if (poiSearch != null && poiid != null) {
			poiSearch.searchPOIDetailAsyn(poiid);
		}
	}
	
	/**
	 * 隐藏进度框
	 */
	private void dissmissProgressDialog() {
		// Does nothing when no dialog was ever created.
		if (progDialog != null) {
			progDialog.dismiss();
		}
	}

	/**
	 * Picks a branch by deep type. It shows only the sections whose values are non-empty, and for
	 * each branch whose object is present it starts at most one photo download. It returns the
	 * buffer it was given.
	 */
	private StringBuffer getDeepInfo(PoiItemDetail poiItemDetail,
			StringBuffer sbuBuffer) {
		switch (poiItemDetail.getDeepType()) {
		case DINING:
			if (poiItemDetail.getDining() != null&&!"".equals(poiItemDetail.getDining())) {
				dining = poiItemDetail.getDining();
				
				// Impression row rule: if any of the three sub-ratings is empty, the row is left
				// as laid out; if any is "0", it is hidden; otherwise all three are shown.
				if("".equals(dining.getServiceRating())||"".equals(dining.getEnvironmentRating())||"".equals(dining.getTasteRating())){
				}else{
					if("0".equals(dining.getServiceRating()) || "0".equals(dining.getEnvironmentRating()) || "0".equals(dining.getTasteRating())){
						layout_yinxiang.setVisibility(View.GONE);
					}else{
						tv_yinxiang.setText("口味 " + dining.getTasteRating() + "     服务 " + dining.getServiceRating() + "     环境 " + dining.getEnvironmentRating());
						layout_yinxiang.setVisibility(View.VISIBLE);
					}
				}

				// The pipe separators in the tag become two spaces, so "wifi|parking" displays as
				// "wifi  parking".
				if(!"".equals(dining.getTag())){
					tv_service.setText(dining.getTag().replace("|", "  "));
					layout_service.setVisibility(View.VISIBLE);
				}
				if(!"".equals(dining.getOpentime())){
					// The literal "暂无" is treated like an empty opening time and keeps the time
					// row hidden.
					if(!"暂无".equals(dining.getOpentime())){
						tv_time.setText(dining.getOpentime());
						layout_time.setVisibility(View.VISIBLE);
					}
				}
				// INVISIBLE rather than GONE, so the price slot keeps its layout space when the
				// cost is "0" or null.
				if("0".equals(dining.getCost()) || dining.getCost() == null){
					tv_pay.setVisibility(View.INVISIBLE);
				}else{
					tv_pay.setText("人均:￥" + dining.getCost());
				}
				
				if("".equals(dining.getRating()) || dining.getRating() == null){
				}else{
					// Rounds half up to a whole number before parsing. For example, "4.5" gives
					// "5" and "3.4" gives "3", so the bar shows 5 or 3 stars. A scale-0 BigDecimal
					// prints without a decimal point, which lets parseInt accept it.
					String raString = "" + new BigDecimal(dining.getRating()).setScale(0,BigDecimal.ROUND_HALF_UP);
					ratingBar.setRating(Integer.parseInt(raString));
					layout_rating.setVisibility(View.VISIBLE);
				}
				if(!"".equals(dining.getIntro())){
					tv_intro.setText(dining.getIntro());
					layout_intro.setVisibility(View.VISIBLE);
				}
				if(!"".equals(dining.getRecommend())){
					tv_recomend.setText(dining.getRecommend());
					layout_recomend.setVisibility(View.VISIBLE);
				}
				// A non-empty photo list starts a download of the first photo's URL and shows the
				// count, as in "6 张". An empty list swaps the picture and spinner for the
				// no-picture image.
				int pic_size = dining.getPhotos().size();
				if(pic_size > 0){
					String url = dining.getPhotos().get(0).getUrl();
					if(!"".equals(url)){
						new PicAsynaTask().execute(url);
					}
					tv_pic_size.setText(pic_size + " 张");
					tv_pic_size.setVisibility(View.VISIBLE);
				}else{
					iv_pic.setVisibility(View.GONE);
					iv_pic_no.setVisibility(View.VISIBLE);
					iv_loading.setVisibility(View.GONE);
				}
			}else{
				ToastUtil.show(getApplicationContext(), "没有");
			}			
			break;
		case HOTEL:
			if (poiItemDetail.getHotel() != null) {
				hotel = poiItemDetail.getHotel();
				
				if("".equals(hotel.getServiceRating()) || "".equals(hotel.getEnvironmentRating()) || "".equals(hotel.getHealthRating())){
					
				}else{
					if("0".equals(hotel.getServiceRating()) || "0".equals(hotel.getEnvironmentRating()) || "0".equals(hotel.getHealthRating())){
						layout_yinxiang.setVisibility(View.GONE);
					}else{
						tv_yinxiang.setText("健康指数 " + hotel.getHealthRating() + "     服务态度"	+ hotel.getServiceRating()
								+ "     环境 " + hotel.getEnvironmentRating());
						tv_yinxiang_title.setText("客户印象");
						layout_yinxiang.setVisibility(View.VISIBLE);
					}
				}
				
				
				// Hotel services come from the addition field, shown with three spaces in place of
				// each pipe; an empty or "0" value leaves the row hidden.
				if("".equals(hotel.getAddition()) || "0".equals(hotel.getAddition())){
					
				}else{
					tv_service.setText(hotel.getAddition().replace("|", "   "));
					tv_service_title.setText("酒店服务");
					layout_service.setVisibility(View.VISIBLE);
				}
				
				String star = hotel.getStar();
				// The star label is written only when a lowest price exists. Stars "2" to "5" map
				// to a label; any other value keeps tv_pay's existing text, now drawn in grey.
				if("0".equals(hotel.getLowestPrice()) || hotel.getLowestPrice() == null){
					tv_pay.setVisibility(View.INVISIBLE);
				}else{
					tv_pay.setTextColor(Color.parseColor("#555555"));
					if("2".equals(star)){
						tv_pay.setText("二星级酒店");
					}
					if("3".equals(star)){
						tv_pay.setText("三星级酒店");
					}
					if("4".equals(star)){
						tv_pay.setText("四星级酒店");
					}
					if("5".equals(star)){
						tv_pay.setText("五星级酒店");
					}
				}
				
				// Unlike dining, a hotel rating of "0" is also skipped, so the rating row appears
				// only for a real score.
				if(

						"".equals(hotel.getRating()) || hotel.getRating() == null || "0".equals(hotel.getRating())){
				}else{
					String raString = "" + new BigDecimal(hotel.getRating()).setScale(0,BigDecimal.ROUND_HALF_UP);
					ratingBar.setRating(Integer.parseInt(raString));
					layout_rating.setVisibility(View.VISIBLE);
				}
				if(!"".equals(hotel.getIntro())){
					tv_intro.setText(hotel.getIntro());
					tv_intro_title.setText("酒店简介");
					layout_intro.setVisibility(View.VISIBLE);
				}
				if(!"".equals(hotel.getTraffic())){
					tv_traffic.setText(hotel.getTraffic());
					layout_traffic.setVisibility(View.VISIBLE);
				}
				int pic_size = hotel.getPhotos().size();
				if(pic_size > 0){
					String url = hotel.getPhotos().get(0).getUrl();
					if(!"".equals(url)){
						new PicAsynaTask().execute(url);
					}
					tv_pic_size.setText(pic_size + " 张");
					tv_pic_size.setVisibility(View.VISIBLE);
				}else{
					iv_pic.setVisibility(View.GONE);
					iv_pic_no.setVisibility(View.VISIBLE);
					iv_loading.setVisibility(View.GONE);
				}
			}
			break;
		case CINEMA:
			if(poiItemDetail.getCinema()!=null){
				cinema = poiItemDetail.getCinema();
				// Cinema details fill only the photo, rating and intro sections; the impression,
				// service, time and price rows stay as laid out.
				int pic_size = cinema.getPhotos().size();
				if(pic_size > 0){
					String url = cinema.getPhotos().get(0).getUrl();
					if(!"".equals(url)){
						new PicAsynaTask().execute(url);
					}
					tv_pic_size.setText(pic_size + " 张");
					tv_pic_size.setVisibility(View.VISIBLE);
				}else{
					iv_pic.setVisibility(View.GONE);
					iv_pic_no.setVisibility(View.VISIBLE);
					iv_loading.setVisibility(View.GONE);
				}
				if(

						"".equals(cinema.getRating()) || cinema.getRating() == null || "0".equals(cinema.getRating())){
				}else{
					String raString = "" + new BigDecimal(cinema.getRating()).setScale(0,BigDecimal.ROUND_HALF_UP);
					ratingBar.setRating(Integer.parseInt(raString));
					layout_rating.setVisibility(View.VISIBLE);
				}
				if(!"".equals(cinema.getIntro())){
					tv_intro.setText(cinema.getIntro());
					tv_intro_title.setText("电影院简介");
					layout_intro.setVisibility(View.VISIBLE);
				}
			}
			break;
		case SCENIC:
			if (poiItemDetail.getScenic() != null) {
				scenic = poiItemDetail.getScenic();
				if("".equals(scenic.getRating()) || scenic.getRating() == null || "0".equals(scenic.getRating())){
				}else{
					String raString = "" + new BigDecimal(scenic.getRating()).setScale(0,BigDecimal.ROUND_HALF_UP);
					ratingBar.setRating(Integer.parseInt(raString));
					layout_rating.setVisibility(View.VISIBLE);
				}
				if("".equals(scenic.getIntro()) || scenic.getIntro() == null){
				}else{
					tv_intro.setText(scenic.getIntro());
					layout_intro.setVisibility(View.VISIBLE);
				}
				int pic_size = scenic.getPhotos().size();
				if(pic_size > 0){
					String url = scenic.getPhotos().get(0).getUrl();
					// Only the scenic branch also checks the first photo's URL for null before
					// starting the download.
					if(!"".equals(url) && url != null){
						new PicAsynaTask().execute(url);
					}
					tv_pic_size.setText(pic_size + " 张");
					tv_pic_size.setVisibility(View.VISIBLE);
				}else{
					iv_pic.setVisibility(View.GONE);
					iv_pic_no.setVisibility(View.VISIBLE);
					iv_loading.setVisibility(View.GONE);
				}
			}
			break;
		// Other deep types change nothing, so the loading animation started in initView keeps
		// running.
		default:
			break;
		}

		return sbuBuffer;
	}
	
	/**
	 * Downloads one image off the UI thread and places it in iv_pic, then hides the loading
	 * animation.
	 */
	class PicAsynaTask extends AsyncTask<String, Void, Bitmap>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Bitmap doInBackground(String... arg0) {
			Bitmap bitmap = null;
			try {
				// Only the first URL passed to execute is used.
				URL url = new URL(arg0[0]);
	            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
	            connection.setDoInput(true);
	            connection.connect();
	            InputStream inputStream = connection.getInputStream();
	            bitmap = BitmapFactory.decodeStream(inputStream);
	            inputStream.close();
			} catch (Exception e) {
			}
			// Any failure while connecting, reading or decoding is swallowed, and the result is
			// null.
			return bitmap;
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread. A null bitmap leaves iv_pic without an image, but the spinner
			// is still hidden.
			iv_pic.setImageBitmap(result);
			iv_loading.setVisibility(View.GONE);
			super.onPostExecute(result);
		}
		
	}

}
