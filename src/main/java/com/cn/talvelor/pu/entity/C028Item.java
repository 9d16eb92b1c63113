/*
 * Pairs a string id with a text string, unlike the other id-text classes here, whose id is an int.
 */
package com.cn.talvelor.pu.entity;

public class C028Item {
	public String id;
	public String text;

}
