/*
 * Holds one BusinessQueryItem row as public fields: strings for Id, names, Types, Logs and times,
 * plus integer IsView and IsDel.
 */
package com.cn.talvelor.pu.entity;

public class BusinessQueryItem {
	public String Id;
	public String DName;
	public String IDCard;
	public String DNumber;
	public String Types;
	public String Logs;
	public String TName;
	public int IsView;
	public int IsDel;
	public String Ctime;
	public String Utime;

}
