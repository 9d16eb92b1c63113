/*
 * Holds one record with integer Id, Cate, IsLaunch, IsView and IsDel and string text fields;
 * synfile here is one string, while DeHotMsgItem carries a Synfile list.
 */
package com.cn.talvelor.pu.entity;

public class HotInfoItem {
	public int Id;
	public String Title;
	public String CatePart;
	public int Cate;
	public int IsLaunch;
	public String Ctime;
	public String Contents;
	public String Author;
	public String Utime;
	public int IsView;
	public int IsDel;
	public String Law;
	public String Policy;
	public String Condition;
	public String GuideId;
	public String synfile;

}
