/*
 * Holds one record: integer Id, Cate and IsDel plus strings Title, HeadPic, Contents, Ctime and
 * Author.
 */
package com.cn.talvelor.pu.entity;

public class PolicyTB {
	public int Id;
	public String Title;
	public int Cate;
	public String HeadPic;
	public String Contents;
	public String Ctime;
	public String Author;
	public int IsDel;

}
