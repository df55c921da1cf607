/*
 * Shows the teaching-materials list as a pull-to-refresh grid backed by MaterialsAdapter, with a
 * back control and an edit text in the title bar. The activity itself handles grid item clicks,
 * refresh gestures and title-bar taps. initViews looks up views that exist only in
 * activity_tools_list, so the layout set in initContentView must already be in place when
 * initViews runs, or the lookups return null.
 */
package com.talrorel.teacher.vender.teachertools;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseTitleActivity;

public class ToolsListActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener<GridView>,View.OnClickListener {
    private PullToRefreshGridView gridView;
    private MaterialsAdapter adapter;

    @Override
    public void initViews() {
        super.initViews();
        // The adapter and item-click listener are set on the library's wrapper view rather than on
        // a plain GridView.
        gridView = (PullToRefreshGridView) findViewById(R.id.gridview);
        adapter = new MaterialsAdapter(this);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        gridView.setOnRefreshListener(this);
        findViewById(R.id.activity_back).setOnClickListener(this);
        setTitleText("教学讲义");
        // The right-hand title text starts hidden until it is labelled as the edit action and made
        // visible here; its taps go to onClick together with the back view's.
        TextView rightTextView = (TextView) findViewById(R.id.activity_right_text);
        rightTextView.setText("编辑");
        rightTextView.setVisibility(View.VISIBLE);
        rightTextView.setOnClickListener(this);
    }

    @Override
    public void initContentView() {
        super.initContentView();
        // Layout is set after the base class's own initContentView runs.
        setContentView(R.layout.activity_tools_list);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    @Override
    public void onRefresh(PullToRefreshBase<GridView> refreshView) {

    }

    /**
     * The back control closes the activity with finish.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.activity_back:
                finish();
                break;
            case R.id.activity_right_text:
                break;
        }
    }
}
