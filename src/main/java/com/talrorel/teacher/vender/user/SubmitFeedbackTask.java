/*
 * Sends a feedback title and description from UserAdviceActivity to the server while a progress
 * dialog covers the request. On success it toasts a confirmation and finishes the activity. On
 * failure it toasts the server's error text and leaves the form open so the user can try again.
 */
package com.talrorel.teacher.vender.user;

import android.os.AsyncTask;
import android.util.Log;

import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.JsonParser;

import java.util.HashMap;
import java.util.Map;

final class SubmitFeedbackTask extends AsyncTask<String, Integer, Object> {
	final UserAdviceActivity activity;
	SubmitFeedbackTask(UserAdviceActivity activity){
		this.activity = activity;
	}

    @Override
    protected final Object doInBackground(String[] params) {
        return submitFeedback(params);
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Map resultMap = (Map) result;
        super.onPostExecute(resultMap);
        activity.dismissProgressDialog();
        String errorCode = resultMap.get("errorCode") + "";
        if ("0".equals(errorCode)) {
            resultMap.get("results");
            // The feedback screen closes only after the server accepts the submission.
            activity.showToast("提交成功");
            activity.finish();
        } else {
            activity.showToast(resultMap.get("errorStr") + "");
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        activity.showProgressDialog();
    }

    /**
     * Expects at least two params in the order (description, title), matching the execute call in
     * UserAdviceActivity.
     */
    private static Map<String, Object> submitFeedback(String... params) {
        Map<String, Object> pairs = new HashMap<String, Object>();
        pairs.put("description", params[0]);
        pairs.put("title", params[1]);
        Map dataMap;
        try {
            dataMap = JsonParser.requestByMode(ApiConfig.baseUrl + "feedback/add",
                    0, pairs);
            Log.e("", dataMap + " "+ApiConfig.baseUrl);
        } catch (ApiException e) {
            dataMap = ErrorResults.buildErrorMap(e.getMessage());
        }
        return dataMap;
    }
}
