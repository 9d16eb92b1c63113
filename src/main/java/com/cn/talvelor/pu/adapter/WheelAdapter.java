/*
 * Supplies a wheel's text items by index, their count and their maximum length.
 */
package com.cn.talvelor.pu.adapter;

public interface WheelAdapter {
	String getItem(int index);
	int getItemsCount();
	int getMaximumLength();

}
