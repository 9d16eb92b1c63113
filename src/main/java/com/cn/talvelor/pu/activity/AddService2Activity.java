/*
 * Collects and submits a social insurance service application. On start, three background threads
 * each fetch one dictionary list from the server and post it to the main-thread handler, which
 * fills parallel label and id lists. The dropdown popups show the labels and store the id at the
 * same position in a field. Photos from the camera or gallery are rotated upright, shrunk and
 * uploaded, and the returned URLs go into img_url and img_url2. Submitting checks the required
 * fields, then CommitThread posts the stored ids, texts and URLs and reports back through handler
 * messages 5 or 6.
 */
package com.cn.talvelor.pu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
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
import com.cn.talvelor.pu.R;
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
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AddService2Activity extends Activity implements
		android.view.View.OnClickListener {
	ImageView iv_pic, iv_shi_li, iv_head;
	TextView tv_shi_li, tv_sex, tv_zhengjian_type, tv_huji, tv_centre,
			tv_end_time, tv_begin_time,tv_xianju_di, tv_yidi_type,tv_yao_lao_type;
	EditText et_name, et_address, et_phone, et_zhengjian_num, et_centre,
				et_huji_di, et_sex, et_time;
	TextView tv_title, tv_title2;
	Context context;
	WheelMain wheelMain;
	/**
	 * Form values copied from the views on submit, plus the dictionary ids picked in the dropdowns
	 * (tId26_, tId14_, tIdCentre_, tIdhuji_, tIdyidi) and the upload results img_url and img_url2.
	 * All stay null until set, and CommitThread sends them as they are.
	 */
	String name, huji_di, xianju_di, zhengjian_type, zhengjian_num, sex, address,
			phone_num, time, min_zu,you_bian,yao_lao_type,centre,tId26_,tId14_,tIdCentre_,tIdhuji_,tIdyidi,img_url,img_url2;
	MessageItem messageItem;
	MyProgressDialog progressDialog;
	Intent intent;
	Bitmap bitmap4;
	String path;
	CenterItem centerItem;
	ItemHuJi itemHuJi;
	UploadPicItem picItem;
	RelativeLayout layout_pic_shili;
	EditText et_min_zu, et_you_bian, et_yao_lao_type,et_xianju_di;
	/**
	 * Label lists shown in the dropdowns. Each is paired by index with an id list below, so
	 * C026Item.get(i) is the label for tId26.get(i). The handler appends to them on the main
	 * thread.
	 */
	List<String> C026Item = new ArrayList<String>();
	List<String> C028Item = new ArrayList<String>();
	List<String> C014Item = new ArrayList<String>();
	List<String> centreItem = new ArrayList<String>();
	List<String> hujiItem = new ArrayList<String>();
	List<String> yao_lao = new ArrayList<String>();
	List<String> xianjuItem = new ArrayList<String>();
	/**
	 * Id lists parallel to the label lists above. A dropdown click reads the same position from
	 * both, so each pair must stay the same length and order.
	 */
	List<String> tId26 = new ArrayList<String>();
	List<String> yidi = new ArrayList<String>();
	List<String> tId14 = new ArrayList<String>();
	List<String> tIdCentre = new ArrayList<String>();
	List<String> tIdhuji = new ArrayList<String>();
	List<String> tIdxianju = new ArrayList<String>();
	List<String> tIdyao_lao = new ArrayList<String>();
	List<String> tIdyidis = new ArrayList<String>();
	/**
	 * Static, so the server address is read once, when the class is initialised, not on each
	 * upload.
	 */
	private static final String UPLOAD_URL = MyApplication.getServer() + "/ajax/client/uploadClient.ashx";
	/**
	 * Set by createImageFile just before the camera starts, and read back in onActivityResult for
	 * request codes 55 and 56. It is also saved in onSaveInstanceState, because the camera writes
	 * to this file rather than returning the image in the result intent.
	 */
	private String mCurrentPhotoPath;
	String load_url;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_service_2);
		if (savedInstanceState != null) {
			// 拍照期间界面被回收重建时，取回照片路径
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
		}
		initLayout();
	}

	private void initLayout() {
		// Dialogs, toasts and the handler use this reference, so it must be set before anything
		// below needs it.
		context = this;
		intent = getIntent();
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		progressDialog = new MyProgressDialog(context,
				R.style.CustomProgressDialog);
		tv_title.setText("社保办理业务");
		tv_title2.setText("提交");
		et_name = (EditText) findViewById(R.id.et_name);
		et_zhengjian_num = (EditText) findViewById(R.id.et_zhengjian_num);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_address = (EditText) findViewById(R.id.et_address);

		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_centre = (TextView) findViewById(R.id.tv_centre);
		tv_yidi_type = (TextView) findViewById(R.id.tv_yidi_type);
		tv_huji = (TextView) findViewById(R.id.tv_huji);
		tv_begin_time = (TextView) findViewById(R.id.tv_begin_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_zhengjian_type = (TextView) findViewById(R.id.tv_zhengjian_type);
		tv_shi_li = (TextView) findViewById(R.id.tv_shi_li);
		iv_shi_li = (ImageView) findViewById(R.id.iv_shi_li);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		layout_pic_shili = (RelativeLayout) findViewById(R.id.layout_pic_shili);
		tv_sex.setOnClickListener(this);
		tv_zhengjian_type.setOnClickListener(this);
		tv_centre.setOnClickListener(this);
		tv_huji.setOnClickListener(this);
		tv_begin_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);
		tv_yidi_type.setOnClickListener(this);
		tv_shi_li.setOnClickListener(this);

		// Name and document number come prefilled from the launching intent's "tName" and "tNum"
		// extras, and the user can still edit them.
		et_name.setText(intent.getStringExtra("tName"));
		et_zhengjian_num.setText(intent.getStringExtra("tNum"));

		// This instance is the one shown while loading and later reused, with a new message, for
		// submission.
		progressDialog = new MyProgressDialog(context,
				R.style.CustomProgressDialog);
		tv_title2.setOnClickListener(this);
		progressDialog.setMsg("数据加载中");
		// The three threads run at once and their results reach the handler in any order. Among
		// the load messages only 201 dismisses this dialog, so it stays up until LoadMsgThread
		// reports.
		progressDialog.show();
		new LoadMsgThread().start();
		new LoadMsgThread2().start();
		new LoadMsgThread3().start();
	}

	/**
	 * Index 0 starts the camera and index 1 opens the gallery, in both showDialog and showDialog2.
	 */
	String[] items = { "拍照", "相册" };

	/**
	 * Starts the camera writing a full-size image to a new file under PictureUtil.getAlbumDir().
	 * Request code 55 routes the result to the document photo, which is shown in iv_pic and
	 * uploaded with upload2. If the file cannot be created, no camera is started.
	 */
	private void takePhoto() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(createImageFile()));
			startActivityForResult(takePictureIntent, 55);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as takePhoto, but request code 56 routes the result to the head photo, which is shown
	 * in iv_head and uploaded with upload.
	 */
	private void takePhoto2() {
		Intent takePictureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		try {
			takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(createImageFile()));
			startActivityForResult(takePictureIntent, 56);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 给图片命名
	 * 
	 * @return
	 * @throws IOException
	 */
	@SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
		// Create an image file name
		SimpleDateFormat format = new SimpleDateFormat(
				"yyyyMMdd_HHmmss");
		// The name has one-second resolution, so two captures in the same second share a file name
		// and the later one overwrites the earlier.
		String timeStamp = format.format(new Date());
		String imageFileName = "sheqing_" + timeStamp + ".jpg";
		File image = new File(PictureUtil.getAlbumDir(), imageFileName);
		// The path is stored before the file exists, because the camera returns only a status and
		// onActivityResult has to find the image through this field.
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending photo path if the activity is destroyed while the camera app is in
		// front.
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result except cancel is processed. For the gallery cases, data must hold a URI.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case 10:// 处理相册头像
				if (data.getData() != null) {
					try {
						
						// Turns the content URI into a file path through the MediaColumns.DATA
						// column. The cursor comes from managedQuery, so its lifecycle follows the
						// activity. A missing row or null path throws, lands in the catch and
						// shows the failure toast.
						Uri originalUri = data.getData();
						String[] proj = { MediaColumns.DATA };
						Cursor cursor = managedQuery(originalUri, proj, null,
								null, null);
						int column_index = cursor
								.getColumnIndexOrThrow(MediaColumns.DATA);

						cursor.moveToFirst();

						path = cursor.getString(column_index);
						
						// The EXIF angle is read from the original file first, because the decoded
						// and recompressed bitmap carries no EXIF data. The image is then decoded
						// small, recompressed to at most about 300 KB and rotated last.
						int degree1 = readPictureDegree(path);
						bitmap4 = rotaingImageView(degree1, compressImage(PictureUtil
								.getSmallBitmap2(path)));
						// upload stores its server URL in img_url, the HeadImg field of the
						// submission.
						upload(bitmap4,7);
						iv_head.setImageBitmap(bitmap4);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			case 55:// 处理拍照照片
				// Unlike the gallery cases, this has no try/catch, so a decode failure propagates
				// out of onActivityResult.
				int degree2 = readPictureDegree(mCurrentPhotoPath);
				Bitmap bit = rotaingImageView(degree2,
						compressImage(PictureUtil
								.getSmallBitmap2(mCurrentPhotoPath)));
				// upload2 stores its URL in img_url2, the AuthImg field. The image is then decoded
				// and processed a second time to build the bitmap that is displayed.
				upload2(bit, 5);
				iv_pic.setImageBitmap(rotaingImageView(
						degree2,
						compressImage(PictureUtil
								.getSmallBitmap2(mCurrentPhotoPath))));
				break;
				
			case 56:// 处理拍照头像
				int degree = readPictureDegree(mCurrentPhotoPath);
				// Same pipeline as case 55, but the result goes to upload and iv_head.
				Bitmap bitmap = rotaingImageView(degree,
						compressImage(PictureUtil
								.getSmallBitmap2(mCurrentPhotoPath)));
				upload(bitmap, 4);
				iv_head.setImageBitmap(rotaingImageView(degree,
						compressImage(PictureUtil
								.getSmallBitmap2(mCurrentPhotoPath))));
				break;
			case 9:// 处理相册照片
				if (data.getData() != null) {
					try {
						Uri originalUri = data.getData();
						String[] proj = { MediaColumns.DATA };
						Cursor cursor = managedQuery(originalUri, proj, null,
								null, null);
						int column_index = cursor
								.getColumnIndexOrThrow(MediaColumns.DATA);

						cursor.moveToFirst();

						path = cursor.getString(column_index);
						int degree1 = readPictureDegree(path);
						bitmap4 = rotaingImageView(degree1, compressImage(PictureUtil
								.getSmallBitmap2(path)));
						upload2(bitmap4, 6);
						iv_pic.setImageBitmap(bitmap4);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Uploads a bitmap in the background and, when the server reports success, stores its URL in
	 * img_url. doInBackground writes the bitmap as a quality-100 JPEG to a fixed cache file and
	 * posts it as the multipart part "photos". It returns the trimmed UTF-8 body only on HTTP 200
	 * and null otherwise. onPostExecute runs on the main thread and parses the body as
	 * UploadPicItem.
	 */
	private void upload(final Bitmap bitmap, final int what) {

		AsyncTask<Bitmap, Void, String> task = new AsyncTask<Bitmap, Void, String>() {
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(Bitmap... params) {
				try {
					// upload2 writes the same cache path, so each upload replaces the file of the
					// one before it.
					File dirFile = new File(Environment.getExternalStorageDirectory(), "android/cache");
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					File file = new File(dirFile, "pic.jpg");

					FileOutputStream out = new FileOutputStream(file);
					boolean compressed = params[0].compress(CompressFormat.JPEG, 100, out);
					out.close();
					if (compressed) {
						HttpClient client = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(UPLOAD_URL);
						MultipartEntity entity = new MultipartEntity();
						entity.addPart("photos", new FileBody(file,
								"image/jpeg"));
						httpPost.setEntity(entity);
						HttpResponse response = client.execute(httpPost);

						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							InputStream in = response.getEntity().getContent();
							byte[] buffer = new byte[1024];
							int len = 0;
							StringBuffer stringBuffer = new StringBuffer();
							while ((len = in.read(buffer)) != -1) {
								stringBuffer.append(new String(buffer, 0, len,
										"utf-8"));
							}
							System.out.println("stringBuffer = "
									+ stringBuffer.toString().trim());
							// The temporary file is deleted only on the HTTP 200 path. On other
							// statuses or exceptions it stays on disk.
							file.delete();
							return stringBuffer.toString().trim();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null result, from a failed compress, a non-200 status or any exception, makes
				// onPostExecute show the failure toast.
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						picItem = new UploadPicItem();
						picItem = JSON.parseObject(result.toString(),
								UploadPicItem.class);
						// String.valueOf makes the check work whether Result is parsed as a number
						// or a string. Any value other than "1" leaves img_url unchanged and shows
						// no toast.
						if ("1".equals(String.valueOf(picItem.Result))) {
							img_url = picItem.ResultInfo;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				}
			};

		};
		task.execute(bitmap);
	}

	/**
	 * Identical to upload except that a successful result is stored in img_url2, which
	 * CommitThread sends as AuthImg.
	 */
	private void upload2(final Bitmap bitmap, final int what) {

		AsyncTask<Bitmap, Void, String> task = new AsyncTask<Bitmap, Void, String>() {
			ProgressDialog progressDialog;

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected String doInBackground(Bitmap... params) {
				try {
					File dirFile = new File(Environment.getExternalStorageDirectory(), "android/cache");
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					File file = new File(dirFile, "pic.jpg");

					FileOutputStream out = new FileOutputStream(file);
					boolean compressed = params[0].compress(CompressFormat.JPEG, 100, out);
					out.close();
					if (compressed) {
						HttpClient client = new DefaultHttpClient();
						HttpPost httpPost = new HttpPost(UPLOAD_URL);
						MultipartEntity entity = new MultipartEntity();
						entity.addPart("photos", new FileBody(file,
								"image/jpeg"));
						httpPost.setEntity(entity);
						HttpResponse response = client.execute(httpPost);

						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							InputStream in = response.getEntity().getContent();
							byte[] buffer = new byte[1024];
							int len = 0;
							StringBuffer stringBuffer = new StringBuffer();
							while ((len = in.read(buffer)) != -1) {
								stringBuffer.append(new String(buffer, 0, len,
										"utf-8"));
							}
							System.out.println("stringBuffer = "
									+ stringBuffer.toString().trim());
							file.delete();
							return stringBuffer.toString().trim();
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						picItem = new UploadPicItem();
						picItem = JSON.parseObject(result.toString(),
								UploadPicItem.class);
						if ("1".equals(String.valueOf(picItem.Result))) {
							img_url2 = picItem.ResultInfo;
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				}
			};

		};
		task.execute(bitmap);
	}


	/**
	 * Rotates by building a new bitmap through a matrix. For 90 or 270 degrees the width and
	 * height swap, so an 800x600 input becomes 600x800. An angle of 0 leaves the orientation
	 * unchanged.
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		// 旋转图片 动作
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
				bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * Maps the EXIF orientation tag to clockwise degrees. Only the three rotate tags give a
	 * non-zero value. Normal, missing and mirrored orientations return 0, and so does an
	 * unreadable file, since the IOException is caught.
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Re-encodes as JPEG and lowers the quality until the data fits. The check uses integer
	 * kilobytes, so it stops once the size falls below 301 * 1024 = 308224 bytes. For example, if
	 * quality 100 gives 500 KB and quality 90 gives 280 KB, the loop encodes at 100, then at 90,
	 * and stops with options at 80. The decoded result has the same pixel dimensions; only the
	 * JPEG quality changes.
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		while (baos.toByteArray().length / 1024 > 300) { // 循环判断如果压缩后图片是否大于300kb,大于继续压缩

			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中

		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/**
	 * Photo source menu for the head photo: the camera uses code 56, the gallery uses code 10, and
	 * both results end in upload and iv_head.
	 */
	private void showDialog2() {
		// which为点击的index
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				System.out.println(which);
				if (which == 0){
					takePhoto2();
					
				}else {
					Intent innerIntent = new Intent(); // "android.intent.action.GET_CONTENT"
					innerIntent.setType("image/*");
					innerIntent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(innerIntent, 10);
				}

				dialog.dismiss();
			}
		});

		builder.show();
	}
	
	
	/**
	 * Photo source menu for the document photo: the camera uses code 55, the gallery uses code 9,
	 * and both results end in upload2 and iv_pic.
	 */
	private void showDialog() {
		// which为点击的index
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				System.out.println(which);
				if (which == 0){
					takePhoto();
					
				}else {
					Intent innerIntent = new Intent(); // "android.intent.action.GET_CONTENT"
					innerIntent.setType("image/*");
					innerIntent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(innerIntent, 9);
				}

				dialog.dismiss();
			}
		});

		builder.show();
	}

	/**
	 * Checks the fields in a fixed order and stops at the first empty one, showing its toast.
	 * Phone, address, dates and the uploaded images are not checked here.
	 */
	private boolean isCheck() {
		if ("".equals(tv_sex.getText().toString().trim())) {
			ToastUtil.show(context, "请选择性别");
			return false;
		}
		if ("".equals(et_name.getText().toString().trim())) {
			ToastUtil.show(context, "请输入姓名");
			return false;
		}
		if ("".equals(tv_centre.getText().toString().trim())) {
			ToastUtil.show(context, "请填写受理中心");
			return false;
		}
		if ("".equals(tv_huji.getText().toString().trim())) {
			ToastUtil.show(context, "请填写户籍地");
			return false;
		}
		if ("".equals(tv_zhengjian_type.getText().toString().trim())) {
			ToastUtil.show(context, "请选择证件类型");
			return false;
		}
		if ("".equals(et_zhengjian_num.getText().toString().trim())) {
			ToastUtil.show(context, "请填写证件号码");
			return false;
		}
		if ("".equals(tv_yidi_type.getText().toString().trim())) {
			ToastUtil.show(context, "请选择异地类型");
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:
			layout_pic_shili.setVisibility(View.GONE);
			break;
		case R.id.tv_shi_li:
			layout_pic_shili.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_title2:
			// These are copied into fields on the main thread before CommitThread starts, because
			// that thread reads them. It also reads a few views directly.
			name = et_name.getText().toString().trim();
			sex = tv_sex.getText().toString().trim();
			centre = tv_centre.getText().toString().trim();
			huji_di = tv_huji.getText().toString().trim();
			zhengjian_type = tv_zhengjian_type.getText().toString().trim();
			zhengjian_num = et_zhengjian_num.getText().toString().trim();
			phone_num = et_phone.getText().toString().trim();
			address = et_address.getText().toString().trim();
			if (isCheck()) {
				progressDialog.setMsg("业务提交中");
				progressDialog.show();
				new CommitThread().start();
			}
			break;

		case R.id.tv_sex:
			// The five dropdown methods differ only in which selected-id field their click handler
			// writes.
			showAreaDropDownList1(tv_sex, C026Item, tId26);
			break;
		case R.id.tv_yidi_type:
			showAreaDropDownList2(tv_yidi_type, yidi, tIdyidis);
			break;
		case R.id.tv_zhengjian_type:
			showAreaDropDownList3(tv_zhengjian_type, C014Item, tId14);
			break;
		case R.id.tv_centre:
			showAreaDropDownList4(tv_centre, centreItem, tIdCentre);
			break;
		case R.id.tv_huji:
			showAreaDropDownList5(tv_huji, hujiItem,tIdhuji);
			break;
		case R.id.tv_begin_time:
			selectTime(tv_begin_time);
			break;
		case R.id.tv_end_time:
			selectTime(tv_end_time);
			break;
		case R.id.layout_back:
			finish();
			break;
		case R.id.iv_head:
			showDialog2();
			break;
		case R.id.iv_pic:
			showDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the labels in a popup under tv_text, capped at 213dp tall when there are more than 7
	 * entries. A click shows the label and stores the id at the same position in tId26_. Before
	 * the dictionary has loaded the lists are empty and nothing can be chosen.
	 */
	@SuppressLint("NewApi")
	private void showAreaDropDownList1(final TextView tv_text,
			final List<String> text,final  List<String> tId) {
		final ListPopupWindow lpw = new ListPopupWindow(this);
		final SelectConditionDropAdapter mAdapter2 = new SelectConditionDropAdapter(
				this, text);
		lpw.setAdapter(mAdapter2);
		lpw.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
		lpw.setAnchorView(tv_text);
		if (text.size() > 7) {

			lpw.setHeight(SystemMethod.dip2px(this, 213));
		}
		lpw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_setting_msg_list_select));
		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv_text.setText(text.get(position));
				tId26_ = tId.get(position);
				lpw.dismiss();
			}
		});
		lpw.show();
	}
	
	/**
	 * Same popup as showAreaDropDownList1, but a click stores the id in tIdyidi, sent as
	 * RemoteType.
	 */
	@SuppressLint("NewApi")
	private void showAreaDropDownList2(final TextView tv_text,
			final List<String> text,final  List<String> tId) {
		final ListPopupWindow lpw = new ListPopupWindow(this);
		final SelectConditionDropAdapter mAdapter2 = new SelectConditionDropAdapter(
				this, text);
		lpw.setAdapter(mAdapter2);
		lpw.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
		lpw.setAnchorView(tv_text);
		if (text.size() > 7) {

			lpw.setHeight(SystemMethod.dip2px(this, 213));
		}
		lpw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_setting_msg_list_select));
		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv_text.setText(text.get(position));
				tIdyidi = tId.get(position);
				lpw.dismiss();
			}
		});
		lpw.show();
	}
	
	/**
	 * Same popup, but a click stores the id in tId14_, sent as CardType.
	 */
	@SuppressLint("NewApi")
	private void showAreaDropDownList3(final TextView tv_text,
			final List<String> text,final  List<String> tId) {
		final ListPopupWindow lpw = new ListPopupWindow(this);
		final SelectConditionDropAdapter mAdapter2 = new SelectConditionDropAdapter(
				this, text);
		lpw.setAdapter(mAdapter2);
		lpw.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
		lpw.setAnchorView(tv_text);
		if (text.size() > 7) {

			lpw.setHeight(SystemMethod.dip2px(this, 213));
		}
		lpw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_setting_msg_list_select));
		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv_text.setText(text.get(position));
				tId14_ = tId.get(position);
				lpw.dismiss();
			}
		});
		lpw.show();
	}
	
	/**
	 * Same popup, but a click stores the id in tIdCentre_, sent as DoCenter. The label itself is
	 * also sent, as StreetName.
	 */
	@SuppressLint("NewApi")
	private void showAreaDropDownList4(final TextView tv_text,
			final List<String> text,final  List<String> tId) {
		final ListPopupWindow lpw = new ListPopupWindow(this);
		final SelectConditionDropAdapter mAdapter2 = new SelectConditionDropAdapter(
				this, text);
		lpw.setAdapter(mAdapter2);
		lpw.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
		lpw.setAnchorView(tv_text);
		if (text.size() > 7) {

			lpw.setHeight(SystemMethod.dip2px(this, 213));
		}
		lpw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_setting_msg_list_select));
		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv_text.setText(text.get(position));
				tIdCentre_ = tId.get(position);
				lpw.dismiss();
			}
		});
		lpw.show();
	}
	
	/**
	 * Same popup, but a click stores the id in tIdhuji_, sent as HouseholdPlace.
	 */
	@SuppressLint("NewApi")
	private void showAreaDropDownList5(final TextView tv_text,
			final List<String> text,final  List<String> tId) {
		final ListPopupWindow lpw = new ListPopupWindow(this);
		final SelectConditionDropAdapter mAdapter2 = new SelectConditionDropAdapter(
				this, text);
		lpw.setAdapter(mAdapter2);
		lpw.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
		lpw.setAnchorView(tv_text);
		if (text.size() > 7) {

			lpw.setHeight(SystemMethod.dip2px(this, 213));
		}
		lpw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_setting_msg_list_select));
		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				tv_text.setText(text.get(position));
				tIdhuji_ = tId.get(position);
				lpw.dismiss();
			}
		});
		lpw.show();
	}

	/**
	 * 时间选择对话框
	 * 
	 * @param tv_content
	 */
	private void selectTime(final TextView tv_content) {
		LayoutInflater inflater = LayoutInflater.from(this);
		final View timepickerview = inflater
				.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(this);
		// A new wheel is built for each dialog and stored in the field that the confirm listener
		// reads, so the confirm button reads the wheel shown most recently.
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, with January as 0, and is passed to initDateTimePicker
		// unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		wheelMain.initDateTimePicker(year, month, day);
		new AlertDialog.Builder(this).setTitle("选择时间")
				.setView(timepickerview)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The chosen text is sent as-is as InspectStartTime or
								// InspectEndTime, and cancel leaves the previous text in place.
								tv_content.setText(wheelMain.getTime());
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {

							}
						}).show();
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 201:
				progressDialog.dismiss();
				messageItem = new MessageItem();
				try {
					// On failure LoadMsgThread sends an empty string here. Any exception from
					// parsing or from a missing list is caught and shows the load-failure toast,
					// and lists filled before the exception keep their entries.
					messageItem = JSON.parseObject(msg.obj.toString(),
							MessageItem.class);
					// The lists are appended to and never cleared, so each 201 message adds its
					// entries once more. C026 feeds the gender dropdown, Y0098 the remote-type
					// dropdown and C014 the document-type dropdown.
					for (int i = 0; i < messageItem.ResultInfo.C026.size(); i++) {
						C026Item.add(messageItem.ResultInfo.C026.get(i).text);
						tId26.add(String.valueOf(messageItem.ResultInfo.C026
								.get(i).id));
					}
					
					for (int i = 0; i < messageItem.ResultInfo.Y0098.size(); i++) {
						yidi.add(messageItem.ResultInfo.Y0098.get(i).text);
						tIdyidis.add(String.valueOf(messageItem.ResultInfo.Y0098
								.get(i).id));
					}
					
					for (int i = 0; i < messageItem.ResultInfo.C014.size(); i++) {
						C014Item.add(messageItem.ResultInfo.C014.get(i).text);
						tId14.add(String.valueOf(messageItem.ResultInfo.C014
								.get(i).id));
					}
					
					for (int i = 0; i < messageItem.ResultInfo.Y0053.size(); i++) {
						yao_lao.add(messageItem.ResultInfo.Y0053.get(i).text);
						tIdyao_lao.add(String.valueOf(messageItem.ResultInfo.Y0053
								.get(i).id));
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(context, "获取数据失败");
				}
				break;
			case 202:
				// Failures for 202 and 203 are only logged, which leaves the centre or household
				// lists empty.
				centerItem = new CenterItem();
				try {
					centerItem = JSON.parseObject(msg.obj.toString(),
							CenterItem.class);
					for (int i = 0; i < centerItem.ResultInfo.size(); i++) {
						centreItem.add(centerItem.ResultInfo.get(i).value);
						tIdCentre.add(String.valueOf(centerItem.ResultInfo.get(i).id));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 203:
				itemHuJi = new ItemHuJi();
				
				try {
					itemHuJi = JSON.parseObject(msg.obj.toString(),
							ItemHuJi.class);
					for (int i = 0; i < itemHuJi.ResultInfo.size(); i++) {
						hujiItem.add(itemHuJi.ResultInfo.get(i).CName);
						tIdhuji.add(String.valueOf(itemHuJi.ResultInfo.get(i).CCode));
					}
					// The same household entries are copied into the residence lists.
					for (int i = 0; i < itemHuJi.ResultInfo.size(); i++) {
						xianjuItem.add(itemHuJi.ResultInfo.get(i).CName);
						tIdxianju.add(String.valueOf(itemHuJi.ResultInfo.get(i).CCode));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;	
			// Success here means only that the server returned HTTP 200. The body is printed but
			// not checked before the screen closes.
			case 5:
				progressDialog.dismiss();
				System.out.println("返回数据：" + msg.obj.toString());

				ToastUtil.show(context, "提交成功");
				finish();
				break;
			case 6:
				progressDialog.dismiss();
				ToastUtil.show(context, "提交失败");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Fetches DicType=0. On a non-200 status or an exception it still sends 201 with an empty
	 * string, so the loading dialog gets dismissed in those cases too.
	 */
	class LoadMsgThread extends Thread {

		public void run() {
			String url = MyApplication.getServer() + "/ajax/client/DicInfo.ashx?DicType=0";
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult != null) {
						Message msg = new Message();
						msg.obj = strResult;
						msg.what = 201;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendMessage(handler.obtainMessage(201, ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendMessage(handler.obtainMessage(201, ""));
			}

		}
	};
	
	/**
	 * Fetches DicType=1 and posts it as 202. A non-200 status or an exception sends nothing.
	 */
	class LoadMsgThread2 extends Thread {

		public void run() {
			String url = MyApplication.getServer() + "/ajax/client/DicInfo.ashx?DicType=1";
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult != null) {
						Message msg = new Message();
						msg.obj = strResult;
						msg.what = 202;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};
	
	/**
	 * Fetches DicType=2 and posts it as 203. A non-200 status or an exception sends nothing.
	 */
	class LoadMsgThread3 extends Thread {

		public void run() {
			String url = MyApplication.getServer() + "/ajax/client/DicInfo.ashx?DicType=2";
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					if (strResult != null) {
						Message msg = new Message();
						msg.obj = strResult;
						msg.what = 203;
						handler.sendMessage(msg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	/**
	 * Posts the application as a UTF-8 form. The ids come from the dropdown selections and the
	 * image fields from the upload results, so any of them is null if that step never succeeded.
	 */
	class CommitThread extends Thread {

		public void run() {

			// The pooled message is reused for both HTTP outcomes. The exception path sends a
			// fresh empty message 6 instead.
			Message msg = Message.obtain();
			msg.what = 5;
			String url = MyApplication.getServer() + "/ajax/client/sb/dyhc.ashx";
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Name", name));
			params.add(new BasicNameValuePair("CardType", tId14_));
			// The document number and StreetName, which is the centre label, are read from the
			// views on this background thread rather than from the copied fields.
			params.add(new BasicNameValuePair("CardNo", et_zhengjian_num.getText().toString().trim()));
			params.add(new BasicNameValuePair("Gender", tId26_));
			params.add(new BasicNameValuePair("InspectStartTime", tv_begin_time.getText().toString()));
			params.add(new BasicNameValuePair("InspectEndTime", tv_end_time.getText().toString()));
			params.add(new BasicNameValuePair("HouseholdPlace", tIdhuji_));
			params.add(new BasicNameValuePair("DoCenter", tIdCentre_));
			params.add(new BasicNameValuePair("PhoneNo", phone_num));
			params.add(new BasicNameValuePair("Address", address));
			params.add(new BasicNameValuePair("RemoteType", tIdyidi));
			params.add(new BasicNameValuePair("HeadImg", img_url));
			params.add(new BasicNameValuePair("AuthImg", img_url2));
			params.add(new BasicNameValuePair("StreetName", tv_centre.getText().toString().trim()));
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpPost);
				// HTTP 200 sends message 5 with the body, which closes the screen. Any other
				// status sends message 6 with an empty string.
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse
							.getEntity());
					msg.obj = strResult;
					msg.what = 5;
					handler.sendMessage(msg);
				} else {
					msg.obj = "";
					msg.what = 6;
					handler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(6);
			}

		}
	};

}
