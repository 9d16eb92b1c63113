/*
 * Wraps a result string, one HotInfoItem as Info and a list of Synfile records.
 */
package com.cn.talvelor.pu.entity;

import java.util.List;

public class DeHotMsgItem {
	public String result;
	public HotInfoItem Info;
	public List<Synfile> synfile;
}
