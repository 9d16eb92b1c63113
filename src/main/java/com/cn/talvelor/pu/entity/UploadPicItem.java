/*
 * Combines an integer Result, a ResultInfo string and a filelist string.
 */
package com.cn.talvelor.pu.entity;

public class UploadPicItem {
	public int Result;
	public String ResultInfo;
	public String filelist;

}
