/*
 * Renders each class row of the adapter's map-backed list into a recycled row view, turning raw
 * map fields into display text. The area ID becomes a name through a ZipAreaQuery SQL lookup, and
 * the grade code becomes a name through GradeUtil. The cost and the status flags choose among
 * fixed labels and background colors. Rows are inflated only when no recycled view is passed in,
 * and their TextViews are cached in a ViewHolder stored as the view's tag.
 */
package com.talrorel.teacher.vender.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.MapListAdapter;
import com.talrorel.teacher.vender.common.GradeUtil;
import com.talrorel.teacher.vender.common.ZipAreaQuery;

import java.util.List;
import java.util.Map;

/**
 * 班级信息列表适配器
 * 
 */
public final class ClassDetailAdapter extends MapListAdapter {

	public ClassDetailAdapter(Context context) {

		super(context);
	}

	@SuppressWarnings("unchecked")
	@Override
	public final View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;

		// A null view means there is nothing to recycle, so the row layout is inflated and its six
		// TextViews are looked up once. Otherwise the holder saved in the tag is reused.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.adapter_class_detail, null);
			holder.titleText = (TextView) view
					.findViewById(R.id.class_info_title_text);
			holder.descText = (TextView) view
					.findViewById(R.id.class_info_desc_text);
			holder.rangeText = (TextView) view
					.findViewById(R.id.class_info_range_text);
			holder.timeText = (TextView) view
					.findViewById(R.id.class_info_time_text);
			holder.payText = (TextView) view
					.findViewById(R.id.class_info_pay_text);
			holder.statusText = (TextView) view
					.findViewById(R.id.class_info_pay_status);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// String concatenation turns a missing title into the text "null" rather than throwing.
		holder.titleText.setText("" + data.get(position).get("title"));

		String area = "";
		// A missing or non-numeric currentAreaID makes parseInt throw, which leaves the area
		// blank. An ID with no matching zipArea row yields the 未知 label instead.
		try {

			String sql = "select areaName from zipArea where id = ? ";
			List<Map<String, Object>> list = ZipAreaQuery
					.select(sql, Integer.parseInt("" + data.get(position)
							.get("currentAreaID")));
			if (list != null && list.size() > 0) {
				area = "" + list.get(0).get("areaName");
			} else {
				area = "未知";
			}

		} catch (Exception e) {
			area = "";
		}

		String grade = GradeUtil.getGradeName(Integer.parseInt(""
				+ data.get(position).get("studentClass")));

		holder.descText.setText(area + " "
				+ grade + " "
				+ data.get(position).get("teacherSubject"));

		holder.rangeText.setText("" + data.get(position).get("description"));

		holder.timeText.setText("开始时间:" + data.get(position).get("startTime")
				+ " 结束时间:" + data.get(position).get("endTime"));

		// A costGold of 0 shows 免费, and any other value, e.g. 30, shows ￥30/每人.
		if (Integer.parseInt("" + data.get(position).get("costGold")) == 0) {
			holder.payText.setText("免费");
		} else {
			holder.payText.setText("￥" + data.get(position).get("costGold")
					+ "/每人");
		}

		// An ended class always shows grey 已结束, whatever its enrolment. Otherwise
		// isJoinedBySomeOne picks green 报名 or grey 已报名. parseBoolean is true only for the text
		// "true" in any letter case, so a missing flag counts as false.
		if (Boolean.parseBoolean(""
				+ data.get(position).get("endTimeIsEndLocal"))) {
			holder.statusText.setText("已结束");
			holder.statusText.setBackgroundColor(context.getResources()
					.getColor(R.color.lightGray));
		} else {
			if (!Boolean.parseBoolean(""
					+ data.get(position).get("isJoinedBySomeOne"))) {
				holder.statusText.setText("报名");
				holder.statusText.setBackgroundColor(context.getResources()
						.getColor(R.color.customgreen));
			} else {
				holder.statusText.setText("已报名");
				holder.statusText.setBackgroundColor(context.getResources()
						.getColor(R.color.lightGray));
			}
		}

		return view;
	}

	/**
	 * Holds the row's TextViews so that findViewById runs only when a row is inflated.
	 */
	final class ViewHolder {
		TextView titleText;
		TextView descText;
		TextView rangeText;
		TextView timeText;
		TextView payText;
		TextView statusText;
	}

}
