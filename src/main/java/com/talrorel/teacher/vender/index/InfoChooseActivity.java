/*
 * Activity that shows the list of strings passed in the "list" extra and returns the user's choice
 * in the "results" extra. With "choosetype" 0, tapping a row returns that row's text at once.
 * Otherwise ChooseAdapter handles multi-selection, and the right-hand save button returns the
 * chosen items joined by commas. The title is taken from the "title" extra when present.
 */
package com.talrorel.teacher.vender.index;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.base.BaseTitleActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

public class InfoChooseActivity extends BaseTitleActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
    private List<String> items;
    private int chooseType = 0;
    private ChooseAdapter adapter;
    private ListView listView;
    private String title;

    @Override
    public final void initContentView() {
        super.initContentView();
        setContentView(R.layout.activity_info_choose);
    }

    @Override
    public final void initViews() {
        super.initViews();
        title = getIntent().getStringExtra("title");
        if(title != null){
            setTitle(title);
        }
        chooseType = getIntent().getIntExtra("choosetype",0);
        findViewById(R.id.rl_left).setOnClickListener(this);
        items = getIntent().getStringArrayListExtra("list");
        listView = (ListView) findViewById(R.id.info_listview);
        adapter = new ChooseAdapter(this,chooseType);
        listView.setAdapter(adapter);
        adapter.setData(items);
        // Only single-choice mode listens for item clicks; in multi-choice mode ChooseAdapter's
        // title listeners take the taps and the save button finishes.
        if(chooseType == 0){
            listView.setOnItemClickListener(this);
        }else{
            setRightButton(R.string.save,0,this);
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        String text = (String) parent.getAdapter().getItem(position);
        Intent intent = new Intent();
        intent.putExtra("results",text);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.rl_left:
                finish();
                break;
            case R.id.rl_right:
                Intent intent = new Intent();
                List<String> choose = new ArrayList<String>();
                for(int i=0; items != null && i<items.size();i++){
                    // Reads the static selection map that the adapter's setData built from this
                    // same items list, which has one entry per position.
                    if(ChooseAdapter.getSelectedMap().get(i)){
                        choose.add(items.get(i));
                    }
                }

                // Joins the selections in list order with commas and no trailing comma; for
                // example, A and C selected give "A,C", and no selection gives an empty string.
                StringBuffer sb = new StringBuffer();
                for(int i=0; i<choose.size(); i++){
                    sb.append(choose.get(i));
                    if(i != choose.size()-1){
                        sb.append(",");
                    }
                }
                intent.putExtra("results",sb.toString());
                setResult(RESULT_OK,intent);
                finish();
        }
    }
}
