/*
 * Holds two strings, CName and CCode, used as the elements of ItemHuJi.ResultInfo.
 */
package com.cn.talvelor.pu.entity;

public class ItemResultInfoAddress {
	public String CName;
	public String CCode;

}
