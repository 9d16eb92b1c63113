/*
 * Supplies a wheel's items as views that may reuse a recycled view, plus a view for empty slots
 * and registration of data-change observers.
 */
package com.cn.talvelor.pu.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    public int getItemsCount();
    public View getItem(int index, View recycledView, ViewGroup parent);
    public View getEmptyItem(View recycledView, ViewGroup parent);
    public void registerDataSetObserver(DataSetObserver observer);
    public void unregisterDataSetObserver(DataSetObserver observer);
}
