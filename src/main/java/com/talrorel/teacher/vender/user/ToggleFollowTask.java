/*
 * Toggles the signed-in user's follow of the shown student with a single request, then updates
 * StudentInfoActivity from the follow state the server returns. The request sends only the target
 * id, so the server decides whether this is a follow or an unfollow. onPostExecute reads the
 * returned followType, not the button's current label. The progress dialog covers the request.
 */
package com.talrorel.teacher.vender.user;

import android.os.AsyncTask;
import android.view.View;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.JsonParser;

import java.util.HashMap;
import java.util.Map;

final class ToggleFollowTask extends AsyncTask<String, Object, Object> {
	final StudentInfoActivity activity;
	ToggleFollowTask(StudentInfoActivity activity){
		this.activity = activity;
	}

    @Override
    protected final Object doInBackground(String[] params) {
        return loadToggleFollow();
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Map resultMap = (Map) result;
        super.onPostExecute(resultMap);
        activity.dismissProgressDialog();
        String errorCode = resultMap.get("errorCode") + "";
        if ("0".equals(errorCode)) {
            Map followModel = (Map) resultMap.get("results");
            // 0 means no longer following: the button offers to follow and the send button is
            // hidden. 1 is a one-way follow: the button offers to unfollow and the send button
            // stays hidden. 2 is mutual: the button offers to unfollow and the send button shows,
            // the same rule PersonalInfoTask applies. Any other value changes nothing and shows no
            // toast.
            switch (Integer.parseInt(followModel.get("followType") + "")) {
                case 0:
                    activity.showToast("取消关注成功");
                    activity.setRightButton("关注",activity);
                    activity.findViewById(R.id.info_send_btn).setVisibility(View.GONE);
                    break;
                case 1:
                    activity.showToast("关注成功");
                    activity.setRightButton("取消关注",activity);
                    activity.findViewById(R.id.info_send_btn).setVisibility(View.GONE);
                    break;
                case 2:
                    activity.showToast("互相关注成功");
                    activity.setRightButton("取消关注",activity);
                    activity.findViewById(R.id.info_send_btn).setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            activity.showToast(resultMap.get("errorStr") + "");
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        activity.showProgressDialog();
    }

    private Map<String, Object> loadToggleFollow() {
        Map<String, Object> pairs = new HashMap<String, Object>();
        // Only the target is sent. The request carries no id for the viewer.
        pairs.put("targetid", activity.studentId);
        Map dataMap;
        try {
            dataMap = JsonParser.requestByMode(ApiConfig.baseUrl + "userfollow/doit",
                    0, pairs);
        } catch (ApiException e) {
            dataMap = ErrorResults.buildErrorMap(e.getMessage());
        }
        return dataMap;
    }
}
