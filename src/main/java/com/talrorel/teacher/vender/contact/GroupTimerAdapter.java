/*
 * Shows one row per group, with a name and a start/stop button. The button's label and icon come
 * from "timerStatus" in the row's nested "lastTimerGroupLocal" map. Start opens a centered popup
 * of preset or custom durations, each posting timergroup/add with the length in seconds. Stop asks
 * for confirmation and then posts timergroup/stop. Both requests run on an AsyncTask kept in the
 * static runningTask and share one progress dialog. They call the SuccessListener only when the
 * response's errorCode reads "0". Tapping the name opens GroupActivityInfo for that group.
 */
package com.talrorel.teacher.vender.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.base.MapListAdapter;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;
import com.talrorel.teacher.vender.user.GroupActivityInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定分组定时器
 */
@SuppressWarnings("rawtypes")
public final class GroupTimerAdapter extends MapListAdapter {
    /**
     * Used to inflate the popup, dim and restore its window, and start the group info screen.
     */
    Activity activity;
    /**
     * Static, so it is shared by every instance of this adapter; each call to requestAdd or
     * requestStop overwrites it with the newest task.
     */
    public static AsyncTask<String, String,Map<String,Object>>  runningTask;
    /**
     * May stay null; both request tasks check it before calling back.
     */
    SuccessListener listener;
    /**
     * Created lazily by the first showTimeSelect call and reused afterwards with fresh content.
     */
    PopupWindow popupWindow;
    /**
     * One dialog serves both request kinds: shown in onPreExecute and dismissed in onPostExecute.
     */
    ProgressDialog progressDialog;

    /**
     * constructor
     *
     * @param activity
     */
    public GroupTimerAdapter(Activity activity) {
        super(activity);
        progressDialog = new ProgressDialog(activity);
        this.activity = activity;
    }

    /**
     * 配置监听器
     * @param listener
     */
    public final void setLisenter( SuccessListener listener ){
        // The listener is read when a request finishes, so a listener set while a request is
        // running still receives that request's callback.
        this.listener = listener;
    }

    /**
     * 创建绑定
     * @param timeLong 时长（秒）
     * @param groupId 分组ID
     */
    private void  requestAdd( final long timeLong ,final String groupId){
        // Raw AsyncTask: the argument passed to execute is ignored, because doInBackground builds
        // its own parameters from the captured timeLong and groupId.
        runningTask = new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                // Runs on a worker thread, so the network call never blocks the UI.
                return request();
            }

