/*
 * Holds four string fields: Id, Title, Author and Ctime.
 */
package com.cn.talvelor.pu.entity;

public class GuidePolicyItem {
	public String Id;
	public String Title;
	public String Author;
	public String Ctime;

}
