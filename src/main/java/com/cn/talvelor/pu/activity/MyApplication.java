/*
 * Process-wide application object. It initialises the image loader once at start, supplies server
 * base URLs that a system property can override, and holds login details for the screens. Some
 * details are static fields written through instance setters; others belong to the instance.
 */
package com.cn.talvelor.pu.activity;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	private String name;
	private static final String NAME = "MyApplication";
	/**
	 * These static fields are shared across the process. The instance setters below write them, so
	 * every MyApplication reference sees the same values.
	 */
	public static String revalName;
	public static String idNum;
	public static String uCate;
	private String userName;
	private int userType;
	public static String phone;
	public static String email;
	/**
	 * Starts empty, so requests that copy it into a Cookie header send an empty value until it is
	 * set.
	 */
	private String cookieId = "";

	@Override
	public void onCreate() {
		// 第一次被调用时回调该函数
		super.onCreate();
		setName(NAME);
		// 图片加载器全局初始化一次
		ImageLoader.getInstance().init(
				ImageLoaderConfiguration.createDefault(this));
	}

	/** 服务器地址，各由一个系统属性指定，缺省为原地址 */
	public static String getServer() {
		return System.getProperty("pu.server", "http://203.0.113.10:8099");
	}

	public static String getFeedbackServer() {
		return System.getProperty("pu.server.feedback", "http://203.0.113.20:8099");
	}

	public static String getCentreServer() {
		return System.getProperty("pu.server.centre", "http://203.0.113.52:8099");
	}

	/**
	 * MainActivity appends /app/up.json to this base. The property is read on every call, so a
	 * later change applies to the next request.
	 */
	public static String getUpdateServer() {
		return System.getProperty("pu.server.update", "http://update.example");
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	public void setPhoneNum(String phoneNum) {
		this.phone = phoneNum;
	}

	public String getPhoneNum() {
		return phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setIdNum(String idNum) {
		this.idNum = idNum;
	}

	public String getIdNum() {
		return idNum;
	}

	public String getCookieId() {
		return cookieId;
	}

	public void setCookieId(String cookieId) {
		this.cookieId = cookieId;
	}

	public void setUserType(int userType) {
		this.userType = userType;
	}

	public int getUserType() {
		return userType;
	}

}
