/*
 * Collects an applicant's details for an elderly-care service application, fills its drop-down
 * choices from three dictionary requests, lets the user attach two photos, and posts the form to
 * the server. initLayout starts three loader threads, and their replies reach the main-thread
 * handler with codes 201, 202 and 203. Each reply fills pairs of parallel lists: display text in
 * one, ids at the same index in the other. Picking a drop-down entry writes its text into a
 * TextView and its id into a field such as tId26_. Photos pass through readPictureDegree,
 * compressImage and rotaingImageView, and upload or upload2 then store the returned URL in img_url
 * or img_url2. A submit button snapshots the form, validates it, and starts CommitThread, which
 * reports back with code 5 or 6.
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
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Acts as its own click listener, so every clickable view set up in initLayout is dispatched by
 * view id in onClick.
 */
public class AddService1Activity extends Activity implements View.OnClickListener{
	
	TextView tv_sex, tv_min_zu, tv_zhengjian_type, tv_centre, tv_birth_day_time;
	TextView tv_yao_lao_type, tv_title, tv_title2 , tv_title2_2, tv_huji, tv_xianju_di;
	
	TextView tv_shi_li;
	
	EditText et_centre;
	EditText et_name, et_zhengjian_num, et_phone, et_you_bian, et_address, et_huji_di, et_time, et_sex, et_min_zu, et_xianju_di, et_zhengjian_type, et_yao_lao_type;
	
	/**
	 * Display texts for the drop-downs. The handler fills each list at the same index as its id
	 * list below, so position p in C026Item is named by the id at position p in tId26.
	 */
	List<String> C026Item = new ArrayList<String>();
	List<String> C028Item = new ArrayList<String>();
	List<String> C014Item = new ArrayList<String>();
	List<String> centreItem = new ArrayList<String>();
	List<String> hujiItem = new ArrayList<String>();
	List<String> yao_lao = new ArrayList<String>();
	
	/**
	 * Filled from the same 203 reply as hujiItem, but onClick opens the present-place drop-down
	 * with hujiItem and tIdhuji rather than these lists.
	 */
	List<String> xianjuItem = new ArrayList<String>();
	
	/**
	 * Ids parallel to the display lists above, kept as strings so they can go into form parameters
	 * unchanged.
	 */
	List<String> tId26 = new ArrayList<String>();
	List<String> tId28 = new ArrayList<String>();
	List<String> tId14 = new ArrayList<String>();
	List<String> tIdCentre = new ArrayList<String>();
	List<String> tIdhuji = new ArrayList<String>();
	List<String> tIdxianju = new ArrayList<String>();
	List<String> tIdyao_lao = new ArrayList<String>();
	
	/**
	 * Ids of the entries currently chosen in the drop-downs. Each stays null until the user picks
	 * from its popup, and CommitThread posts whatever value it holds at submit time.
	 */
	String tId26_, tId28_, tId14_,tIdCentre_, tIdhuji_, tIdyao_lao_, tIdhuji_2;
	
	/**
	 * Snapshot of the form, taken in onClick just before validation. CommitThread reads name,
	 * phone_num, you_bian and address from here, and reads the other values straight from views or
	 * from the id fields.
	 */
	String name, sex, min_zu, zhengjian_type, zhengjian_num, time, phone_num, you_bian, address;
	String centre, huji_di, xianju_di, yao_lao_type;
	
	LinearLayout layout_msg_1;
	
	Context context;
	
	Intent intent;
	
	/**
	 * Evaluated once, when the class is initialised, so it uses whatever MyApplication.getServer
	 * returns at that moment.
	 */
	private static final String UPLOAD_URL = MyApplication.getServer() + "/ajax/client/uploadClient.ashx";
	
	ImageView iv_shi_li, iv_head, iv_pic;
	
	RelativeLayout layout_pic_shili;
	
	WheelMain wheelMain;
	
	CenterItem centerItem;
	
	UploadPicItem picItem;
	
	MessageItem messageItem;
	
	ItemHuJi itemHuJi;
	
	/**
	 * Shared by the initial load, which dismisses it on message 201, and by submission, which
	 * dismisses it on message 5 or 6.
	 */
	MyProgressDialog progressDialog;
	
	String load_url;
	
