/*
 * Builds a home screen with a four-cell GridView and twelve fixed tiles, each of which opens
 * another activity. The layout is inflated in onCreateView, but view lookup and listener wiring
 * wait for onActivityCreated, because initLayout reads getView(). Grid cells come from the
 * parallel tool_text and tool_icons arrays through MyGridAdapter, and the clicked position picks
 * the target activity in onItemClickListener. Every tile starts HotWorkActivity with a tCate code
 * and a title_content label as string extras, so the tiles differ only in those two values.
 */
package com.cn.talvelor.pu.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cn.talvelor.pu.activity.BusinessQueryActivity;
import com.cn.talvelor.pu.activity.HotWorkActivity;
import com.cn.talvelor.pu.activity.OnlineActivity;
import com.cn.talvelor.pu.activity.PolicyActivity;
import com.cn.talvelor.pu.activity.R;
import com.cn.talvelor.pu.activity.WorkGuideActivity;

public class Fragment1 extends Fragment {
	/**
	 * Grid labels; index i pairs with tool_icons[i] and with case i of onItemClickListener, so
	 * reordering one of the three means reordering all of them.
	 */
	private static String[] tool_text = { "办事指南", "公告通知", "在线互动", "进度查询" };
	/**
	 * Must be as long as tool_text, because getCount uses tool_text.length and getView indexes
	 * both arrays with the same position.
	 */
	private static int[] tool_icons = { R.drawable.icon_home_gv_2,
			R.drawable.icon_home_gv_3, R.drawable.icon_home_gv_4,
			R.drawable.icon_home_gv_1 };

