/*
 * Lists the subject names from CommonUtils.getSubjects and returns the tapped one to the calling
 * screen. onCreate binds a SubjectAdapter over that list to the ListView and registers the
 * activity as item click listener. onItemClick reads the tapped string back from the adapter, puts
 * it under "subject" with RESULT_OK and closes the screen.
 */
package com.talrorel.teacher.home.NetworkClass;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.basewidget.BaseActivity;

import java.util.List;

public class ChooseSubjectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    //ui
    private ListView listView;
    private SubjectAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_subject);
        setTitle(R.string.choose_subject);
        showBackButton();

        adapter = new SubjectAdapter(this, CommonUtils.getSubjects());
        listView = (ListView) findViewById(R.id.lv_subject);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Caches the row's TextView in the row's tag, so a recycled row needs no second findViewById.
     */
    private final class ViewHolder {
        public TextView subjectText;
    }

    private final class SubjectAdapter extends BaseAdapter {
        /**
         * Kept as passed in; the count, items and row texts all read from this one list.
         */
        private List<String> subjects;
        private LayoutInflater inflater;

        public SubjectAdapter(Context context, List<String> subjects) {
            this.subjects = subjects;
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            return subjects.size();
        }

        @Override
        public final Object getItem(int position) {
            return subjects.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The row position doubles as the id, since plain strings carry no id of their own.
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // A null convertView means no row is available for reuse, so one is inflated and its
            // holder built once; otherwise the holder stored in the tag is reused.
            if (convertView == null) {
                // Inflated with a null parent, so the item layout's root layout parameters are not
                // resolved against the list.
                convertView = inflater.inflate(R.layout.widget_subject_item, null);
                holder = new ViewHolder();
                holder.subjectText = (TextView) convertView.findViewById(R.id.tv_subject);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.subjectText.setText(subjects.get(position));
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        // The item is fetched from the adapter by position and cast to String, which matches the
        // string list the adapter was built from.
        intent.putExtra("subject", (String) parent.getAdapter().getItem(position));
        setResult(RESULT_OK, intent);
        finish();
    }
}
