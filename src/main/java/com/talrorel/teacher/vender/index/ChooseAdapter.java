/*
 * List adapter that shows plain strings and, when chooseType is 1, lets the user toggle up to
 * three of them by tapping their title views. Selection state lives in a static map from position
 * to Boolean that every instance shares. setData rebuilds this map with false for each item,
 * addData extends it, and InfoChooseActivity reads it through getSelectedMap when the user saves.
 * Each tap updates the map and selectedCount, then redraws the list so that each title's selected
 * state follows the map.
 */
package com.talrorel.teacher.vender.index;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talrorel.teacher.R;

import java.util.HashMap;
import java.util.List;

/**
 * 多重选择列表
 */
public final class ChooseAdapter extends BaseAdapter {
    private List<String> items;
    private Context  context;
    /**
     * Keyed by list position; because the field is static, calling setData on any adapter replaces
     * the state that getSelectedMap returns.
     */
    private static HashMap<Integer,Boolean> selectedMap;
    private int selectedCount = 0; //统计选中个数
    /**选择类型，1 为多重选择*/
    private int chooseType ;

    public ChooseAdapter(Context context) {
        this.context = context;
    }
    public ChooseAdapter(Context context, int chooseType) {
        this.context = context;
        this.chooseType = chooseType;
    }
    final class ViewHolder{
        TextView titleView; //类型名称
    }
    public static HashMap<Integer,Boolean> getSelectedMap() {
        return selectedMap;
    }
    /**
     * Assigns the static field through an instance, so the map is replaced for every adapter, not
     * only this one.
     */
    final public void setIsSelected(HashMap<Integer,Boolean> selectedMap) {
        this.selectedMap = selectedMap;
    }
    /**
     * 初始化 把所有item的选中状态置为false
     */
    final public void setData(List<String> items) {
        this.items = items;
        selectedCount = 0;
        selectedMap = new HashMap<Integer,Boolean>();
        // A null list gives an empty map and getCount returns 0, so getView is never asked for a
        // position.
        for(int i=0;items!=null&&i<items.size();i++){
            selectedMap.put(i,false);
        }
        setIsSelected(selectedMap);
        this.notifyDataSetChanged();
    }
    /**
     * 添加list列表数据
     */
    final public void addData(List<String> items){
        if(this.items == null){
            setData(items);
        }else{
            this.items.addAll(items);
            for(int i=0; i<items.size(); i++){
                // New keys follow the old ones; for example, with 5 items and 3 added the size
                // becomes 8, and keys 5, 6 and 7 are set to false.
                selectedMap.put(this.items.size() - items.size() + i,false);
                setIsSelected(selectedMap);
            }
            this.notifyDataSetChanged();
        }
    }
    final public int getCount() {
        return items == null ? 0 : items.size();
    }
    final public Object getItem(int position) {
        return items.get(position);
    }
    final public long getItemId(int position) {
        return position;
    }
    @Override
    final public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if(convertView == null){
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_choose,null);
            vh.titleView = (TextView) convertView.findViewById(R.id.adapter_content_title);
            convertView.setTag(vh);
        }else{
            vh = (ViewHolder) convertView.getTag();
        }
        vh.titleView.setText(items.get(position));
        if(chooseType == 1){
            // A new listener is attached on each bind so that it captures the current position of
            // a recycled view.
            vh.titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The stored Boolean is unboxed, so each position must already have been put
                    // by setData or addData.
                    if(selectedMap.get(position)){ //已经选中
                        selectedMap.put(position, false);
                        selectedCount--;
                        if(selectedCount <0){
                            selectedCount = 0;
                        }
                        setIsSelected(selectedMap);
                    }else{
                        // A count above 2 means three items are already chosen, so a fourth tap
                        // shows a notice instead of selecting.
                        if(selectedCount>2){
                            new AlertDialog.Builder(context).setTitle("温馨提示").setMessage("不能超过3个").setNegativeButton("确定",null).show();
                        }else{
                            selectedMap.put(position, true);
                            selectedCount++;
                            setIsSelected(selectedMap);
                        }
                    }
                    Log.e("", "maxcount--->"+selectedCount);
                    ChooseAdapter.this.notifyDataSetChanged();
                }
            });
            // Only multi-choice mode sets listeners and selected state on titles; in single-choice
            // mode the ListView's item click handles taps.
            vh.titleView.setSelected(selectedMap.get(position));
        }

        return convertView;
    }
}
