/*
 * Lists users with an avatar, a nickname and a "feeling" line from each row map. Recycled rows
 * reuse their cached holder. Text fields go through textOf and StringUtil, so missing values show
 * as empty text rather than "null".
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
import com.talrorel.teacher.vender.common.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * User item 适配器
 */
@SuppressWarnings("rawtypes")
public final class  UserAdapter  extends MapListAdapter {

    public UserAdapter(Context context) {
        super(context);
    }

    /**
     * Content Holder 类
     */
    final class UserItemHolder {
        TextView titleView,infoView;  //名称和描述
        CircularImage avatarView;   //头像
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewgroup) {
        UserItemHolder holder;
        if (view == null) {
            holder = new UserItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_user, null);
            holder.avatarView = (CircularImage) view.findViewById(R.id.adapter_user_imageview);
            holder.titleView = (TextView) view.findViewById(R.id.adapter_user_title);
            holder.infoView = (TextView) view.findViewById(R.id.adapter_user_info);
            view.setTag(holder);
        } else {
            holder = (UserItemHolder) view.getTag();
        }
        // The avatar value is not routed through textOf, so a missing value is passed to
        // ImageLoader as the string "null".
        ImageLoader.getInstance().displayImage(  ""+data.get(position).get("avatarLocal") ,holder.avatarView);
        // A missing value is turned into an empty string before StringUtil receives it.
        holder.titleView.setText(StringUtil.toStringOrEmpty(textOf(data.get(position).get("nicknameLocal"))));
        // "feeling" is converted the same way as the nickname.
        holder.infoView.setText(StringUtil.toStringOrEmpty(textOf(data.get(position).get("feeling"))));
        return view;
    }

    /**
     * Returns an empty string for null and the value's string form otherwise; for example, the
     * Integer 7 becomes "7".
     */
    private static String textOf(Object value) {
        return value == null ? "" : "" + value;
    }
}
