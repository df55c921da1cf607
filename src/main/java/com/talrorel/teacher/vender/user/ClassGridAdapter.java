package com.talrorel.teacher.vender.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseItemAdapter;
import com.talrorel.teacher.vender.common.CircularImage;
import com.talrorel.teacher.vender.common.ClassUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imlib.model.Conversation;

import java.util.Map;

public class ClassGridAdapter extends BaseItemAdapter {
    /**
     * Optional; while it is null, confirming the leave dialog does nothing.
     */
    private ClassGridDeleteImp gridDeleteImpOnListener;

    public void setGridDeleteImpOnListener(ClassGridDeleteImp gridDeleteImpOnListener) {
        this.gridDeleteImpOnListener = gridDeleteImpOnListener;
    }

    /**
     * Holds the cell's child views on the view's tag, so findViewById runs only when a cell is
     * first inflated and not each time a recycled cell is rebound.
     */
    class ViewHolder {
        TextView subjectText;
        TextView classNameText;
        CircularImage classImageView;
        TextView gradeText;
        TextView timeText;
        FrameLayout gridLayout;
    }

    public ClassGridAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_class_grid, null);
            holder.subjectText = (TextView) convertView.findViewById(R.id.grid_subject_text);
            holder.classNameText = (TextView) convertView.findViewById(R.id.grid_class_text);
            holder.classImageView = (CircularImage) convertView.findViewById(R.id.grid_class_image);
            holder.gradeText = (TextView) convertView.findViewById(R.id.grid_grade_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.grid_time_text);
            holder.gridLayout = (FrameLayout) convertView.findViewById(R.id.grid_layout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Appending an empty string makes a missing value show as the text "null" instead of
        // throwing.
        holder.subjectText.setText(list.get(position).get("teacherSubject") + "");
        holder.classNameText.setText(list.get(position).get("title") + "");
        // If studentClass is not a number, the grade text is cleared, so it does not keep whatever
        // the recycled view showed before.
        try {
            // For example, studentClass 3 is parsed and passed to ClassUtils.getGrade. A missing
            // value becomes "null", which makes parseInt throw and sends control to the catch
            // block.
            holder.gradeText.setText(ClassUtils.getGrade(Integer.parseInt(list.get(position).get("studentClass") + "")));
        } catch (Exception e) {
            holder.gradeText.setText("");
        }
        holder.timeText.setText("截止时间:" + list.get(position).get("endTime"));

        // The shared ImageLoader loads the logo into the cell asynchronously; a missing URL is
        // passed as the string "null".
        ImageLoader.getInstance().displayImage(list.get(position).get("logoPhoto") + "", holder.classImageView);

        // Both listeners are attached again on every bind, so the position they capture matches
        // the record this recycled cell now shows.
        holder.gridLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, Object> map = list.get(position);
                Uri conversationUri = Uri.parse("rong://" + context.getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversation").appendPath(Conversation.ConversationType.GROUP.getName().toLowerCase())
                        .appendQueryParameter("targetId", map.get("id") + "").appendQueryParameter("title", map.get("title") + "").build();
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(conversationUri);
                intent.putExtra("id", map.get("id") + "");
                intent.putExtra("title", map.get("title").toString());
                // pass is true only when endTimeIsEndLocal reads "true" in any letter case; a
                // missing value becomes "null" and gives false.
                intent.putExtra("pass", Boolean.parseBoolean(map.get("endTimeIsEndLocal") + ""));
                context.startActivity(intent);
            }
        });

        holder.gridLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The negative button carries the confirm label and the positive button the cancel
                // label, so confirming runs the negative callback.
                new AlertDialog.Builder(context)
                        .setTitle("温馨提示")
                        .setMessage("您需要离开当前班级吗？")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (gridDeleteImpOnListener != null) {
                                    // The record is read when the user confirms, so the id comes
                                    // from whatever the list holds at that position at that
                                    // moment.
                                    Map<String, Object> map = list.get(position);
                                    gridDeleteImpOnListener.deleteClass(map.get("id") + "");
                                }
                            }
                        })
                        .setPositiveButton("取消", null)
                        .show();
                // Returning true consumes the long press, so the cell's click listener does not
                // fire as well.
                return true;
            }
        });
        return convertView;
    }
}
