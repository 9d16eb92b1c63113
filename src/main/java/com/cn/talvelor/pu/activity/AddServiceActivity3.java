/*
 * Collects an applicant's and spouse's details for a family planning service request, loads the
 * option lists for its pickers from the server, uploads two photos and posts the form. On start
 * three LoadMsgThread requests run in parallel, and their replies reach the handler on the main
 * thread, which fills paired text and id lists. showDropDownList later uses those lists to set a
 * field's text and tag. Photos pass through onActivityResult, are shrunk and sent by upload, and
 * the returned paths are kept in img_url and img_url2. Submitting runs isCheck, then
 * getCommitParams, then CommitThread, whose result comes back through the same handler.
 */
package com.cn.talvelor.pu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.cn.talvelor.pu.adapter.SelectConditionDropAdapter;
import com.cn.talvelor.pu.entity.CenterItem;
import com.cn.talvelor.pu.entity.ItemHuJi;
import com.cn.talvelor.pu.entity.MessageItem;
import com.cn.talvelor.pu.entity.UploadPicItem;
import com.cn.talvelor.pu.utils.PictureUtil;
import com.cn.talvelor.pu.utils.SystemMethod;
import com.cn.talvelor.pu.utils.ToastUtil;
import com.cn.talvelor.pu.view.MyProgressDialog;
import com.cn.talvelor.pu.view.ScreenInfo;
import com.cn.talvelor.pu.view.WheelMain;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * 计划生育服务申请办理：本人、配偶与办证信息，上传照片后提交
 */
public class AddServiceActivity3 extends Activity implements View.OnClickListener {

	/**
	 * Built once when the class is initialised, so it keeps whatever MyApplication.getServer()
	 * returned then; the other URLs in this class are built per request.
	 */
	private static final String UPLOAD_URL = MyApplication.getServer() + "/ajax/client/uploadClient.ashx";

	TextView tv_title, tv_title2, tv_shi_li;
	EditText et_b_name, et_b_zhengjian_num, et_b_phone, et_b_work, et_b_addresss;
	EditText et_p_name, et_p_zhengjian_num, et_p_phone, et_p_work, et_p_addresss;
	EditText et_jihun_zheng_num, et_sheng_yu_num, et_fa_zheng_jiguan;
	// 选择项：选中项的编号保存在控件的tag中
	TextView tv_b_sex, tv_b_min_zu, tv_b_hun_yin, tv_b_hukou_xingzhi, tv_b_huji, tv_b_xianju_di, tv_b_zhengjian_type;
	/**
	 * The spouse pickers mirror the applicant's and share the same option lists in onClick.
	 */
	TextView tv_p_sex, tv_p_min_zu, tv_p_hun_yin, tv_p_hukou_xingzhi, tv_p_huji, tv_p_xianju_di, tv_p_zhengjian_type;
	TextView tv_zheng_jian_use, tv_handle_centre;
	// 日期
	TextView tv_b_birth_day_time, tv_b_hun_yin_time, tv_p_birth_day_time, tv_p_hun_yin_time;
	TextView tv_jie_hun_time, tv_yu_chan_time, two_complete_time, tv_fa_zheng_time;
	ImageView iv_head, iv_pic;
	RelativeLayout layout_pic_shili;

	/**
	 * Display texts for each picker, filled by the handler; each list pairs by index with the tId
	 * list of the same suffix below, so C026Item.get(i) is shown while tId26.get(i) is submitted.
	 */
	List<String> C026Item = new ArrayList<String>();
	List<String> C028Item = new ArrayList<String>();
	List<String> C029Item = new ArrayList<String>();
	List<String> C036Item = new ArrayList<String>();
	List<String> C014Item = new ArrayList<String>();
	List<String> Y003Item = new ArrayList<String>();
	List<String> centreItem = new ArrayList<String>();
	List<String> hujiItem = new ArrayList<String>();

