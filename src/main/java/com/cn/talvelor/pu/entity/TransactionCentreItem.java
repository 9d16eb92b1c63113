/*
 * Holds one record made only of string fields, including numeric-looking ones such as waitNum,
 * QDNum and QNum, so any arithmetic on them needs parsing first.
 */
package com.cn.talvelor.pu.entity;

public class TransactionCentreItem {
	public String Tel;
	public String Dm;
	public String Ln;
	public String Id;
	public String Street;
	public String StreetName;
	public String Address;
	public String waitNum;
	public String Name;
	public String QDNum;
	public String QNum;
	public String Qtime;
	public String ImgInfo;
	public String Timeup;
	public String Timedown;
	public String Ctime;

}
