/*
 * Holds one record: string fields from Id through UCreate, then integer UCate, UType and IsDel.
 */
package com.cn.talvelor.pu.entity;

public class UserTB {
	public String Id;
	public String UUser;
	public String UName;
	public String UNum;
	public String UTel;
	public String UEmail;
	public String UPd;
	public String UCreate;
	public int UCate;
	public int UType;
	public int IsDel;

}
