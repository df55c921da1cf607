/*
 * Lets the user pick one value from a list and hands it back to the caller as the activity result.
 * The intent's type selects the source: types 1 to 5 fill a TypeArrayAdapter from a string array
 * resource, while type 6 fetches share types from the server into a TypeSelectAdapter. Tapping a
 * row sets RESULT_OK with the chosen text under name plus its position, then closes the screen. A
 * missing or zero type closes the screen at once.
 */
package com.talrorel.teacher.home.aids.studymtd;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseActivity;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeListActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    TypeSelectAdapter shareTypeAdapter;
    private TypeArrayAdapter stringAdapter;
    private AsyncTask<String, String, Map<String, Object>> loadTask;

    /**
     * 类型
     */
    private int type;

    @Override
    public final void initContentView() {
        type = getIntent().getIntExtra("type", 0);
        if (type == 0) {
            finish();
        } else {
            setContentView(R.layout.activity_typelist_choose);
        }
    }

    @Override
    public final void initViews() {
        showBackButton();
        listView = (ListView) findViewById(R.id.listView);
        // Only type 6 gets the share-type adapter; every other type gets the string-array adapter,
        // which stays empty for values that have no case in the switch below.
        if (type != 6) {
            stringAdapter = new TypeArrayAdapter(this);
            listView.setAdapter(stringAdapter);
        } else {
            shareTypeAdapter = new TypeSelectAdapter(this);
            listView.setAdapter(shareTypeAdapter);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For type 6 the text comes from the list's own item, and otherwise from the
                // string adapter; stringAdapter is null for type 6, so the branch has to be chosen
                // by type.
                String result = type == 6 ? String.valueOf(parent.getItemAtPosition(position))
                        : stringAdapter.getItemText(position);
                Intent intent = new Intent();
                Bundle data = new Bundle();
                // The name is written both inside the bundle and as a direct extra with the same
                // key and value; StudyMethodActivity reads it through getExtras.
                data.putString("name", result);
                data.putInt("position", position);
                intent.putExtras(data);
                intent.putExtra("name", result);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        // Each case sets the title and fills the adapter; type 6 starts with an empty list that
        // fills in when the request returns.
        switch (type) {
            case 1:
                setTitle("科目");
                stringAdapter.setData(getResources().getStringArray(R.array.subject));
                break;
            case 2:
                setTitle("来源");
                stringAdapter.setData(getResources().getStringArray(R.array.source_type_all));
                break;
            case 3:
                setTitle("题型");
                stringAdapter.setData(getResources().getStringArray(R.array.book_type_all));
                break;
            case 4:
                setTitle("原因");
                stringAdapter.setData(getResources().getStringArray(R.array.reason_type_all));
                break;
            case 5:
                setTitle("重复方式");
                stringAdapter.setData(getResources().getStringArray(R.array.repeat_mode));
                break;
            case 6:
                setTitle("筛选");
                loadTask = new AsyncTask() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    protected Object doInBackground(Object[] params) {
                        return requestShareTypes();
                    }

                    private Map<String, Object> requestShareTypes() {
                        Map<String, Object> dataMap = new HashMap<String, Object>();
                        // An empty parameter map, since the share-type list request sends no user
                        // or filter values.
                        Map<String, Object> map = null;
                        try {
                            map = JsonParser.requestByMode(
                                    ApiConfig.baseUrl + "studyshare/LoadShareTypeList", 1,
                                    dataMap);
                            Log.e("", "\u5217\u8868\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b\u300b" + map);
                        } catch (ApiException e) {
                            map = ErrorResults.buildErrorMap(e.getMessage());
                        }
                        return map;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        Map<String, Object> retMap = (Map<String, Object>) o;
                        super.onPostExecute(retMap);
                        if ("0".equals("" + retMap.get("errorCode"))) {
                            // Results are expected as a plain list of strings; each one becomes a
                            // row and is returned as the chosen name when tapped.
                            List<String> list = (List<String>) retMap.get("results");
                            Log.e("", "list __________________________ " + list);
                            shareTypeAdapter.setEntries(list);
                        } else {
                            showToast("" + retMap.get("errorStr"));
                        }
                    }
                };
                loadTask.execute("");
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }
}
