/*
 * Pairs an integer id with a text string, as plain public fields.
 */
package com.cn.talvelor.pu.entity;

public class Y0098Item {
	public int id;
	public String text;

}
