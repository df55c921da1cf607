/*
 * Loads the signed-in user's classes and turns each one into a section header in
 * UserClassPraiseActivity's praise list, then asks the activity to fetch that class's comments.
 * onPreExecute shows the progress dialog and onPostExecute dismisses it. Each class's comments
 * load in a separate task started from here. When the class list is empty, the empty-status layout
 * is shown.
 */
package com.talrorel.teacher.vender.user;

import android.os.AsyncTask;
import android.view.View;

import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class LoadClassesTask extends AsyncTask<String, Object, Object> {
	final UserClassPraiseActivity activity;
	LoadClassesTask(UserClassPraiseActivity activity){
		this.activity = activity;
	}

    @Override
    protected final Object doInBackground(String[] params) {
        return loadClasses();
    }

    @Override
    protected final void onPostExecute(Object result) {
        final Map resultMap = (Map) result;
        super.onPostExecute(resultMap);
        activity.dismissProgressDialog();
        String errorCode = resultMap.get("errorCode") + "";
        if ("0".equals(errorCode)) {
            List<Map> results = (List<Map>) resultMap.get("results");
            for (int i = 0; i < results.size(); i++) {
                // The section title is the class's "title", and the whole class map travels with
                // the item as its data.
                PraiseSectionAdapter.SectionItem item = new PraiseSectionAdapter.SectionItem(results.get(i).get("title") + "",results.get(i));
                // The section must be appended before loadData runs, because loadData takes the
                // last item in praiseItems as the section its comments belong to. For classes A
                // then B, loadData(A) captures A and loadData(B) captures B.
                activity.praiseItems.add(item);
                activity.loadData(results.get(i).get("id") + "");
            }
            if(results.size() == 0)
                activity.emptyStatusLayout.setVisibility(View.VISIBLE);
            else
                activity.emptyStatusLayout.setVisibility(View.GONE);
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
     * Static because the request needs nothing from the activity: the user id comes from the
     * session, and page 1 with size 999 gets the whole list in one call.
     */
    private static Map<String, Object> loadClasses(){
        Map<String, Object> pairs = new HashMap<String, Object>();
        pairs.put("page", 1 + "");
        pairs.put("size", 999 + "");
        pairs.put("userid", UserSessionManager.getInstance().getSession().getVendorUserId());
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