            @Override
            protected final void onPostExecute(Object results) {
                @SuppressWarnings("unchecked")
				Map<String,Object> map = (Map<String, Object>) results;
                super.onPostExecute(map);
                progressDialog.dismiss();
                // errorCode is compared as text, so an Integer 0 and a String "0" both match; a
                // missing key reads "null" and skips the callback.
                if ( ("0").equals("" + map.get("errorCode"))   ){
                    if(listener != null){
                        listener.onSuccess(); //回调添加刷新
                    }
                }
            }
            @Override
            protected final void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before doInBackground starts, so the dialog is visible for
                // the whole request.
                progressDialog.show();
            }
            private Map<String,Object> request() {
                Map<String, Object> results = null;
                Map<String,Object> params = new HashMap<String,Object>();
                params.put("bindinggroupid", "" + groupId);
                // Seconds, not minutes: the 45-minute option sends 45*60 = 2700.
                params.put("timelong", timeLong);
                try {
                    results = JsonParser.requestByMode(ApiConfig.baseUrl + "timergroup/add", 0, params);
                } catch (ApiException e) {
                    // The ApiException is turned into an error map instead of being thrown, so
                    // onPostExecute still gets a map and reads errorCode from it.
                    results = ErrorResults.buildErrorMap(e.getMessage());
                }
                return results;
            }
        };
        runningTask.execute("");
    }

    /**
     * 展示时间选择弹出框
     * @param parent
     * @param groupId
     */
    private void showTimeSelect( View parent,final String groupId) {
        // A new content view is inflated on every call, so each button's listener captures this
        // call's groupId.
        final View popView = LayoutInflater.from(activity).inflate(R.layout.pop_time_select, null);
        //40 分钟
        LinearLayout first = (LinearLayout) popView.findViewById(R.id.first_mode_btn);
        // 40*60 = 2400 seconds; the popup closes after the request starts.
        first.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 //发起请求
                requestAdd(40*60,groupId);
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
            }
        });
        //45 分钟
        LinearLayout second =(LinearLayout) popView.findViewById(R.id.second_mode_btn);
        second.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 45*60 = 2700 seconds.
                requestAdd(45*60,groupId);
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
            }
        });
        //50 分钟
        LinearLayout third =(LinearLayout) popView.findViewById(R.id.third_mode_btn);
        //自定义时间
        final  EditText timeText = (EditText) popView.findViewById(R.id.time_text);
        // 50*60 = 3000 seconds.
        third.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择50分钟
                requestAdd(50*60,groupId);
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
            }
        });
        //免费时长
        popView.findViewById(R.id.free_mode_btn);
         //取消确认
        LinearLayout cancelLayout = (LinearLayout)popView.findViewById(R.id.btn_cancel);
        // This button sends the custom time typed into timeText. For example, "25" becomes 25*60 =
        // 1500 seconds. Empty text, non-numeric text, or a value of 0 or less sends nothing, and
        // the popup closes in every case.
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //自定义时间
                if(timeText.getText() != null && timeText.getText().length() > 0){
                     int minutes;
                     try {
                         // Text such as "abc", or a number outside the int range, throws
                         // NumberFormatException and is treated as 0.
                         minutes = Integer.parseInt("" + timeText.getText());
                     } catch (NumberFormatException e) {
                         minutes = 0;
                     }
                    if(minutes > 0){
                        //发起请求
                        requestAdd((long) minutes * 60,groupId);
                    }
                }
                if(popupWindow != null){
                    popupWindow.dismiss();
                }
            }
        });

        // Only the first call builds the popup and its dismiss listener; later calls just swap in
        // the new content view.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popView, LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, true);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // Setting a background drawable lets touches outside the popup dismiss it.
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // Puts the window alpha back to 1, undoing the 0.3 dimming applied just before the
            // popup is shown.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    LayoutParams lp = activity.getWindow().getAttributes();
                    lp.alpha = 1f;
                    activity.getWindow().setAttributes(lp);
                }
            });
        } else {
            popupWindow.setContentView(popView);
        }
        // Dims the activity window to 30% opacity while the popup is open.
        LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = 0.3f;
        activity.getWindow().setAttributes(lp);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    /**
     * 展示结束上课确认对话框
     */
    private void showStopDialog( final String groupId){
        // Only the button labelled 确定 runs requestStop; the 取消 button has no listener and just
        // closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("温馨提示")
                .setMessage("确定结束上课吗?")
                .setNegativeButton("确定",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                         //请求结束上课
                        requestStop(groupId);
                    }
                })
                .setPositiveButton("取消",null);
        builder.show();
    }

    /**
     * 结束上课函数
     * @param groupId
     */
    private void  requestStop( final String groupId) {
        // Same task pattern as requestAdd, with a different endpoint and parameters.
        runningTask = new AsyncTask() {
            @Override
            protected final Object doInBackground(Object[] params) {
                return request();
            }

            @Override
            protected final void onPostExecute(Object results) {
                @SuppressWarnings("unchecked")
				Map<String,Object> map = (Map<String, Object>) results;
                super.onPostExecute(map);
                progressDialog.dismiss();
                if ( ("0").equals("" + map.get("errorCode"))   ){
                    if(listener != null){
                        listener.onSuccess(); //回调添加刷新
                    }
                }
            }
            @Override
            protected final void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }
            private Map<String,Object> request() {
                Map<String, Object> results = null;
                Map<String,Object> params = new HashMap<String,Object>();
                params.put("bindinggroupid", "" + groupId);
                // issuccess is always sent as 0 from this path.
                params.put("issuccess", 0);
                try {
                    results = JsonParser.requestByMode(ApiConfig.baseUrl + "timergroup/stop", 0, params);
                } catch (ApiException e) {
                    results = ErrorResults.buildErrorMap(e.getMessage());
                }
                return results;
            }
        };
        runningTask.execute("");
    }

   //分组信息holder类
    final class GroupItemHolder {
          /**
           * startView is the start/stop button and nameView is the group name; both are refilled
           * on every bind.
           */
          TextView startView,nameView;
     }
    @Override
    public final View getView(final int position, View view, ViewGroup viewgroup) {
        GroupItemHolder holder;
        if (view == null) {
            holder = new GroupItemHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.widget_group_item,null);
            holder.nameView = (TextView) view.findViewById(R.id.tv_group_name);
            holder.startView = (TextView) view.findViewById(R.id.tv_start);
            view.setTag(holder);
        } else {
            holder = (GroupItemHolder) view.getTag();
        }
        // Captured once per bind, so the start/stop action always targets this row's group.
        final  String groupId = ""+data.get(position).get("id");
        /**
         * 定时器信息
         */
        int status = 1;//  0停止上课  1开始上课
        // Without a "lastTimerGroupLocal" map, status stays 1 and the row offers to start a
        // session.
        if(data.get(position).get("lastTimerGroupLocal") != null) {
            @SuppressWarnings("unchecked")
			Map<String,Object> lastTimer = (Map<String, Object>) data.get(position).get("lastTimerGroupLocal");
            // timerStatus must read as an integer. 0 stays 0, and any other value, such as 2, is
            // folded to 1 below.
            status =Integer.parseInt(""+lastTimer.get("timerStatus"));
            if(status == 0){
                status = 0; //停止上课
            }else{
                status =  1; //开始上课
            }
        }
        // 按钮
        if(status == 0){
            // Status 0 shows the pause icon and the 结束上课 label; that button opens the stop dialog.
            Drawable drawable = context.getResources().getDrawable(R.drawable.pause);
            // setCompoundDrawables draws the drawable at its bounds, so the bounds are set to the
            // drawable's minimum size first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.startView.setCompoundDrawables(null, null, drawable, null);
            holder.startView.setText("结束上课");
        }else{
            Drawable drawable = context.getResources().getDrawable(R.drawable.play);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.startView.setCompoundDrawables(null, null, drawable, null);
            holder.startView.setText("开始上课");
        }
        // 名称
        holder.nameView.setText("" + data.get(position).get("groupName"));
        // Copied into a final local so the click listener sees the status computed at this bind.
        final int clickAction= status;
        // The listener is replaced on every bind, so a recycled view never keeps the previous
        // row's action.
        holder.startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //状态 0结束上课 1开始上课
                if( clickAction == 0){
                    //结束上课对话框
                    showStopDialog(groupId);
                }else{
                    //开始上课 展示时间选择弹出框
                    showTimeSelect(v,groupId);
                }
            }
        });
        // Unlike the start button, this listener reads id and groupName from data at click time,
        // using the bound position.
        holder.nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //分组信息界面
                Intent intent = new Intent(activity, GroupActivityInfo.class);
                intent.putExtra("groupId", ""+data.get(position).get("id"));
                intent.putExtra("title",""+data.get(position).get("groupName"));
                activity.startActivity(intent);
            }
        });
        return view;
    }

}
