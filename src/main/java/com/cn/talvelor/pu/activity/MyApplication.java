package com.cn.talvelor.pu.activity;

import android.app.Application;

public class MyApplication extends Application {

	private String name;
	private static final String NAME = "MyApplication";
	public static String revalName;
	public static String idNum;
	public static String uCate;
	private String userName;
	private int userType;
	public static String phone;
	public static String email;
	private String cookieId = "";

	@Override
	public void onCreate() {
		// 第一次被调用时回调该函数
		super.onCreate();
		setName(NAME);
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
