/*
 * Wraps one BusinessQueryItem as info together with a result string.
 */
package com.cn.talvelor.pu.entity;

public class DeBusinessItem {
	public BusinessQueryItem info;
	public String result;

}
