/*
 * Adds nothing to MapListAdapter except a constructor that passes the context on.
 */
package com.talrorel.teacher.vender.teachertools;

import android.content.Context;

import com.talrorel.teacher.vender.base.MapListAdapter;

/**
 * 教学讲义网格的适配器，数据为 Map 列表
 */
public class MaterialsAdapter extends MapListAdapter {

    public MaterialsAdapter(Context context) {
        super(context);
    }
}
