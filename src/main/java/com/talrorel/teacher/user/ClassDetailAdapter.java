/*
 * Builds each row of a class list from the row maps held by the base adapter, reusing inflated
 * rows through a ViewHolder stored as the view tag. For each row it looks up an area name in the
 * database by the row's area id and joins it with the grade and subject. It also shows the
 * description, the start and end times, a price label and a status badge. The badge reads ended,
 * sign up or signed up, chosen from two boolean flags in the row.
 */
package com.talrorel.teacher.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.base.BaseItemAdapter;
import com.talrorel.teacher.common.ClassUtils;
import com.talrorel.teacher.common.Db;

import java.util.List;
import java.util.Map;

public class ClassDetailAdapter extends BaseItemAdapter {
	
	public ClassDetailAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        // A new row is inflated and its six text views are looked up once; a recycled row gets
        // them back from its tag, so every field below must be set on each call or stale text
        // would remain.
        if(convertView==null){
        	holder=new ViewHolder();
        	convertView= LayoutInflater.from(context).inflate(R.layout.adapter_class_detail, null);
        	holder.classNameTextView = (TextView) convertView.findViewById(R.id.class_info_title_text);
        	holder.classDescTextView = (TextView) convertView.findViewById(R.id.class_info_desc_text);
        	holder.classRangTextView = (TextView) convertView.findViewById(R.id.class_info_range_text);
        	holder.classTimeTextView = (TextView) convertView.findViewById(R.id.class_info_time_text);
        	holder.classPayTextView = (TextView) convertView.findViewById(R.id.class_info_pay_text);
        	holder.classPayStatusTextView = (TextView) convertView.findViewById(R.id.class_info_pay_status);
            convertView.setTag(holder);
         }else{
            holder=(ViewHolder)convertView.getTag();
         }
        // Concatenating with "" turns the map value into a string, so a missing title shows as the
        // text null rather than throwing.
        holder.classNameTextView.setText(list.get(position).get("title") + "");
        String area = "";
        // The area lookup runs a query each time a row is bound. No matching row gives the label
        // 未知 (unknown), while any failure, such as a non-numeric currentAreaID, is swallowed and
        // leaves area empty.
        try {
			List<Map<String,Object>> listResult = Db.select("select areaName from zipArea where id = ? ", Integer.parseInt(list.get(position).get("currentAreaID") + ""));
			if (listResult != null && listResult.size() > 0) {
				area = listResult.get(0).get("areaName") + "";
			} else {
				area = "未知";
			}
		} catch (Exception e) {}
        holder.classDescTextView.setText(area + " " + ClassUtils.getGrade(Integer.parseInt(list.get(position).get("studentClass") + "")) + " " + list.get(position).get("teacherSubject"));
        holder.classRangTextView.setText(list.get(position).get("description") + "");
        holder.classTimeTextView.setText("开始时间:" + list.get(position).get("startTime") + " 结束时间:" + list.get(position).get("endTime"));
        // A costGold of 0 shows 免费 (free); any other value is shown per person, so 50 gives
        // ￥50/每人.
        if (Integer.parseInt(list.get(position).get("costGold") + "") == 0) {
			holder.classPayTextView.setText("免费");
		} else {
			holder.classPayTextView.setText("￥" + list.get(position).get("costGold") + "/每人");
		}
        // The ended flag is checked first and wins over the joined flag. Boolean.parseBoolean is
        // true only for the text true in any case, so a missing flag reads as not ended and not
        // joined, giving the green sign-up badge.
        if (Boolean.parseBoolean(list.get(position).get("endTimeIsEndLocal") + "")) {
			holder.classPayStatusTextView.setText("已结束");
			holder.classPayStatusTextView.setBackgroundColor(context.getResources().getColor(R.color.lightGray));
		} else {
			if (!Boolean.parseBoolean(list.get(position).get("isJoinedBySomeOne") + "")) {
				holder.classPayStatusTextView.setText("报名");
				holder.classPayStatusTextView.setBackgroundColor(context.getResources().getColor(R.color.customgreen));
			} else {
				holder.classPayStatusTextView.setText("已报名");
				holder.classPayStatusTextView.setBackgroundColor(context.getResources().getColor(R.color.lightGray));
			}
		}
        return convertView;
	}
	
	class ViewHolder{
    	TextView classNameTextView;
    	TextView classDescTextView;
    	TextView classRangTextView;
    	TextView classTimeTextView;
    	TextView classPayTextView;
    	TextView classPayStatusTextView;
    }

}
