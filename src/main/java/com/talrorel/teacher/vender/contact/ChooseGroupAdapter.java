/*
 * Fills each row of a group-choice list with the row map's "groupName" value, inflating a
 * single-title layout. A holder stored in the view's tag lets recycled rows skip the findViewById
 * lookup.
 */
package com.talrorel.teacher.vender.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.MapListAdapter;

@SuppressWarnings("rawtypes")
public final class  ChooseGroupAdapter  extends MapListAdapter {
    public ChooseGroupAdapter(Context context) {
        super(context);
    }

    /**
     * 选择分组 Holder 类
     */
    final class ChooseItemHolder {
         TextView titleView;
    }

    @Override
    public final View getView(int position, View view, ViewGroup viewgroup) {
        ChooseItemHolder holder;
        // A null view means no recycled row is available, so the layout is inflated and its holder
        // is cached in the tag; otherwise the cached holder is reused.
        if (view == null) {
            holder = new ChooseItemHolder();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_choose, null);
            holder.titleView = (TextView) view.findViewById(R.id.adapter_content_title);
            view.setTag(holder);
        } else {
            holder = (ChooseItemHolder) view.getTag();
        }
        //填充标题
        holder.titleView.setText(""+data.get(position).get("groupName"));
        return view;
    }
}
