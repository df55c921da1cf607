/*
 * Binds each map in the inherited data list to one notice row, showing its "title" and
 * "description" values passed through StringUtil.toStringOrEmpty. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.talrorel.teacher.vender.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.MapListAdapter;
import com.talrorel.teacher.vender.common.StringUtil;

/**
 * <公告列表适配器>
 *
 * @description 公告列表适配器
 */
public final class NoticeAdapter extends MapListAdapter {
    /**
     * 公告列表适配器
     *
     * @param context 上下文
     */
    public NoticeAdapter(final Context context) {
        super(context);
    }

    /**
     * A null convertView means a new row: it is inflated and its two TextViews are found once and
     * kept in a holder. A recycled row reuses the holder from its tag and skips the lookups.
     */
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_notice, null);
            holder.titleText = (TextView) view.findViewById(R.id.notice_title_text);
            holder.infoText = (TextView) view.findViewById(R.id.notice_info_text);
            // Storing the holder in the tag lets the else branch get the same TextViews back
            // without calling findViewById again.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Both fields are read from the map at this position, so a recycled row always shows the
        // current item's text rather than the previous one's.
        holder.titleText.setText(StringUtil.toStringOrEmpty(data.get(position).get("title")));
        holder.infoText.setText(StringUtil.toStringOrEmpty(data.get(position).get("description")));
        return view;
    }

    /**
     * ViewHolder对象
     */
    final class ViewHolder {
        /* 标题 */
        TextView titleText;
        /* Info */
        TextView infoText;
    }
}
