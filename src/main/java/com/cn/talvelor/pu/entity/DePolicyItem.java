/*
 * Wraps a result string with a single PolicyTB record as Info.
 */
package com.cn.talvelor.pu.entity;

public class DePolicyItem {
	public String result;
	public PolicyTB Info;

}
