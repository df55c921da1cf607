/*
 * Fills grid cells for a list of classes, each showing the subject, title, grade, end time and a
 * logo image loaded from the row's logoPhoto address. Cells are recycled through a ViewHolder kept
 * in the view tag, so each field is set on every call to overwrite what the cell showed before.
 */
package com.talrorel.teacher.user;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.base.BaseItemAdapter;
import com.talrorel.teacher.common.CircularImage;
import com.talrorel.teacher.common.ClassUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ClassGridAdapter extends BaseItemAdapter {

	public ClassGridAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_class_grid, null);
			holder.subjectText = (TextView) convertView.findViewById(R.id.grid_subject_text);
			holder.classNameText = (TextView) convertView.findViewById(R.id.grid_class_text);
			holder.classImageView = (CircularImage) convertView.findViewById(R.id.grid_class_image);
			holder.gradeText = (TextView) convertView.findViewById(R.id.grid_grade_text);
			holder.timeText = (TextView) convertView.findViewById(R.id.grid_time_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.subjectText.setText(list.get(position).get("teacherSubject") + "");
		holder.classNameText.setText(list.get(position).get("title") + "");
		// If studentClass is missing or not numeric, the exception is swallowed and gradeText is
		// cleared, so it does not keep any text from its earlier use.
		try {
			holder.gradeText.setText(ClassUtils.getGrade(Integer.parseInt(list.get(position).get("studentClass") + "")));
		}catch(Exception e) {
			holder.gradeText.setText("");
			
		}
		// endTime is shown under the label 截止时间 (deadline); a missing value appears as the text
		// null.
		holder.timeText.setText("截止时间:" + list.get(position).get("endTime"));
		// Universal Image Loader fetches the image asynchronously into the circular view, and its
		// singleton must have been initialised with a configuration before this runs. A missing
		// logoPhoto is passed as the string null.
		ImageLoader.getInstance().displayImage(list.get(position).get("logoPhoto") + "", holder.classImageView);
		return convertView;
	}

	class ViewHolder {
		TextView subjectText;
		TextView classNameText;
		CircularImage classImageView;
		TextView gradeText;
		TextView timeText;
	}

}