	private GridView gv_service;
	/**
	 * One field per tile in fragment_hg_1; each is assigned in initLayout before its click
	 * listener is set.
	 */
	private RelativeLayout hot_layout_work_1, hot_layout_work_2,
			hot_layout_work_3, hot_layout_work_4, hot_layout_work_5,
			hot_layout_work_6, hot_layout_work_7, hot_layout_work_8,
			hot_layout_work_9, hot_layout_work_10, hot_layout_work_11,
			hot_layout_work_12;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_hg_1, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here, after onCreateView has returned the layout, so getView() inside initLayout is
		// not null.
		initLayout();
	}

	private void initLayout() {
		gv_service = (GridView) getView().findViewById(R.id.gv_service);
		// A transparent selector hides the default highlight drawn when a cell is pressed.
		gv_service.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_service.setAdapter(new MyGridAdapter());
		// The listener is an instance field initialized when the fragment is constructed, so it is
		// already non-null here.
		gv_service.setOnItemClickListener(onItemClickListener);
		// A missing id in the layout would give null here and a NullPointerException at the
		// matching setOnClickListener call below.
		hot_layout_work_1 = (RelativeLayout) getView().findViewById(
				R.id.hot_layout_work_1);
		hot_layout_work_2 = (RelativeLayout) getView().findViewById(
				R.id.hot_layout_work_2);
		hot_layout_work_3 = (RelativeLayout) getView().findViewById(
				R.id.hot_layout_work_3);
		hot_layout_work_4 = (RelativeLayout) getView().findViewById(
				R.id.hot_layout_work_4);
		hot_layout_work_5 = (RelativeLayout) getView().findViewById(
				R.id.hot_layout_work_5);
		hot_layout_work_6 = (RelativeLayout) getView().findViewById(
				R.id.hot_layout_work_6);
		hot_layout_work_7 = (RelativeLayout) getView().findViewById(
				R.id.hot_layout_work_7);
		hot_layout_work_8 = (RelativeLayout) getView().findViewById(
				R.id.hot_layout_work_8);
		hot_layout_work_9 = (RelativeLayout) getView().findViewById(
				R.id.hot_layout_work_9);
		hot_layout_work_10 = (RelativeLayout) getView().findViewById(
				R.id.hot_layout_work_10);
		hot_layout_work_11 = (RelativeLayout) getView().findViewById(
				R.id.hot_layout_work_11);
		hot_layout_work_12 = (RelativeLayout) getView().findViewById(
				R.id.hot_layout_work_12);

		// Example: tapping tile 1 starts HotWorkActivity with tCate "24" and title_content 教育服务;
		// the codes are passed as strings, not ints, so the receiver must read them as strings.
		hot_layout_work_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_education = new Intent(getActivity(),
						HotWorkActivity.class);
				intent_education.putExtra("tCate", "24");
				intent_education.putExtra("title_content", "教育服务");
				startActivity(intent_education);
			}
		});
		hot_layout_work_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_social_security = new Intent(getActivity(),
						HotWorkActivity.class);
				intent_social_security.putExtra("tCate", "22");
				intent_social_security.putExtra("title_content", "社会保障");
				startActivity(intent_social_security);
			}
		});
		hot_layout_work_3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_social_relief = new Intent(getActivity(),
						HotWorkActivity.class);
				intent_social_relief.putExtra("tCate", "21");
				intent_social_relief.putExtra("title_content", "社会救助");
				startActivity(intent_social_relief);
			}
		});
		hot_layout_work_4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_birth = new Intent(getActivity(),
						HotWorkActivity.class);
				intent_birth.putExtra("tCate", "5");
				intent_birth.putExtra("title_content", "生育收养");
				startActivity(intent_birth);
			}
		});
		hot_layout_work_5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_disabled = new Intent(getActivity(),
						HotWorkActivity.class);
				intent_disabled.putExtra("tCate", "26");
				intent_disabled.putExtra("title_content", "助残服务");
				startActivity(intent_disabled);
			}
		});
		hot_layout_work_6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_retirement = new Intent(getActivity(),
						HotWorkActivity.class);
				intent_retirement.putExtra("tCate", "27");
				intent_retirement.putExtra("title_content", "退休养老");
				startActivity(intent_retirement);
			}
		});
		hot_layout_work_7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_get_job = new Intent(getActivity(),
						HotWorkActivity.class);
				intent_get_job.putExtra("tCate", "25");
				intent_get_job.putExtra("title_content", "就业服务");
				startActivity(intent_get_job);
			}
		});
		hot_layout_work_8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_housing = new Intent(getActivity(),
						HotWorkActivity.class);
				intent_housing.putExtra("tCate", "23");
				intent_housing.putExtra("title_content", "住房保障");
				startActivity(intent_housing);
			}
		});
		hot_layout_work_9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_justice = new Intent(getActivity(),
						HotWorkActivity.class);
				intent_justice.putExtra("tCate", "33");
				intent_justice.putExtra("title_content", "司法公正");
				startActivity(intent_justice);
			}
		});
		hot_layout_work_10.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_marriage = new Intent(getActivity(),
						HotWorkActivity.class);
				intent_marriage.putExtra("tCate", "31");
				intent_marriage.putExtra("title_content", "婚姻登记");
				startActivity(intent_marriage);
			}
		});
		hot_layout_work_11.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_household = new Intent(getActivity(),
						HotWorkActivity.class);
				intent_household.putExtra("tCate", "32");
				intent_household.putExtra("title_content", "户籍出入境务");
				startActivity(intent_household);
			}
		});
		hot_layout_work_12.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent_funeral = new Intent(getActivity(),
						HotWorkActivity.class);
				intent_funeral.putExtra("tCate", "34");
				intent_funeral.putExtra("title_content", "殡葬服务");
				startActivity(intent_funeral);
			}
		});
	}

	/**
	 * getActivity() in each case is evaluated at click time, when the fragment is attached, not
	 * when this field is created.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position follows tool_text order, so tapping cell 2 (在线互动) opens OnlineActivity.
			switch (position) {
			case 0: {
				// 办事指南
				Intent intent_0 = new Intent(getActivity(),
						WorkGuideActivity.class);
				startActivity(intent_0);
				break;
			}
			case 1: {
				// 公告通知
				Intent intent_1 = new Intent(getActivity(),
						PolicyActivity.class);
				startActivity(intent_1);
				break;
			}
			case 2: {
				// 在线互动
				Intent intent_2 = new Intent(getActivity(),
						OnlineActivity.class);
				startActivity(intent_2);
				break;
			}
			case 3: {
				// 进度查询
				Intent intent_3 = new Intent(getActivity(),
						BusinessQueryActivity.class);
				startActivity(intent_3);
				break;
			}
			// Not reached with the current adapter, whose positions run only from 0 to 3.
			default:
				break;
			}
		}
	};

	/**
	 * Supplies one cell per tool_text entry and recycles cell views through ViewHolder tags.
	 */
	class MyGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return tool_text.length;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, since the cell data lives in the static arrays rather
			// than in item objects.
			return position;
		}

		@Override
		public long getItemId(int position) {
			// Every cell reports id 0; onItemClickListener switches on position, not id, so this
			// does not affect navigation.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A null convertView means no recycled cell is available, so a new one is inflated and
			// its child views are cached in a ViewHolder stored as its tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(getActivity(),
						R.layout.gv_home_page_item, null);
				viewHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				viewHolder.iv_service = (ImageView) convertView
						.findViewById(R.id.iv_service);
				convertView.setTag(viewHolder);
			} else {
				// A reused cell already carries its ViewHolder tag, which avoids repeating the
				// findViewById calls.
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Text and icon are set on every call, for new and reused cells alike, so a recycled
			// cell never keeps the content of an earlier position.
			viewHolder.tv_content.setText(tool_text[position]);
			viewHolder.iv_service.setImageDrawable(getResources().getDrawable(
					tool_icons[position]));
			return convertView;
		}
	}

	/**
	 * Static, so it holds no reference to the fragment; it only caches the two child views of one
	 * grid cell.
	 */
	static class ViewHolder {
		TextView tv_content;
		ImageView iv_service;
	}

}
