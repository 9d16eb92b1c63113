/*
 * Combines an integer Result with a ResultInfo list of ItemResultInfoAddress entries holding CName
 * and CCode.
 */
package com.cn.talvelor.pu.entity;

import java.util.List;

public class ItemHuJi {
	public int Result;
	public List<ItemResultInfoAddress> ResultInfo;
}
