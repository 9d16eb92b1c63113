/*
 * Holds four strings, vision, url, des and web, as plain public fields.
 */
package com.cn.talvelor.pu.entity;

public class VersionItem {
	public String vision;
	public String url;
	public String des;
	public String web;

}
