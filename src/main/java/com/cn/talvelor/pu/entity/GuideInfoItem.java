/*
 * Holds one record in public fields; it repeats every HotInfoItem field and adds GuideNum and
 * FileDoc, with synfile kept here as a single string.
 */
package com.cn.talvelor.pu.entity;

public class GuideInfoItem {
	public int Id;
	public String GuideNum;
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
	public String FileDoc;
	public String GuideId;
	public String synfile;

}