	/**
	 * Ids matching the text lists above by position; each is added in the same loop step as its
	 * text so the indexes line up.
	 */
	List<String> tId26 = new ArrayList<String>();
	List<String> tId28 = new ArrayList<String>();
	List<String> tId29 = new ArrayList<String>();
	List<String> tId36 = new ArrayList<String>();
	List<String> tId14 = new ArrayList<String>();
	List<String> tIdY003 = new ArrayList<String>();
	List<String> tIdCentre = new ArrayList<String>();
	List<String> tIdhuji = new ArrayList<String>();

	Context context;
	Intent intent;
	MyProgressDialog progressDialog;
	WheelMain wheelMain;
	/**
	 * Server paths of the uploaded head photo and ID photo; they stay null until upload gets a
	 * Result of 1, and are sent as HeadImg and AuthImg.
	 */
	String img_url, img_url2;
	/**
	 * Built on the main thread just before CommitThread starts, which then reads it.
	 */
	List<NameValuePair> params;

	/** 图片本地路径 */
	private String mCurrentPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_service_3);
		intent = getIntent();
		if (savedInstanceState != null) {
			// 拍照期间界面被回收重建时，取回照片路径
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
		}
		// initLayout needs the intent field set above, because it prefills the name and ID number
		// from the extras tName and tNum.
		initLayout();
	}

	private void initLayout() {
		context = this;
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title.setText("计划生育服务申请");
		tv_title2.setText("提交");
		tv_title2.setOnClickListener(this);

		et_b_name = (EditText) findViewById(R.id.et_b_name);
		et_b_zhengjian_num = (EditText) findViewById(R.id.et_b_zhengjian_num);
		et_b_phone = (EditText) findViewById(R.id.et_b_phone);
		et_b_work = (EditText) findViewById(R.id.et_b_work);
		et_b_addresss = (EditText) findViewById(R.id.et_b_addresss);
		et_p_name = (EditText) findViewById(R.id.et_p_name);
		et_p_zhengjian_num = (EditText) findViewById(R.id.et_p_zhengjian_num);
		et_p_phone = (EditText) findViewById(R.id.et_p_phone);
		et_p_work = (EditText) findViewById(R.id.et_p_work);
		et_p_addresss = (EditText) findViewById(R.id.et_p_addresss);
		et_jihun_zheng_num = (EditText) findViewById(R.id.et_jihun_zheng_num);
		et_sheng_yu_num = (EditText) findViewById(R.id.et_sheng_yu_num);
		et_fa_zheng_jiguan = (EditText) findViewById(R.id.et_fa_zheng_jiguan);

		et_b_name.setText(intent.getStringExtra("tName"));
		et_b_zhengjian_num.setText(intent.getStringExtra("tNum"));

		// Every picker, date field and the sample link gets this activity as click listener
		// through findPicker, so onClick can route them by id.
		tv_b_sex = findPicker(R.id.tv_b_sex);
		tv_b_min_zu = findPicker(R.id.tv_b_min_zu);
		tv_b_hun_yin = findPicker(R.id.tv_b_hun_yin);
		tv_b_hukou_xingzhi = findPicker(R.id.tv_b_hukou_xingzhi);
		tv_b_huji = findPicker(R.id.tv_b_huji);
		tv_b_xianju_di = findPicker(R.id.tv_b_xianju_di);
		tv_b_zhengjian_type = findPicker(R.id.tv_b_zhengjian_type);
		tv_p_sex = findPicker(R.id.tv_p_sex);
		tv_p_min_zu = findPicker(R.id.tv_p_min_zu);
		tv_p_hun_yin = findPicker(R.id.tv_p_hun_yin);
		tv_p_hukou_xingzhi = findPicker(R.id.tv_p_hukou_xingzhi);
		tv_p_huji = findPicker(R.id.tv_p_huji);
		tv_p_xianju_di = findPicker(R.id.tv_p_xianju_di);
		tv_p_zhengjian_type = findPicker(R.id.tv_p_zhengjian_type);
		tv_zheng_jian_use = findPicker(R.id.tv_zheng_jian_use);
		tv_handle_centre = findPicker(R.id.tv_handle_centre);
		tv_b_birth_day_time = findPicker(R.id.tv_b_birth_day_time);
		tv_b_hun_yin_time = findPicker(R.id.tv_b_hun_yin_time);
		tv_p_birth_day_time = findPicker(R.id.tv_p_birth_day_time);
		tv_p_hun_yin_time = findPicker(R.id.tv_p_hun_yin_time);
		tv_jie_hun_time = findPicker(R.id.tv_jie_hun_time);
		tv_yu_chan_time = findPicker(R.id.tv_yu_chan_time);
		two_complete_time = findPicker(R.id.two_complete_time);
		tv_fa_zheng_time = findPicker(R.id.tv_fa_zheng_time);
		tv_shi_li = findPicker(R.id.tv_shi_li);

		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		layout_pic_shili = (RelativeLayout) findViewById(R.id.layout_pic_shili);

		// One dialog covers all three loads, but only the 201 reply dismisses it.
		progressDialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
		progressDialog.setMsg("数据加载中");
		progressDialog.show();
		// Dictionary types 0, 1 and 2 are fetched concurrently and answered as messages 201, 202
		// and 203, which may arrive in any order.
		new LoadMsgThread(0, 201).start();
		new LoadMsgThread(1, 202).start();
		new LoadMsgThread(2, 203).start();
	}

	/**
	 * Looks up a TextView and registers this activity as its click listener; the id must exist in
	 * the add_service_3 layout.
	 */
	private TextView findPicker(int id) {
		TextView textView = (TextView) findViewById(id);
		textView.setOnClickListener(this);
		return textView;
	}

	/**
	 * Routes clicks by view id: applicant and spouse pickers of one kind share a list pair, date
	 * fields open the wheel dialog, and the two photo views open the camera-or-album chooser with
	 * their own request codes.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_b_sex:
		case R.id.tv_p_sex:
			// These lists have no entries until the 201 reply has been handled, so an early tap
			// shows an empty popup.
			showDropDownList((TextView) v, C026Item, tId26);
			break;
		case R.id.tv_b_min_zu:
		case R.id.tv_p_min_zu:
			showDropDownList((TextView) v, C028Item, tId28);
			break;
		case R.id.tv_b_hun_yin:
		case R.id.tv_p_hun_yin:
			showDropDownList((TextView) v, C029Item, tId29);
			break;
		case R.id.tv_b_hukou_xingzhi:
		case R.id.tv_p_hukou_xingzhi:
			showDropDownList((TextView) v, C036Item, tId36);
			break;
		// Household place and present residence draw on the same list loaded by the 203 reply.
		case R.id.tv_b_huji:
		case R.id.tv_b_xianju_di:
		case R.id.tv_p_huji:
		case R.id.tv_p_xianju_di:
			showDropDownList((TextView) v, hujiItem, tIdhuji);
			break;
		case R.id.tv_b_zhengjian_type:
		case R.id.tv_p_zhengjian_type:
			showDropDownList((TextView) v, C014Item, tId14);
			break;
		case R.id.tv_zheng_jian_use:
			showDropDownList((TextView) v, Y003Item, tIdY003);
			break;
		case R.id.tv_handle_centre:
			showDropDownList((TextView) v, centreItem, tIdCentre);
			break;
		case R.id.tv_b_birth_day_time:
		case R.id.tv_b_hun_yin_time:
		case R.id.tv_p_birth_day_time:
		case R.id.tv_p_hun_yin_time:
		case R.id.tv_jie_hun_time:
		case R.id.tv_yu_chan_time:
		case R.id.two_complete_time:
		case R.id.tv_fa_zheng_time:
			selectTime((TextView) v);
			break;
		case R.id.tv_shi_li:
			layout_pic_shili.setVisibility(View.VISIBLE);
			break;
		case R.id.iv_close:
			layout_pic_shili.setVisibility(View.GONE);
			break;
		case R.id.iv_head:
			// 56 and 10 mark the head photo, 55 and 9 the ID photo; onActivityResult uses these
			// codes to pick the target view and upload slot.
			showDialog(56, 10);
			break;
		case R.id.iv_pic:
			showDialog(55, 9);
			break;
		case R.id.layout_back:
			finish();
			break;
		case R.id.tv_title2:
			// Submission starts only when every required field is filled; params is assigned
			// before the thread starts so the thread sees the finished list.
			if (isCheck()) {
				params = getCommitParams();
				progressDialog.setMsg("业务提交中");
				progressDialog.show();
				new CommitThread().start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Walks the required fields in order against the parallel message array and toasts the message
	 * of the first one whose trimmed text is empty. Pickers count as filled once an option or date
	 * is chosen, since only their text is checked. For example, with a name but no sex chosen it
	 * shows 请选择性别 and returns false.
	 */
	private boolean isCheck() {
		TextView[] fields = { et_b_name, tv_b_sex, tv_b_birth_day_time,
				tv_b_zhengjian_type, et_b_zhengjian_num, et_p_name,
				et_p_zhengjian_num, tv_jie_hun_time, tv_zheng_jian_use,
				tv_handle_centre };
		String[] msgs = { "请输入姓名", "请选择性别", "请填写出生日期", "请选择证件类型",
				"请填写证件号码", "请输入配偶姓名", "请填写配偶证件号码", "请填写结婚登记日期",
				"请选择证件用途", "请填写办理中心" };
		for (int i = 0; i < fields.length; i++) {
			if ("".equals(fields[i].getText().toString().trim())) {
				ToastUtil.show(context, msgs[i]);
				return false;
			}
		}
		return true;
	}

	/** 选择项提交其编号，其余提交文字 */
	private List<NameValuePair> getCommitParams() {
		// keys and views are parallel arrays of 37 entries each; views[i] supplies the value for
		// keys[i], so both must be edited together and in the same order.
		String[] keys = { "Name", "Gender", "BirthDate", "NationGrop", "Marriage",
				"MarriageDate", "HouseholdType", "HouseholdPlace", "PresentPlace",
				"CardType", "CardNo", "PhoneNo", "WorkUnit", "Address",
				"SpouseName", "SpouseGender", "SpouseBirthDate", "SpouseNation",
				"SpouseMarriage", "SpouseMarriageDate", "SpouseHouseholdType",
				"SpouseHouseholdPlace", "SpousePresentPlace", "SpouseCardType",
				"SpouseCardNo", "SpousePhoneNo", "SpouseWorkUnit", "SpouseAddress",
				"MarriageCertNo", "RegisterDate", "ExpectedDate", "FirstChildDate",
				"ChildNum", "CertUse", "DoCenter", "IssueDate", "IssueOrgan" };
		TextView[] views = { et_b_name, tv_b_sex, tv_b_birth_day_time, tv_b_min_zu,
				tv_b_hun_yin, tv_b_hun_yin_time, tv_b_hukou_xingzhi, tv_b_huji,
				tv_b_xianju_di, tv_b_zhengjian_type, et_b_zhengjian_num, et_b_phone,
				et_b_work, et_b_addresss, et_p_name, tv_p_sex, tv_p_birth_day_time,
				tv_p_min_zu, tv_p_hun_yin, tv_p_hun_yin_time, tv_p_hukou_xingzhi,
				tv_p_huji, tv_p_xianju_di, tv_p_zhengjian_type, et_p_zhengjian_num,
				et_p_phone, et_p_work, et_p_addresss, et_jihun_zheng_num,
				tv_jie_hun_time, tv_yu_chan_time, two_complete_time, et_sheng_yu_num,
				tv_zheng_jian_use, tv_handle_centre, tv_fa_zheng_time,
				et_fa_zheng_jiguan };
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		for (int i = 0; i < keys.length; i++) {
			// Only views set through showDropDownList carry a tag, so picked options send their id
			// while typed fields and dates send trimmed text; for example, choosing the option at
			// index 2 of the sex list sends Gender as tId26.get(2).
			Object tag = views[i].getTag();
			list.add(new BasicNameValuePair(keys[i], tag != null ? tag.toString()
					: views[i].getText().toString().trim()));
		}
		// These values are null when that photo has not been uploaded with a Result of 1.
		list.add(new BasicNameValuePair("HeadImg", img_url));
		list.add(new BasicNameValuePair("AuthImg", img_url2));
		// The handling centre is sent twice: its id as DoCenter through the tag, and its display
		// name here.
		list.add(new BasicNameValuePair("StreetName", tv_handle_centre.getText().toString().trim()));
		return list;
	}

	/**
	 * Posts params as a UTF-8 form to sysq.ashx off the main thread; status 200 becomes message 5,
	 * and any other status or an exception becomes message 6.
	 */
	class CommitThread extends Thread {
		@Override
		public void run() {
			// what starts at 5 and is changed to 6 only on a non-200 status.
			Message msg = Message.obtain();
			msg.what = 5;
			//提交
			HttpPost httpPost = new HttpPost(MyApplication.getServer() + "/ajax/client/js/sysq.ashx");
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					msg.obj = EntityUtils.toString(httpResponse.getEntity());
				} else {
					msg.obj = "";
					msg.what = 6;
				}
				handler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(6);
			}
		}
	}

	/******************************************** 加载信息 *********************************************/
	class LoadMsgThread extends Thread {
		/**
		 * dicType selects the dictionary in the query string; what is the message code that tells
		 * the handler how to parse the reply.
		 */
		int dicType, what;

		LoadMsgThread(int dicType, int what) {
			this.dicType = dicType;
			this.what = what;
		}

		@Override
		public void run() {
			HttpGet httpGet = new HttpGet(MyApplication.getServer()
					+ "/ajax/client/DicInfo.ashx?DicType=" + dicType);
			try {
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					Message msg = new Message();
					msg.obj = EntityUtils.toString(httpResponse.getEntity());
					msg.what = what;
					handler.sendMessage(msg);
				} else {
					// On a non-200 status or an exception the handler gets an empty string as obj;
					// parsing it ends in the handler's catch block, and no entries are added.
					handler.sendMessage(handler.obtainMessage(what, ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(what, ""));
			}
		}
	}

	/******************************************** 处理加载与提交结果 *********************************************/
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Runs on the main thread because the handler was created there, so the option lists and
		// views are changed only on that thread. 201 fills six picker lists from one reply, 202
		// the handling centres and 203 the household places; 5 and 6 end a submission.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:
				// Only this reply closes the loading dialog, whether or not the other two have
				// arrived.
				progressDialog.dismiss();
				try {
					MessageItem messageItem = JSON.parseObject(msg.obj.toString(), MessageItem.class);
					// An exception in any of these loops skips the remaining ones and shows
					// 获取数据失败, leaving the later lists empty.
					for (int i = 0; i < messageItem.ResultInfo.C026.size(); i++) {
						C026Item.add(messageItem.ResultInfo.C026.get(i).text);
						tId26.add(String.valueOf(messageItem.ResultInfo.C026.get(i).id));
					}
					for (int i = 0; i < messageItem.ResultInfo.C028.size(); i++) {
						C028Item.add(messageItem.ResultInfo.C028.get(i).text);
						tId28.add(String.valueOf(messageItem.ResultInfo.C028.get(i).id));
					}
					for (int i = 0; i < messageItem.ResultInfo.C029.size(); i++) {
						C029Item.add(messageItem.ResultInfo.C029.get(i).text);
						tId29.add(String.valueOf(messageItem.ResultInfo.C029.get(i).id));
					}
					for (int i = 0; i < messageItem.ResultInfo.C036.size(); i++) {
						C036Item.add(messageItem.ResultInfo.C036.get(i).text);
						tId36.add(String.valueOf(messageItem.ResultInfo.C036.get(i).id));
					}
					for (int i = 0; i < messageItem.ResultInfo.C014.size(); i++) {
						C014Item.add(messageItem.ResultInfo.C014.get(i).text);
						tId14.add(String.valueOf(messageItem.ResultInfo.C014.get(i).id));
					}
					for (int i = 0; i < messageItem.ResultInfo.Y003.size(); i++) {
						Y003Item.add(messageItem.ResultInfo.Y003.get(i).text);
						tIdY003.add(String.valueOf(messageItem.ResultInfo.Y003.get(i).id));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(context, "获取数据失败");
				}
				break;
			case 202:
				try {
					CenterItem centerItem = JSON.parseObject(msg.obj.toString(), CenterItem.class);
					// Centre names come from value, and their ids from id.
					for (int i = 0; i < centerItem.ResultInfo.size(); i++) {
						centreItem.add(centerItem.ResultInfo.get(i).value);
						tIdCentre.add(String.valueOf(centerItem.ResultInfo.get(i).id));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 203:
				try {
					ItemHuJi itemHuJi = JSON.parseObject(msg.obj.toString(), ItemHuJi.class);
					for (int i = 0; i < itemHuJi.ResultInfo.size(); i++) {
						// Household places use CName as the text and CCode as the id.
						hujiItem.add(itemHuJi.ResultInfo.get(i).CName);
						tIdhuji.add(String.valueOf(itemHuJi.ResultInfo.get(i).CCode));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 5:
				progressDialog.dismiss();
				ToastUtil.show(context, "提交成功");
				// The form closes after a 200 reply to the submission.
				finish();
				break;
			case 6:
				progressDialog.dismiss();
				ToastUtil.show(context, "提交失败");
				break;
			default:
				break;
			}
		}
	};

	@SuppressLint("NewApi")
	private void showDropDownList(final TextView tv_text, final List<String> text, final List<String> tId) {
		final ListPopupWindow lpw = new ListPopupWindow(this);
		lpw.setAdapter(new SelectConditionDropAdapter(this, text));
		lpw.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
		lpw.setAnchorView(tv_text);
		// 选项多于7个时限制弹窗高度
		if (text.size() > 7) {
			// Eight or more options cap the height at 213 dp so the list scrolls; seven or fewer
			// keep the popup's default height.
			lpw.setHeight(SystemMethod.dip2px(this, 213));
		}
		lpw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_setting_msg_list_select));
		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tv_text.setText(text.get(position));
				tv_text.setTag(tId.get(position));
				lpw.dismiss();
			}
		});
		lpw.show();
	}

	/**
	 * Opens a wheel picker set to today's year, month and day; on 确定 the view's text becomes
	 * wheelMain.getTime(). No tag is set, so date fields are submitted as that text.
	 */
	private void selectTime(final TextView tv_content) {
		final View timepickerview = LayoutInflater.from(this).inflate(R.layout.timepicker, null);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = new ScreenInfo(this).getHeight();
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH counts from 0 and is passed unchanged.
		wheelMain.initDateTimePicker(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		new AlertDialog.Builder(this).setTitle("选择时间").setView(timepickerview)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						tv_content.setText(wheelMain.getTime());
					}
				}).setNegativeButton("取消", null).show();
	}

	/******************************************** 照片 *********************************************/
	/** 拍照或从相册选择，cameraCode/albumCode区分头像与证件照 */
	private void showDialog(final int cameraCode, final int albumCode) {
		new AlertDialog.Builder(this).setItems(new String[] { "拍照", "相册" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Item 0 takes a photo under cameraCode; item 1 opens any image picker
						// under albumCode, whose result comes back as a content Uri in the data
						// intent.
						if (which == 0) {
							takePhoto(cameraCode);
						} else {
							Intent i = new Intent();
							i.setType("image/*");
							i.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(i, albumCode);
						}
						dialog.dismiss();
					}
				}).show();
	}

	@SuppressLint("SimpleDateFormat")
	private void takePhoto(int requestCode) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// The file is named sheqing_ plus a yyyyMMdd_HHmmss stamp inside
		// PictureUtil.getAlbumDir(), so two shots taken within the same second get the same name.
		File photoFile = new File(PictureUtil.getAlbumDir(), "sheqing_" + timeStamp + ".jpg");
		// The camera writes to the given file and returns no path, so the path is stored before
		// launching for onActivityResult to read.
		mCurrentPhotoPath = photoFile.getAbsolutePath();
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
		startActivityForResult(takePictureIntent, requestCode);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending photo path if the activity is destroyed while the camera app is in
		// front; onCreate reads it back.
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than a cancel is processed, for both photo slots.
		if (resultCode != RESULT_CANCELED) {
			// Camera codes keep the path set in takePhoto; album codes 9 and 10 replace it with
			// the DATA column of the returned content Uri.
			String path = mCurrentPhotoPath;
			try {
				if (requestCode == 9 || requestCode == 10) {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					path = cursor.getString(column_index);
				}
				// Steps run in this order: scale down with getSmallBitmap2, then compressImage,
				// then rotaingImageView with readPictureDegree of the same path.
				Bitmap bitmap = AddService1Activity.rotaingImageView(
						AddService1Activity.readPictureDegree(path),
						compressImage(PictureUtil.getSmallBitmap2(path)));
				// 55、9为证件照，56、10为头像
				if (requestCode == 55 || requestCode == 9) {
					iv_pic.setImageBitmap(bitmap);
					upload(bitmap, false);
				} else if (requestCode == 56 || requestCode == 10) {
					iv_head.setImageBitmap(bitmap);
					upload(bitmap, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Re-encodes as JPEG, lowering quality by 10 at a time until the bytes fit 300 KB or quality
	 * reaches 10, then decodes the result. E.g. 520 KB at 100 and 280 KB at 90 stops at 90; an
	 * image still over 300 KB at 20 is encoded once more at 10 and kept.
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		// 循环判断如果压缩后图片是否大于300kb,大于继续压缩
		while (baos.toByteArray().length / 1024 > 300 && options > 10) {
			baos.reset();
			options -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
		}
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
	}

	/** 上传照片，返回的路径作为HeadImg（头像）或AuthImg（证件照）提交 */
	private void upload(Bitmap bitmap, final boolean head) {
		// In the background, writes the bitmap at quality 100 to a temp file under external
		// storage android/cache, named head.jpg or pic.jpg so head and ID uploads use different
		// files, then posts it as the multipart part photos to UPLOAD_URL.
		new AsyncTask<Bitmap, Void, String>() {
			@Override
			protected String doInBackground(Bitmap... bitmaps) {
				try {
					// 图片临时保存路径
					File dirFile = new File(Environment.getExternalStorageDirectory(), "android/cache");
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					File file = new File(dirFile, head ? "head.jpg" : "pic.jpg");
					FileOutputStream out = new FileOutputStream(file);
					bitmaps[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					HttpPost httpPost = new HttpPost(UPLOAD_URL);
					MultipartEntity entity = new MultipartEntity();
					entity.addPart("photos", new FileBody(file, "image/jpeg"));
					httpPost.setEntity(entity);
					HttpResponse response = new DefaultHttpClient().execute(httpPost);
					// The temp file is deleted only after a 200 reply, and the trimmed body goes
					// to onPostExecute; other statuses and IOExceptions yield null.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						String result = EntityUtils.toString(response.getEntity(), "utf-8").trim();
						file.delete();
						return result;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the main thread: a Result of 1 stores ResultInfo as the head or ID path
				// for the next submit, other Result values leave the old path, and empty or
				// unparsable replies show 上传失败.
				if (!TextUtils.isEmpty(result)) {
					try {
						UploadPicItem picItem = JSON.parseObject(result, UploadPicItem.class);
						if ("1".equals(String.valueOf(picItem.Result))) {
							if (head) {
								img_url = picItem.ResultInfo;
							} else {
								img_url2 = picItem.ResultInfo;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(bitmap);
	}
}
