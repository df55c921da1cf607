/*
 * Loads, off the main thread, the internet classes linked to the student shown in
 * StudentInfoActivity and hands them to that activity's class adapter. onPreExecute shows the
 * progress dialog. doInBackground builds the request and returns the response map. onPostExecute,
 * back on the main thread, dismisses the dialog and then either fills the list or toasts the
 * server's error text.
 */
package com.talrorel.teacher.vender.user;

import android.os.AsyncTask;

import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ClassListTask extends AsyncTask<String, Object, Object> {
	final StudentInfoActivity activity;
	ClassListTask(StudentInfoActivity activity){
		this.activity = activity;
	}

    @Override
    protected final Object doInBackground(String[] params) {
        return loadClassList();
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Map resultMap = (Map) result;
        super.onPostExecute(resultMap);
        activity.dismissProgressDialog();
        // The code is read through string concatenation, so a missing key becomes the text "null";
        // that, like any value other than "0", takes the error branch.
        String errorCode = resultMap.get("errorCode") + "";
        if ("0".equals(errorCode)) {
            List classes = (List) resultMap.get("results");
            activity.classAdapter.setData(classes);
        } else {
            activity.showToast(resultMap.get("errorStr") + "");
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
        activity.showProgressDialog();
    }

    private Map<String, Object> loadClassList(){
        Map<String, Object> pairs = new HashMap<String, Object>();
        pairs.put("memberuserid", activity.studentId);
        // Page 1 with size 999 fetches the whole list in one request, and StudentInfoActivity
        // disables pull-to-refresh, so no further pages are ever requested.
        pairs.put("page", 1 + "");
        pairs.put("size", 999 + "");
        pairs.put("useridshowifjoined", UserSessionManager.getInstance().getSession().getVendorUserId());
        Map dataMap;
        try {
            dataMap = JsonParser.requestByMode(ApiConfig.baseUrl + "internetclass/list",
                    1, pairs);
        } catch (ApiException e) {
            dataMap = ErrorResults.buildErrorMap(e.getMessage());
        }
        return dataMap;
    }
}
