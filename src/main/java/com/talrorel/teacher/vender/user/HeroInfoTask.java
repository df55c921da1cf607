/*
 * Fetches the student's weekly study summary and writes five of its values into
 * StudentInfoActivity's summary text views. doInBackground sends only the student id.
 * onPostExecute copies the fields from the "results" map on success, or toasts the error text on
 * failure. This task neither shows nor dismisses the progress dialog; PersonalInfoTask and
 * ClassListTask, which start alongside it in onResume, do that.
 */
package com.talrorel.teacher.vender.user;

import android.os.AsyncTask;

import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.JsonParser;

import java.util.HashMap;
import java.util.Map;

final class HeroInfoTask extends AsyncTask<String, Object, Object> {
	final StudentInfoActivity activity;
	HeroInfoTask(StudentInfoActivity activity){
		this.activity = activity;
	}

    @Override
    protected final Object doInBackground(String[] params) {
        return loadHeroInfo();
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Map resultMap = (Map) result;
        super.onPostExecute(resultMap);
        String errorCode = resultMap.get("errorCode") + "";
        if ("0".equals(errorCode)) {
            Map info = (Map) resultMap.get("results");
            // Each value is appended to an empty string, so a field missing from the reply shows
            // as the text "null" instead of throwing.
            activity.timeDescText.setText(info.get("timerNearestWeekLocal") + "");
            activity.failedTimeDescText.setText(info.get("timerSuccessLocal") + "");
            activity.reviewDescText.setText(info.get("planWeekSuccessLocal") + "");
            activity.wrongsDescText.setText(info.get("MistakePageNewThisWeekLocal") + "");
            activity.notesDescText.setText(info.get("studyPageNewThisWeekLocal") + "");
        } else {
            activity.showToast(resultMap.get("errorStr") + "");
        }
    }

    @Override
    protected final void onPreExecute() {
        super.onPreExecute();
    }

    private Map<String, Object> loadHeroInfo(){
        Map<String, Object> pairs = new HashMap<String, Object>();
        // Unlike PersonalInfoTask and ClassListTask, this request carries only the student's id
        // and no id for the signed-in viewer.
        pairs.put("userid", activity.studentId);
        Map dataMap;
        try {
            dataMap = JsonParser.requestByMode(ApiConfig.baseUrl + "student/LoadStudentHeroInfo",
                    0, pairs);
        } catch (ApiException e) {
            dataMap = ErrorResults.buildErrorMap(e.getMessage());
        }
        return dataMap;
    }
}