	boolean flag = true;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features can only be requested before
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setContentView( R.layout.add_service_1);
		intent = getIntent();
		// Without this restore, a return from the camera after the activity was recreated would
		// leave mCurrentPhotoPath null, and cases 55 and 56 in onActivityResult would have no file
		// to read.
		if (savedInstanceState != null) {
			// 拍照期间界面被回收重建时，取回照片路径
			mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
		}
		// Binds views and listeners, then starts the network loads that fill the drop-down lists.
		initLayout();
	}
	
	@SuppressLint("SimpleDateFormat")
	private void initLayout(){
		context = this;
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title2 = (TextView) findViewById(R.id.tv_title2);
		tv_title2_2 = (TextView) findViewById(R.id.tv_title2_2);
		
		progressDialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
		
		layout_msg_1 = (LinearLayout) findViewById(R.id.layout_msg_1);
		
		// type为1时隐藏信息栏，使用另一个提交按钮
		if("1".equals(intent.getStringExtra("type"))){
			// With type "1" the tv_title2_2 button is the visible one, and its click runs
			// isCheck2, which requires only the centre, the present place and the document type.
			layout_msg_1.setVisibility(View.GONE);
			tv_title2.setVisibility(View.GONE);
			tv_title2_2.setVisibility(View.VISIBLE);
		}else{
			layout_msg_1.setVisibility(View.VISIBLE);
		}
		
		tv_title.setText("养老服务申请办理");
		tv_title2.setText("提交");
		tv_title2_2.setText("提交");
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_zhengjian_num = (EditText) findViewById(R.id.et_zhengjian_num);
		
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_you_bian = (EditText) findViewById(R.id.et_you_bian);
		et_address = (EditText) findViewById(R.id.et_address);
		
		// The name and document number come in as intent extras tName and tNum rather than from
		// user input.
		et_name.setText(intent.getStringExtra("tName"));
		et_zhengjian_num.setText(intent.getStringExtra("tNum"));
		
		et_name.setClickable(false);
		et_zhengjian_num.setClickable(false);
		
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_min_zu = (TextView) findViewById(R.id.tv_min_zu);
		tv_zhengjian_type = (TextView) findViewById(R.id.tv_zhengjian_type);
		tv_centre = (TextView) findViewById(R.id.tv_centre);
		tv_huji = (TextView) findViewById(R.id.tv_huji);
		tv_birth_day_time = (TextView) findViewById(R.id.tv_birth_day_time);
		
		tv_yao_lao_type = (TextView) findViewById(R.id.tv_yao_lao_type);
		
		tv_xianju_di = (TextView) findViewById(R.id.tv_xianju_di);
		tv_shi_li = (TextView) findViewById(R.id.tv_shi_li);
		iv_shi_li = (ImageView) findViewById(R.id.iv_shi_li);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		
		layout_pic_shili = (RelativeLayout) findViewById(R.id.layout_pic_shili);
		
		// Each drop-down TextView routes to onClick, which picks the matching showAreaDropDownList
		// variant and lists.
		tv_sex.setOnClickListener(this);
		tv_min_zu.setOnClickListener(this);
		tv_zhengjian_type.setOnClickListener(this);
		tv_centre.setOnClickListener(this);
		tv_huji.setOnClickListener(this);
		tv_birth_day_time.setOnClickListener(this);
		tv_yao_lao_type.setOnClickListener(this);
		
		tv_xianju_di.setOnClickListener(this);
		tv_shi_li.setOnClickListener(this);
		
		progressDialog = new MyProgressDialog(context, R.style.CustomProgressDialog);
		
		tv_title2.setOnClickListener(this);
		tv_title2_2.setOnClickListener(this);
		
		// Only handler case 201, the reply to the first loader, dismisses this dialog. The other
		// two loaders fill their lists without touching it.
		progressDialog.setMsg("数据加载中");
		progressDialog.show();
		// The three loaders run concurrently and their replies may arrive in any order. This does
		// not matter, because each reply writes only its own lists.
		new LoadMsgThread().start();
		new LoadMsgThread2().start();
		new LoadMsgThread3().start();
	}
	
	/**
	 * Choices for both photo dialogs. Position 0 starts the camera, and any other position opens
	 * the gallery.
	 */
	String[] items = new String[] { "拍照", "相册" };

    /**
     * Starts the camera with request code 55, which onActivityResult treats as the iv_pic image
     * uploaded by upload2. The camera writes into the file that createImageFile has just named. If
     * createImageFile throws, the camera is not started and the user is not told.
     */
    private void takePhoto() {
        // 激发照相机，拍摄照片
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 创建图片文件保存的地方
        File photoFile = null;
        try {
            photoFile = createImageFile();
            // 给了文件位置，则激发
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(photoFile));
            startActivityForResult(takePictureIntent, 55);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as takePhoto but uses request code 56, so the result is shown in iv_head and uploaded
     * by upload, which sets img_url.
     */
    private void takePhoto2() {
        // 激发照相机，拍摄照片
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 创建图片文件保存的地方
        File photoFile = null;
        try {
            photoFile = createImageFile();
            // 给了文件位置，则激发
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(photoFile));
            startActivityForResult(takePictureIntent, 56);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** 确定文件存放位置 */
    @SuppressLint("SimpleDateFormat")
	private File createImageFile() throws IOException {
        // The timestamp resolves to seconds, so two captures within the same second reuse one file
        // name.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "sheqing_" + timeStamp + ".jpg";
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        // The path is recorded before the camera starts, because cases 55 and 56 in
        // onActivityResult read this field rather than the result intent.
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }
	
	/**
	 * The last gallery file path resolved in onActivityResult cases 9 and 10.
	 */
	String path;

    /** 图片本地路径 */
    private String mCurrentPhotoPath;
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pairs with the restore in onCreate so that a pending camera capture survives recreation
		// of the activity.
		outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
	}

	@Override
	@SuppressWarnings("deprecation")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Any result other than a cancel is handled, so codes other than RESULT_OK also reach the
		// switch.
		if (resultCode != RESULT_CANCELED){
			switch (requestCode) {
			// A gallery pick for iv_pic. The content URI is resolved to a file path through the
			// MediaStore DATA column, and the image is uploaded by upload2 into img_url2.
			case 9:
				if (data.getData() != null)  {
					try {
						Uri originalUri = data.getData();
						String [] proj={MediaStore.Images.Media.DATA};
						// managedQuery is deprecated, which explains the suppression on this
						// method. The cursor it returns is tied to the activity lifecycle.
						Cursor cursor = managedQuery(originalUri,proj,null,null,null);
						int column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);//获得用户选择的图片的索引值
						cursor.moveToFirst();//将光标移至开头
						path=cursor.getString(column_index);//最后根据索引值获取图片路径
						
						// Orientation is read from the original file's EXIF before decoding,
						// because a decoded Bitmap carries no EXIF data. compressImage then
						// re-encodes the bitmap, and rotaingImageView turns the result upright.
						int degree1 = readPictureDegree(path);
						Bitmap bitmap3 = PictureUtil.getSmallBitmap2(path);
						bitmap4 = rotaingImageView(degree1, compressImage(bitmap3));
						upload2(bitmap4, 6);
						iv_pic.setImageBitmap(bitmap4);
					} catch (Exception e) {                     
						e.printStackTrace();  
						Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;
				
			// A gallery pick for iv_head. It follows the same pipeline as case 9 but goes through
			// upload, so the returned URL lands in img_url.
			case 10:
				if (data.getData() != null)  {
					try {
						Uri originalUri = data.getData();
						String [] proj={MediaStore.Images.Media.DATA};
						Cursor cursor = managedQuery(originalUri,proj,null,null,null);
						int column_index = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);//获得用户选择的图片的索引值
						cursor.moveToFirst();//将光标移至开头
						path=cursor.getString(column_index);//最后根据索引值获取图片路径
						
						int degree1 = readPictureDegree(path);
						Bitmap bitmap3 = PictureUtil.getSmallBitmap2(path);
						bitmap4 = rotaingImageView(degree1, compressImage(bitmap3));
						upload(bitmap4, 7);
						iv_head.setImageBitmap(bitmap4);
					} catch (Exception e) {                     
						e.printStackTrace();  
						Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
					}
				}
				break;

			// The file comes from the path saved by createImageFile. The bitmap is decoded,
			// compressed and rotated twice, once for upload2 and once for display, so the shown
			// bitmap and the uploaded one are separate objects.
			case 55:
				int degree2 = readPictureDegree(mCurrentPhotoPath);
                upload2(rotaingImageView(degree2,compressImage(PictureUtil.getSmallBitmap2(mCurrentPhotoPath))), 5);
                iv_pic.setImageBitmap(rotaingImageView(degree2,compressImage(PictureUtil.getSmallBitmap2(mCurrentPhotoPath))));
				break;
				
			case 56:
				
				// Camera result for iv_head. Same pipeline as case 55, but the upload goes through
				// upload, which fills img_url.
				int degree = readPictureDegree(mCurrentPhotoPath);
				upload(rotaingImageView(degree,compressImage(PictureUtil.getSmallBitmap2(mCurrentPhotoPath))), 4);
				iv_head.setImageBitmap(rotaingImageView(degree,compressImage(PictureUtil.getSmallBitmap2(mCurrentPhotoPath))));

				break;
			default:
				break;
			}
		}
		
		// Called on every path, including cancelled results.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Server URLs returned for the iv_head image (img_url, set by upload) and the iv_pic image
	 * (img_url2, set by upload2). Each stays null until its upload succeeds, and CommitThread
	 * posts them as HeadImg and AuthImg.
	 */
	String img_url, img_url2;
	
	/**
	 * Holds the last processed gallery image from cases 9 and 10.
	 */
	Bitmap  bitmap4;
	
	@SuppressLint("HandlerLeak")
	private void upload(final Bitmap bitmap, final int what){
		new AsyncTask<Bitmap, Void, String>(){

			ProgressDialog progressDialog;
			
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected String doInBackground(Bitmap... params) {
				try {
					// 图片临时保存路径
					File file = null;
					// upload2 uses the same directory and file name. The file is deleted only
					// after a 200 reply has been read.
					File dirFile = new File(Environment.getExternalStorageDirectory(), "android/cache");
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					file = new File(dirFile, "pic.jpg");

					FileOutputStream out = new FileOutputStream(file);
					// A false result skips the request, so doInBackground falls through and
					// returns null.
					boolean compressed = params[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					if (compressed) {
						HttpClient httpClient = new DefaultHttpClient();//使用默认参数
						HttpPost httpPost = new HttpPost(UPLOAD_URL);
						MultipartEntity entity = new MultipartEntity();
						FileBody fb = new FileBody(file, "image/jpeg");//第一个参数：文件   第二个参数：MIME类型
						entity.addPart("photos", fb);
						httpPost.setEntity(entity);
						//执行客户端的请求并获得服务器端的回应
						HttpResponse response = httpClient.execute(httpPost);
						//信息请求成功则打印返回的信息
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							InputStream in = response.getEntity().getContent();
							// The whole response body is read in 1024-byte chunks before it is
							// returned.
							byte[] buffer = new byte[1024];
							int len = -1;
							StringBuffer stringBuffer = new StringBuffer();
							while ((len = in.read(buffer)) != -1) {
								stringBuffer.append(new String(buffer, 0, len, "utf-8"));
							}
							System.out.println("stringBuffer = " + stringBuffer.toString().trim());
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
				// Runs on the main thread. The body is parsed with fastjson, and String.valueOf
				// lets Result match whether the JSON holds the number 1 or the string "1". Any
				// other Result leaves img_url unchanged and shows no message.
				if (!TextUtils.isEmpty(result)) {
					try{
						picItem = new UploadPicItem();
						picItem = JSON.parseObject(result.toString(), UploadPicItem.class);
						
                        if("1".equals(String.valueOf(picItem.Result))){
                        	img_url = picItem.ResultInfo;
                        }
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(bitmap);
	}
	
	@SuppressLint("HandlerLeak")
	private void upload2(final Bitmap bitmap, final int what){
		new AsyncTask<Bitmap, Void, String>(){

			ProgressDialog progressDialog;
			
			@Override
			protected void onPreExecute() {
			}
			@Override
			protected String doInBackground(Bitmap... params) {
				try {
					// 图片临时保存路径
					File file = null;
					File dirFile = new File(Environment.getExternalStorageDirectory(), "android/cache");
					if (!dirFile.exists()) {
						dirFile.mkdirs();
					}
					file = new File(dirFile, "pic.jpg");

					FileOutputStream out = new FileOutputStream(file);
					boolean compressed = params[0].compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.close();
					if (compressed) {
						HttpClient httpClient = new DefaultHttpClient();//使用默认参数
						HttpPost httpPost = new HttpPost(UPLOAD_URL);
						MultipartEntity entity = new MultipartEntity();
						FileBody fb = new FileBody(file, "image/jpeg");//第一个参数：文件   第二个参数：MIME类型
						entity.addPart("photos", fb);
						httpPost.setEntity(entity);
						//执行客户端的请求并获得服务器端的回应
						HttpResponse response = httpClient.execute(httpPost);
						//信息请求成功则打印返回的信息
						if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
							InputStream in = response.getEntity().getContent();
							byte[] buffer = new byte[1024];
							int len = -1;
							StringBuffer stringBuffer = new StringBuffer();
							while ((len = in.read(buffer)) != -1) {
								stringBuffer.append(new String(buffer, 0, len, "utf-8"));
							}
							System.out.println("stringBuffer = " + stringBuffer.toString().trim());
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
					try{
						picItem = new UploadPicItem();
						picItem = JSON.parseObject(result.toString(), UploadPicItem.class);
						
                        if("1".equals(String.valueOf(picItem.Result))){
                        	img_url2 = picItem.ResultInfo;
                        }
					}catch(Exception e){
						e.printStackTrace();
						Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(context, "上传失败", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute(bitmap);
	}
	
	/**
	 * 根据角度处理图片，返回bitmap
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);

		System.out.println("angle2=" + angle);
		
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}
	
	/**
	 * 读取图片属性：旋转的角度
	 * @param path 图片绝对路径
	 * @return degree旋转的角度
	 */
	public static int readPictureDegree(String path) {
		int degree = 0;
		try {
			ExifInterface  exifInterface  = new ExifInterface (path);
			int orientation = exifInterface .getAttributeInt(ExifInterface .TAG_ORIENTATION,ExifInterface .ORIENTATION_NORMAL);
			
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
			default:
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}
	
	/**
	 * Re-encodes the bitmap as JPEG until the bytes fit the 300 KB test, then decodes them back.
	 * The returned bitmap keeps the same pixel dimensions and gains only compression loss.
	 */
	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		int options = 100;

		// 循环判断如果压缩后图片是否大于300kb,大于继续压缩
		while (baos.toByteArray().length / 1024 > 300) {
			baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;// 图片质量每次减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory
				.decodeStream(isBm, null, null);
		return bitmap;
	}
	
	/**
	 * Photo chooser for iv_head. The camera uses request code 56 and the gallery uses code 10.
	 */
	private void showDialog2() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 拍照或从相册选择头像
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				System.out.println(arg1);

				if (arg1 == 0) {

					takePhoto2();

				} else {

					Intent i = new Intent();
					i.setType("image/*");
					i.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(i, 10);

				}

				arg0.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Photo chooser for iv_pic. The camera uses request code 55 and the gallery uses code 9.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 拍照或从相册选择图片
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				System.out.println(arg1);

				if (arg1 == 0) {

					takePhoto();

				} else {

					Intent i = new Intent();
					i.setType("image/*");
					i.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(i, 9);

				}
				
				arg0.dismiss();
			}
		});
		builder.show();
	}
	
	/******************************************** 处理加载与提交结果 *********************************************/
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Dictionary reply for DicType=0. On failure obj is "", and any exception from parsing
			// or reading the result is caught and shown as 获取数据失败.
			case 201:
				progressDialog.dismiss();
				
				messageItem = new MessageItem();
				try {
					messageItem = JSON.parseObject(msg.obj.toString(), MessageItem.class);
					
					// Appends without clearing the lists. Each loader runs once per onCreate, so
					// the lists are filled once per activity instance.
					for(int i=0; i<messageItem.ResultInfo.C026.size(); i++){
						C026Item.add(messageItem.ResultInfo.C026.get(i).text);
						tId26.add(String.valueOf(messageItem.ResultInfo.C026.get(i).id));
					}
					
					for(int i=0; i<messageItem.ResultInfo.C028.size(); i++){
						C028Item.add(messageItem.ResultInfo.C028.get(i).text);
						tId28.add(String.valueOf(messageItem.ResultInfo.C028.get(i).id));
					}
					
					for(int i=0; i<messageItem.ResultInfo.C014.size(); i++){
						C014Item.add(messageItem.ResultInfo.C014.get(i).text);
						tId14.add(String.valueOf(messageItem.ResultInfo.C014.get(i).id));
					}
					
					for(int i=0; i<messageItem.ResultInfo.Y0053.size(); i++){
						yao_lao.add(messageItem.ResultInfo.Y0053.get(i).text);
						tIdyao_lao.add(String.valueOf(messageItem.ResultInfo.Y0053.get(i).id));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(context, "获取数据失败");
				}
				break;
			// Reply for DicType=1, which fills the centre drop-down. A parse failure is only
			// logged, leaving the list empty.
			case 202:
				centerItem = new CenterItem();
				
				try {
					centerItem = JSON.parseObject(msg.obj.toString(), CenterItem.class);
					
					for(int i=0; i<centerItem.ResultInfo.size(); i++){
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
					itemHuJi = JSON.parseObject(msg.obj.toString(), ItemHuJi.class);
					
					// The same CName/CCode pairs are copied into both the household-place and the
					// present-place list pairs.
					for(int i=0; i<itemHuJi.ResultInfo.size(); i++){
						hujiItem.add(itemHuJi.ResultInfo.get(i).CName);
						tIdhuji.add(String.valueOf(itemHuJi.ResultInfo.get(i).CCode));
					}
					
					for(int i=0; i<itemHuJi.ResultInfo.size(); i++){
						xianjuItem.add(itemHuJi.ResultInfo.get(i).CName);
						tIdxianju.add(String.valueOf(itemHuJi.ResultInfo.get(i).CCode));
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Reached only on an HTTP 200 reply. The body is printed but not otherwise inspected
			// before the activity closes.
			case 5:
				progressDialog.dismiss();
				System.out.println("返回数据："+msg.obj.toString());
				ToastUtil.show(context, "提交成功");
				finish();
				break;
			// Sent for a non-200 status or any exception in CommitThread. The activity stays open
			// so the user can retry.
			case 6:
				progressDialog.dismiss();
				ToastUtil.show(context, "提交失败");
				break;
				
			case R.id.tv_birth_day_time:
				selectTime(tv_birth_day_time);
				break;
				
			default:
				break;
			}
			
		};
	};
	
	/**
	 * Checks the fields in a fixed order and shows a toast for the first blank one only, returning
	 * false. It returns true only when all nine checked fields are non-blank after trimming.
	 * Phone, postcode, address and pension type are not required.
	 */
	private boolean isCheck(){
		boolean result = false;
		if("".equals(et_name.getText().toString().trim())){
			ToastUtil.show(context, "请输入姓名");
		}else if("".equals(tv_sex.getText().toString().trim())){
			ToastUtil.show(context, "请选择性别");
		}else if("".equals(tv_birth_day_time.getText().toString().trim())){
			ToastUtil.show(context, "请填写出生日期");
		}else if("".equals(tv_centre.getText().toString().trim())){
			ToastUtil.show(context, "请填写受理中心");
		}else if("".equals(tv_min_zu.getText().toString().trim())){
			ToastUtil.show(context, "请选择民族");
		}else if("".equals(tv_huji.getText().toString().trim())){
			ToastUtil.show(context, "请填写户籍地");
		}else if("".equals(tv_xianju_di.getText().toString().trim())){
			ToastUtil.show(context, "请填写现居地");
		}
		else if("".equals(tv_zhengjian_type.getText().toString().trim())){
			ToastUtil.show(context, "请选择证件类型");
		}else if("".equals(et_zhengjian_num.getText().toString().trim())){
			ToastUtil.show(context, "请填写证件号码");
		}
		else{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * A shorter check used by tv_title2_2: only the centre, present place and document type must
	 * be non-blank, and again only the first missing one is reported.
	 */
	private boolean isCheck2(){
		boolean result = false;
		if("".equals(tv_centre.getText().toString().trim())){
			ToastUtil.show(context, "请填写受理中心");
		}else if("".equals(tv_xianju_di.getText().toString().trim())){
			ToastUtil.show(context, "请填写现居地");
		}
		else if("".equals(tv_zhengjian_type.getText().toString().trim())){
			ToastUtil.show(context, "请选择证件类型");
		}
		else{
			result = true;
		}
		
		return result;
	}

	/**
	 * Sends a UTF-8 form post to jksl.ashx built from the snapshot fields, the chosen ids and the
	 * uploaded image URLs. An HTTP 200 reply sends code 5 with the body, any other status sends
	 * code 6, and an exception sends an empty message 6.
	 */
	class CommitThread extends Thread {
		@Override
		public void run() {
			Message msg = Message.obtain();
			// Preset here and reassigned below, so only the send path decides the final code.
			msg.what = 5;
			//提交
			String url = MyApplication.getServer() + "/ajax/client/yl/jksl.ashx";
			HttpPost httpPost = new HttpPost(url);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("Name", name));
			params.add(new BasicNameValuePair("CardType", tId14_));
			params.add(new BasicNameValuePair("CardNo", et_zhengjian_num.getText().toString().trim()));
			params.add(new BasicNameValuePair("Gender", tId26_));
			params.add(new BasicNameValuePair("BirthDate", tv_birth_day_time.getText().toString()));
			params.add(new BasicNameValuePair("NationGrop", tId28_));
			params.add(new BasicNameValuePair("HouseholdPlace", tIdhuji_));
			// PresentPlace uses tIdhuji_2, which is set by showAreaDropDownList7, while
			// HouseholdPlace uses tIdhuji_ from showAreaDropDownList5.
			params.add(new BasicNameValuePair("PresentPlace", tIdhuji_2));
			
			params.add(new BasicNameValuePair("DoCenter", tIdCentre_));
			params.add(new BasicNameValuePair("PhoneNo", phone_num));
			params.add(new BasicNameValuePair("zipCode", you_bian));
			params.add(new BasicNameValuePair("Address", address));
			params.add(new BasicNameValuePair("PensionType", tIdyao_lao_));
			
			params.add(new BasicNameValuePair("HeadImg", img_url));
			params.add(new BasicNameValuePair("AuthImg", img_url2));
			
			// Sends the display text of the centre choice, while DoCenter above sends its id.
			params.add(new BasicNameValuePair("StreetName", tv_centre.getText().toString().trim()));
			
			try {
				httpPost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
				HttpResponse httpResponse = new DefaultHttpClient()
						.execute(httpPost);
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
				// Sends a fresh empty message rather than msg, so case 6 receives no obj.
				handler.sendEmptyMessage(6);
			}
		}
	}
	
	/******************************************** 加载信息 *********************************************/
	class LoadMsgThread extends Thread {
		@Override
		public void run() {
			//获取
			String url = MyApplication.getServer() + "/ajax/client/DicInfo.ashx?DicType=0";
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());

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
	}
	
	/**
	 * Loads DicType=1 for the centre list. On a failed status or an exception it sends nothing, so
	 * the centre drop-down stays empty.
	 */
	class LoadMsgThread2 extends Thread {
		@Override
		public void run() {
			//获取
			String url = MyApplication.getServer() + "/ajax/client/DicInfo.ashx?DicType=1";
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());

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
	}
	
	/**
	 * Loads DicType=2 for the place lists. As with LoadMsgThread2, a failure sends no message.
	 */
	class LoadMsgThread3 extends Thread {
		@Override
		public void run() {
			//获取
			String url = MyApplication.getServer() + "/ajax/client/DicInfo.ashx?DicType=2";
			HttpGet httpGet = new HttpGet(url);
			try {
				HttpResponse httpResponse = new DefaultHttpClient().execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					String strResult = EntityUtils.toString(httpResponse.getEntity());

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
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sex:
			showAreaDropDownList1(tv_sex, C026Item, tId26);
			break;
			
		case R.id.tv_centre:
			showAreaDropDownList4(tv_centre, centreItem, tIdCentre);
			break;
			
		case R.id.tv_min_zu:
			showAreaDropDownList2(tv_min_zu, C028Item, tId28);
			break;
			
		case R.id.tv_huji:
			showAreaDropDownList5(tv_huji, hujiItem, tIdhuji);
			break;
			
		case R.id.tv_xianju_di:
			// The present-place drop-down uses the household lists hujiItem and tIdhuji, but
			// through variant 7, so the choice lands in tIdhuji_2.
			showAreaDropDownList7(tv_xianju_di, hujiItem, tIdhuji);
			break;
			
		case R.id.tv_zhengjian_type:
			showAreaDropDownList3(tv_zhengjian_type, C014Item, tId14);
			break;
		case R.id.tv_yao_lao_type:
			showAreaDropDownList6(tv_yao_lao_type, yao_lao, tIdyao_lao);
			break;
			
		case R.id.iv_pic:
			showDialog();
			break;
			
		case R.id.layout_back:
			finish();
			break;
			
		// The snapshot is taken before validation, so the fields keep these values even when
		// isCheck fails.
		case R.id.tv_title2:
			
			name = et_name.getText().toString().trim();
			sex = tv_sex.getText().toString().trim();
			time = tv_birth_day_time.getText().toString().trim();
			centre = tv_centre.getText().toString().trim();
			min_zu = tv_min_zu.getText().toString().trim();
			huji_di = tv_huji.getText().toString().trim();
			xianju_di = tv_xianju_di.getText().toString().trim();
			
			zhengjian_type = tv_zhengjian_type.getText().toString().trim();
			zhengjian_num = et_zhengjian_num.getText().toString().trim();
			phone_num = et_phone.getText().toString().trim();
			you_bian = et_you_bian.getText().toString().trim();
			address = et_address.getText().toString().trim();
			yao_lao_type = tv_yao_lao_type.getText().toString().trim();
			
			if(isCheck()){
				progressDialog.setMsg("业务提交中");
				progressDialog.show();
				new CommitThread().start();
			}
			break;
			
		// Same snapshot as tv_title2, but validated with isCheck2 before CommitThread starts.
		case R.id.tv_title2_2:
			
			name = et_name.getText().toString().trim();
			sex = tv_sex.getText().toString().trim();
			time = tv_birth_day_time.getText().toString().trim();
			centre = tv_centre.getText().toString().trim();
			min_zu = tv_min_zu.getText().toString().trim();
			huji_di = tv_huji.getText().toString().trim();
			xianju_di = tv_xianju_di.getText().toString().trim();
			
			zhengjian_type = tv_zhengjian_type.getText().toString().trim();
			
			zhengjian_num = et_zhengjian_num.getText().toString().trim();
			phone_num = et_phone.getText().toString().trim();
			you_bian = et_you_bian.getText().toString().trim();
			address = et_address.getText().toString().trim();
			yao_lao_type = tv_yao_lao_type.getText().toString().trim();
			
			if(isCheck2()){
				progressDialog.setMsg("业务提交中");
				progressDialog.show();
				new CommitThread().start();
			}
			break;
			
		case R.id.iv_head:
			showDialog2();
			break;
			
		// Hides the sample-picture overlay that tv_shi_li shows.
		case R.id.iv_close:
			layout_pic_shili.setVisibility(View.GONE);
			break;
			
		case R.id.tv_birth_day_time:
			selectTime(tv_birth_day_time);
			break;
		case R.id.tv_shi_li:
			layout_pic_shili.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	@SuppressLint("NewApi")
	private void showAreaDropDownList1(final TextView tv_text, final List<String> text, final List<String> tId) {
		final ListPopupWindow lpw = new ListPopupWindow(this);
		SelectConditionDropAdapter mAdapter2 = new SelectConditionDropAdapter(
				this, text);
		lpw.setAdapter(mAdapter2);
		lpw.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
		lpw.setAnchorView(tv_text);
		// 选项多于7个时限制弹窗高度
		if (text.size() > 7) {
			lpw.setHeight(SystemMethod.dip2px(this, 213));
		}
		lpw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_setting_msg_list_select));

		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				tv_text.setText(text.get(position));
				tId26_ = tId.get(position);
				lpw.dismiss();

			}

		});
		lpw.show();

	}
	
	@SuppressLint("NewApi")
	private void showAreaDropDownList2(final TextView tv_text, final List<String> text, final List<String> tId) {
		final ListPopupWindow lpw = new ListPopupWindow(this);
		SelectConditionDropAdapter mAdapter2 = new SelectConditionDropAdapter(
				this, text);
		lpw.setAdapter(mAdapter2);
		lpw.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
		lpw.setAnchorView(tv_text);
		// 选项多于7个时限制弹窗高度
		if (text.size() > 7) {
			lpw.setHeight(SystemMethod.dip2px(this, 213));
		}
		lpw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_setting_msg_list_select));

		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				tv_text.setText(text.get(position));
				tId28_ = tId.get(position);
				lpw.dismiss();

			}

		});
		lpw.show();

	}
	
	@SuppressLint("NewApi")
	private void showAreaDropDownList3(final TextView tv_text, final List<String> text, final List<String> tId) {
		final ListPopupWindow lpw = new ListPopupWindow(this);
		SelectConditionDropAdapter mAdapter2 = new SelectConditionDropAdapter(
				this, text);
		lpw.setAdapter(mAdapter2);
		lpw.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
		lpw.setAnchorView(tv_text);
		// 选项多于7个时限制弹窗高度
		if (text.size() > 7) {
			lpw.setHeight(SystemMethod.dip2px(this, 213));
		}
		lpw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_setting_msg_list_select));

		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				tv_text.setText(text.get(position));
				tId14_ = tId.get(position);
				lpw.dismiss();

			}

		});
		lpw.show();

	}
	
	@SuppressLint("NewApi")
	private void showAreaDropDownList4(final TextView tv_text, final List<String> text, final List<String> tId) {
		final ListPopupWindow lpw = new ListPopupWindow(this);
		SelectConditionDropAdapter mAdapter2 = new SelectConditionDropAdapter(
				this, text);
		lpw.setAdapter(mAdapter2);
		lpw.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
		lpw.setAnchorView(tv_text);
		// 选项多于7个时限制弹窗高度
		if (text.size() > 7) {
			lpw.setHeight(SystemMethod.dip2px(this, 213));
		}
		lpw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_setting_msg_list_select));

		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				tv_text.setText(text.get(position));
				tIdCentre_ = tId.get(position);
				lpw.dismiss();

			}

		});
		lpw.show();

	}
	
	@SuppressLint("NewApi")
	private void showAreaDropDownList5(final TextView tv_text, final List<String> text, final List<String> tId) {
		final ListPopupWindow lpw = new ListPopupWindow(this);
		SelectConditionDropAdapter mAdapter2 = new SelectConditionDropAdapter(
				this, text);
		lpw.setAdapter(mAdapter2);
		lpw.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
		lpw.setAnchorView(tv_text);
		// 选项多于7个时限制弹窗高度
		if (text.size() > 7) {
			lpw.setHeight(SystemMethod.dip2px(this, 213));
		}
		lpw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_setting_msg_list_select));

		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				tv_text.setText(text.get(position));
				tIdhuji_ = tId.get(position);
				lpw.dismiss();

			}

		});
		lpw.show();

	}
	
	@SuppressLint("NewApi")
	private void showAreaDropDownList6(final TextView tv_text, final List<String> text, final List<String> tId) {
		final ListPopupWindow lpw = new ListPopupWindow(this);
		SelectConditionDropAdapter mAdapter2 = new SelectConditionDropAdapter(
				this, text);
		lpw.setAdapter(mAdapter2);
		lpw.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
		lpw.setAnchorView(tv_text);
		// 选项多于7个时限制弹窗高度
		if (text.size() > 7) {
			lpw.setHeight(SystemMethod.dip2px(this, 213));
		}
		lpw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_setting_msg_list_select));

		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				tv_text.setText(text.get(position));
				tIdyao_lao_ = tId.get(position);
				lpw.dismiss();

			}

		});
		lpw.show();

	}
	
	@SuppressLint("NewApi")
	private void showAreaDropDownList7(final TextView tv_text, final List<String> text, final List<String> tId) {
		final ListPopupWindow lpw = new ListPopupWindow(this);
		SelectConditionDropAdapter mAdapter2 = new SelectConditionDropAdapter(
				this, text);
		lpw.setAdapter(mAdapter2);
		lpw.setPromptPosition(ListPopupWindow.POSITION_PROMPT_BELOW);
		lpw.setAnchorView(tv_text);
		// 选项多于7个时限制弹窗高度
		if (text.size() > 7) {
			lpw.setHeight(SystemMethod.dip2px(this, 213));
		}
		lpw.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.bg_setting_msg_list_select));

		lpw.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position, long id) {
				tv_text.setText(text.get(position));
				tIdhuji_2 = tId.get(position);
				lpw.dismiss();

			}

		});
		lpw.show();

	}
	
	/**
	 * Opens a wheel date picker set to today, in a dialog. OK writes wheelMain.getTime() into
	 * tv_content, and Cancel leaves the text unchanged.
	 */
	private void selectTime(final TextView tv_content){
		LayoutInflater inflater = LayoutInflater.from(this);
        final View timepickerview = inflater.inflate(R.layout.timepicker, null);
        final ScreenInfo screenInfo = new ScreenInfo(this);
        // Kept in a field so the OK listener reads the picker from this latest call.
        wheelMain = new WheelMain(timepickerview);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // This is Calendar's zero-based month value, passed to initDateTimePicker as it is.
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DATE);
        wheelMain.initDateTimePicker(year, month, day);
        new AlertDialog.Builder(this)
        .setTitle("选择时间")
        .setView(timepickerview)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tv_content.setText(wheelMain.getTime());
			}
		})
        .setNegativeButton("取消",new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		})
        .show();
	}
}
