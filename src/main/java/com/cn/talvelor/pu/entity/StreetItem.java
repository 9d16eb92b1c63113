/*
 * Pairs a string Id with a Street string, as plain public fields.
 */
package com.cn.talvelor.pu.entity;

public class StreetItem {
	public String Id;
	public String Street;
}
