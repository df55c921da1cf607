/*
 * Shows either the users the logged-in user follows or the users who follow them, chosen by the
 * "type" intent extra, as a list indexed by letter. initializeView reads the extra and wires up
 * the list, the adapter and the SideBar. onResume then calls loadData, so the list is fetched
 * again every time the screen comes back to the front. loadData makes one request to
 * userfollow/list for up to 999 entries. It turns each result's targetIDLocal map into a
 * ContactModel with a sort letter, sorts the models with PinyinComparator and gives them to the
 * adapter. Tapping a row opens a student or teacher profile, depending on the row's genre.
 */
package com.talrorel.teacher.contact;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.base.BaseTitleActivity;
import com.talrorel.teacher.common.CharacterParser;
import com.talrorel.teacher.common.ErrorToastUtils;
import com.talrorel.teacher.common.JsonTransformException;
import com.talrorel.teacher.common.JsonUtils;
import com.talrorel.teacher.common.PinyinComparator;
import com.talrorel.teacher.common.UserInfoUtils;
import com.talrorel.teacher.contants.Constant;
import com.talrorel.teacher.model.ContactModel;
import com.talrorel.teacher.user.StudentInfoActivity;
import com.talrorel.teacher.user.TeacherInfoActivity;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttentionActivity extends BaseTitleActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    public LinearLayout listViewStatus;
    public TextView listViewStatusText;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private TextView dialog;
    private SideBar sideBar;
    private ListView contactListView;
    private ContactAdapter adapter;
    /**
     * Reused across reloads: loadData clears and refills this same list and then passes it to the
     * adapter each time.
     */
    private List<ContactModel> sourceDateList;
    /**
     * Holds the most recent loadData task; each onResume replaces it with a new one.
     */
    private AsyncTask<String, String, Map<String, Object>> task;

    /**
     * 0, which is also the default when the extra is absent, selects the followed-users view; any
     * other value selects followers. It sets both the title and the followtype that loadData
     * sends.
     */
    private int type = 0;


    @Override
    public void setContentView() {
        super.setContentView();
        setContentView(R.layout.activity_attention);
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPause(this);
    }

    @Override
    public void initializeView() {
        super.initializeView();

        type = getIntent().getIntExtra("type", 0);
        findViewById(R.id.activity_back).setOnClickListener(this);
        if (type == 0) {
            setTitleText("我的关注");

        } else {
            setTitleText("我的粉丝");

        }
        findViewById(R.id.activity_back).setOnClickListener(this);
        listViewStatus = (LinearLayout) findViewById(R.id.listview_status);
        listViewStatusText = (TextView) findViewById(R.id.listview_status_text);
        characterParser = CharacterParser.getInstance();

        pinyinComparator = new PinyinComparator();
        sourceDateList = new ArrayList<ContactModel>();

        contactListView = (ListView) findViewById(R.id.contact_listview);

        adapter = new ContactAdapter(this);
        contactListView.setAdapter(adapter);
        contactListView.setOnItemClickListener(this);


        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        // The SideBar reports the touched letter as a string. Only its first char is looked up,
        // and -1 from the adapter means no row has that section, so the list is left where it is.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    contactListView.setSelection(position);
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_back:
                finish();
                break;


            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        loadData();
    }

    /**
     * Builds models from plain names and gives each a sort letter. If getSelling returns "li", the
     * letter is "L". A result whose first char falls outside A–Z gets "#".
     */
    private List<ContactModel> filledData(String[] date) {
        List<ContactModel> mSortList = new ArrayList<ContactModel>();

        for (int i = 0; i < date.length; i++) {
            ContactModel sortModel = new ContactModel();
            sortModel.setName(date[i]);
            String pinyin = characterParser.getSelling(date[i]);
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]"))
                sortModel.setSortLetters(sortString.toUpperCase());
            else
                sortModel.setSortLetters("#");
            mSortList.add(sortModel);
        }
        return mSortList;

    }

    private void loadData() {
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // dg is shown here and dismissed first thing in onPostExecute, on both the success
                // and the error path.
                dg.show();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<String, Object>();
                // Only page 1 is requested, with size 999; no later page is ever asked for.
                map.put("page", "1");
                map.put("size", "999");
                // type 0 sends followtype "1"; any other type sends "0".
                if(type==0) {
                    map.put("followtype", "1");
                }else{
                    map.put("followtype", "0");

                }
                // Runs on the worker thread; getLoginInfo is given the application context rather
                // than the activity.
                map.put("userid", UserInfoUtils.getLoginInfo(getApplicationContext()).getUserid());
                Map<String, Object> result;
                try {
                    result = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "userfollow/list",
                            1, map, null);
                } catch (JsonTransformException e) {
                    // A JsonTransformException is turned into a result map by errorString2map. The
                    // failure therefore reaches onPostExecute as a map and is reported through the
                    // errorStr branch instead of being thrown.
                    result=ErrorToastUtils.errorString2map(e.getMessage());
                }

                return result;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                dg.dismiss();

                // errorCode is compared as text, so both the number 0 and the string "0" count as
                // success. A missing errorCode becomes "null" and takes the else branch.
                if ("0".equals("" + result.get("errorCode"))) {
                    List<Map<String,Object>>list=(List<Map<String,Object>>) result.get("results");
                    sourceDateList.clear();
                    for (int i = 0; i <list.size(); i++) {
                        ContactModel model = new ContactModel();
                        // Each entry's user data is nested under targetIDLocal. The fields are
                        // converted with ""+, so a missing key becomes the text "null". genre must
                        // be present and numeric, because Integer.parseInt receives its text form.
                        Map<String,Object>userIDLocal= (Map<String, Object>) list.get(i).get("targetIDLocal");
                        model.setName(""+userIDLocal.get("nicknameLocal"));
                        model.setAvatar(""+userIDLocal.get("avatarLocal"));
                        model.setGennre(Integer.parseInt(""+userIDLocal.get("genre")));
                        model.setId(""+userIDLocal.get("id"));

                        String pinyin = characterParser.getSelling("" + userIDLocal.get("nicknameLocal"));
                        // For example, if getSelling returns "zhang", sortString is "Z". An empty
                        // result gives "#" without calling substring. A result that starts with a
                        // digit fails the [A-Z] match and also ends up as "#".
                        String sortString = pinyin.isEmpty() ? "#" : pinyin.substring(0, 1).toUpperCase();
                        if (sortString.matches("[A-Z]"))
                            model.setSortLetters(sortString.toUpperCase());
                        else
                            model.setSortLetters("#");
                        sourceDateList.add(model);

                    }
                    // The empty-state panel depends only on the size of the server list. The
                    // adapter still receives the cleared list, so rows shown earlier disappear.
                    if (list.size() == 0) {
                        listViewStatus.setVisibility(View.VISIBLE);
                        listViewStatusText.setText("还没有联系人哦，赶紧去添加吧！");
                    } else {
                        listViewStatus.setVisibility(View.GONE);

                    }


                    // Sorting runs after the list is filled and before setData, so the adapter is
                    // only ever handed the list in PinyinComparator order.
                    Collections.sort(sourceDateList, pinyinComparator);
                    adapter.setData(sourceDateList);

                } else {
                    // On failure the current list and the empty-state panel stay as they were;
                    // only errorStr is shown.
                    showToast("" + result.get("errorStr"));
                }
            }
        };
        task.execute("");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        Intent intent;
        // The row object comes from the adapter, which was given the ContactModel list built in
        // loadData.
        ContactModel model = (ContactModel) parent.getAdapter().getItem(position);
        // genre 11 opens StudentInfoActivity and every other genre opens TeacherInfoActivity.
        // Either one receives the model's id as the "id" string extra.
        if (model.getGennre() == 11) {
            intent = new Intent(AttentionActivity.this, StudentInfoActivity.class);
        } else {
            intent = new Intent(AttentionActivity.this, TeacherInfoActivity.class);
        }
        intent.putExtra("id", model.getId());
        startActivity(intent);

    }


}
