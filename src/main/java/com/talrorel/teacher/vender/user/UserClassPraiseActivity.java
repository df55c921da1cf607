/*
 * Shows the signed-in user's classes as pinned section headers in a list, each followed by up to
 * ten of its comments. initViews sets up the list and starts LoadClassesTask, which appends one
 * section per class and calls loadData for it. Each loadData call runs its own request, inserts
 * that class's comments right after its section, then pushes the whole list to the adapter. The
 * comment requests can finish in any order, so comments are placed by looking up their section
 * again when the reply arrives.
 */
package com.talrorel.teacher.vender.user;

import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.PinnedSectionListView;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.JsonParser;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserClassPraiseActivity extends BaseTitleActivity implements View.OnClickListener {


    /**
     * Public so LoadClassesTask can show it when the user has no classes.
     */
    public LinearLayout emptyStatusLayout;

    private PinnedSectionListView listView;
    private PraiseSectionAdapter adapter;

    @Override
    public final void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_user_class_praise);
    }

    @Override
    public final void initViews() {
        super.initViews();

        setTitle("班级评论");
        showBackButton();

        listView = (PinnedSectionListView) findViewById(R.id.list);
        adapter = new PraiseSectionAdapter(this);

        listView.setAdapter(adapter);

        emptyStatusLayout = (LinearLayout) findViewById(R.id.ll_contact_status);

        // Loading starts in initViews, not onResume, so it runs once per activity instance.
        loadTask = new LoadClassesTask(this);
        loadTask.execute("");
    }

    protected void onResume() {
        super.onResume();
        TCAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    public void onClick(View v) {
        v.getId();
    }

    /**
     * Filled by LoadClassesTask with one section per class, and by each loadData call with that
     * class's comments below its section.
     */
    ArrayList<PraiseSectionAdapter.SectionItem> praiseItems = new ArrayList<PraiseSectionAdapter.SectionItem>();


    public void loadData(final String classId) {
        // The caller must have just appended this class's section. It is captured now because
        // sections for later classes will be appended before this reply arrives.
        final PraiseSectionAdapter.SectionItem section = praiseItems.get(praiseItems.size() - 1);
        loadTask = new AsyncTask<String, Object, Object>() {
            @Override
            protected final Object doInBackground(String[] params) {
                return loadPraises();
            }

            @Override
            protected final void onPostExecute(Object result) {
                final Map resultMap = (Map) result;
                super.onPostExecute(resultMap);
                String errorCode = resultMap.get("errorCode") + "";
                if ("0".equals(errorCode)) {
                    // The class's comments go right below its section.
                    List<Map<String, Object>> comments = (List<Map<String, Object>>) resultMap.get("results");
                    // Looking up the section again on reply keeps inserts correct when another
                    // class's comments arrive first. For example, from [A, B], A's two comments
                    // start at position 1 and give [A, a1, a2, B]; B's reply then finds B at index
                    // 3 and inserts from 4.
                    int position = praiseItems.indexOf(section) + 1;
                    // A null results list adds nothing.
                    for (int i = 0; comments != null && i < comments.size(); i++) {
                        praiseItems.add(position++, new PraiseSectionAdapter.SectionItem(0, "" + comments.get(i).get("content"), comments.get(i)));
                    }
                }

                // Runs on failure too, so the adapter still receives the sections even when a
                // class's comments fail to load.
                adapter.setList(praiseItems);
            }

            @Override
            protected final void onPreExecute() {
                super.onPreExecute();
            }

            private Map<String, Object> loadPraises() {
                Map<String, Object> pairs = new HashMap<String, Object>();
                pairs.put("page", 1 + "");
                // Only the first page of 10 comments is fetched for each class.
                pairs.put("size", 10 + "");
                pairs.put("internetclassid", classId);
                Map dataMap;
                try {
                    dataMap = JsonParser.requestByMode(ApiConfig.baseUrl + "commentclass/list",
                            1, pairs);
                } catch (ApiException e) {
                    dataMap = ErrorResults.buildErrorMap(e.getMessage());
                }
                return dataMap;
            }
        };
        loadTask.execute("");
    }
}
