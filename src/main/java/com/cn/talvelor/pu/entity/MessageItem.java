/*
 * Combines an integer Result with one ItemResultInfo that carries the twelve item lists.
 */
package com.cn.talvelor.pu.entity;

public class MessageItem {
	public int Result;
	public ItemResultInfo ResultInfo;
}
