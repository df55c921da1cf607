/*
 * Lists bound students, each with a round avatar and a nickname taken from the row's nested
 * "userIDLocal" map. Recycled rows reuse the holder cached in their tag. Avatar URLs are loaded
 * through the shared ImageLoader, and short or missing values fall back to a bundled placeholder.
 */
package com.talrorel.teacher.vender.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.MapListAdapter;
import com.talrorel.teacher.vender.common.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

@SuppressWarnings("rawtypes")
public final class  StudentBindAdapter extends MapListAdapter {

    public StudentBindAdapter(Context context) {
        super(context);
    }

    /**
     *  绑定学生 holder 类
     */
    final class StudentItemHolder {
        TextView nameView;  //学生名称
        CircularImage avatarView;  //头像控件
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewgroup) {
        StudentItemHolder holder;
        if (view == null) { // no cache?
            holder = new StudentItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_student_bind, null);
            holder.nameView = (TextView) view.findViewById(R.id.student_name_text);
            holder.avatarView = (CircularImage) view.findViewById(R.id.student_head_image);
            view.setTag(holder);
        } else { // use cache
            holder = (StudentItemHolder) view.getTag();
        }
        // Every row must carry a "userIDLocal" map, because its fields are read without a null
        // check.
        Map<String,Object> tempMap =(Map<String, Object>) data.get(position).get("userIDLocal");
        // Only strings longer than 5 characters are loaded. A missing avatar reads "null", which
        // is 4 characters, so it gets the placeholder.
        if( ("" + tempMap.get("avatar")).length() != 0 && ("" + tempMap.get("avatar")).length() > 5 ){
            ImageLoader.getInstance().displayImage(  "" + tempMap.get("avatar")   ,holder.avatarView);
        }else {
            // Setting the placeholder explicitly also clears any image left on a recycled view.
            holder.avatarView.setImageResource(R.mipmap.avatar);
        }
        // A missing nickname shows as the text "null".
        holder.nameView.setText("" + tempMap.get("nicknameLocal"));
        return view;
    }
}
