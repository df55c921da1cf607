/*
 * Shows the current user's followed contacts as a pinyin-sorted list with a letter side bar. It
 * also shows the user's binding groups, with a footer for adding one, and a banner counting
 * pending binding requests. Each onResume starts three AsyncTasks that fetch these lists from the
 * server; each task reports its start and end to the host's OnFragmentLoadingDataListener. On a
 * non-"0" errorCode, a task shows the server's errorStr through the host BaseFragmentActivity. A
 * new group is entered in InfoEditActiviy through startActivityForResult, posted to the server,
 * and followed by a reload of the groups.
 */
package com.talrorel.teacher.talrorel.home.circle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.talrorel.common.basewidget.BaseFragmentActivity;
import com.talrorel.teacher.talrorel.common.basewidget.OnFragmentLoadingDataListener;
import com.talrorel.teacher.talrorel.home.StudentIntroDetailActivity;
import com.talrorel.teacher.talrorel.home.TeacherIntroDetailActivity;
import com.talrorel.teacher.vender.common.CharacterParser;
import com.talrorel.teacher.vender.common.ErrorToastUtils;
import com.talrorel.teacher.vender.common.JsonTransformException;
import com.talrorel.teacher.vender.common.JsonUtils;
import com.talrorel.teacher.vender.common.ListViewUtils;
import com.talrorel.teacher.vender.common.PinyinComparator;
import com.talrorel.teacher.vender.contact.BindAuthActivity;
import com.talrorel.teacher.vender.contact.ContactAdapter;
import com.talrorel.teacher.vender.contact.GroupAdapter;
import com.talrorel.teacher.vender.contact.GroupChangeLisenter;
import com.talrorel.teacher.vender.contact.GroupViewFooter;
import com.talrorel.teacher.vender.contact.SideBar;
import com.talrorel.teacher.vender.contants.Constant;
import com.talrorel.teacher.vender.index.InfoEditActiviy;
import com.talrorel.teacher.vender.model.ContactModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 联系人联系列表
 */

public class ContactsFragment extends Fragment implements AdapterView.OnItemClickListener, GroupChangeLisenter, View.OnClickListener {

    private static final String TAG = "ContactsFragment";
    /**
     * Keys under which newInstance stores its two strings in the arguments bundle, and under which
     * onCreate reads them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String userId = "";
    private String mParam1;
    private String mParam2;
    private FrameLayout groupLayout;
    private ScrollView contactScroll;
    private FrameLayout contactFrameLayout;
    private ListView contactListView;
    private ListView groupListView;
    private OnFragmentLoadingDataListener mListener;
    private CharacterParser characterParser;
    /**
     * Contacts rebuilt on each successful follow-list load: the list is cleared first, then
     * filled, sorted and handed to the adapter.
     */
    private List<ContactModel> sourceDateList;

    private PinyinComparator pinyinComparator;

    private ContactAdapter adapter;

    private SideBar sideBar;
    private TextView dialog;

    private GroupAdapter groupAdapter;
    private GroupViewFooter footerView;
    /**
     * Request code that routes the add-group editor's result back to addGroup through
     * onActivityResult.
     */
    private final int REQUEST_ADD_ID = 1000;

    /**
     * Holds only the most recently started task; every load and addGroup overwrites it, so
     * onDestroy cancels only that last one.
     */
    private AsyncTask<String, String, Map<String, Object>> task;
    public TextView listViewStatusText;
    public LinearLayout listViewStatus;
    private DisplayImageOptions options;
    private TextView numText;
    private LinearLayout authLayout;
    private LinearLayout contactLayout;

    class ViewHolder {
        public Button btnViewComment;
        public TextView tvStatus;
        public TextView tvSubject;
        public TextView tvGrade;
        public TextView tvName;
        public CircleImageView civThumb;
    }

    public ContactsFragment() {
        // Required empty public constructor
    }

    /**
     * Packs both strings into the arguments bundle, so onCreate restores them even after the
     * system recreates the fragment.
     */
    public static ContactsFragment newInstance(String param1, String param2) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the plain constructor, and the two
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // cancel(false) lets a running doInBackground finish, but a cancelled AsyncTask gets
        // onCancelled instead of onPostExecute, so its UI updates are skipped.
        if (task != null) {
            task.cancel(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Image options: a placeholder while loading, a failure image for an empty URI or a failed
        // load, and caching in memory and on disk.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)//设置为RGB565比起默认的ARGB_8888要节省一半内存
                .build();

        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        initView(view, inflater);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads contacts, groups and pending requests on every resume, so returning from a
        // profile, the group editor or the request screen shows fresh data.
        loadData();
        loadGroupData();
        loadAuthData();
    }

    private void initView(View view, LayoutInflater inflater) {
        // Wires both lists, the side bar and the request banner once per view creation; the
        // adapters stay empty until the loads started in onResume fill them.
        characterParser = CharacterParser.getInstance();
        contactFrameLayout = (FrameLayout) view.findViewById(R.id.contact_framelayout);
        contactLayout = (LinearLayout) view.findViewById(R.id.contact_attention_layout);
        contactScroll = (ScrollView) view.findViewById(R.id.contact_scrollview);
        groupLayout = (FrameLayout) view.findViewById(R.id.group_layout);
        listViewStatus = (LinearLayout) view.findViewById(R.id.listview_status);
        listViewStatusText = (TextView) view.findViewById(R.id.listview_status_text);
        pinyinComparator = new PinyinComparator();
        sourceDateList = new ArrayList<>();
        contactListView = (ListView) view.findViewById(R.id.contact_listview);
        adapter = new ContactAdapter(getActivity());
        contactListView.setAdapter(adapter);
        contactListView.setOnItemClickListener(this);
        sideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // A -1 from the adapter means it has no position for that letter, and the list is
                // not scrolled.
                if (position != -1) {
                    contactListView.setSelection(position);
                }

            }
        });
        groupListView = (ListView) view.findViewById(R.id.group_listview);

        groupAdapter = new GroupAdapter(getActivity());
        // The adapter calls change() on this fragment, which reloads the groups from the server.
        groupAdapter.setLisenter(this);
        groupListView.setAdapter(groupAdapter);

        footerView = new GroupViewFooter(getActivity());
        // The footer becomes the last row of the group list and holds the add-group text.
        groupListView.addFooterView(footerView.getView());

        footerView.addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the text editor in add-group mode with edittype 8 plus title and hint
                // extras; the entered name comes back in onActivityResult under request code 1000.
                Intent intent = new Intent(getActivity(), InfoEditActiviy.class);
                intent.putExtra("title", "新增分组");
                intent.putExtra("hint", "请填写班级名称");
                intent.putExtra("edittype", 8);
                startActivityForResult(intent, REQUEST_ADD_ID);
            }
        });

        // Both lists share this fragment as their click listener; onItemClick ignores taps on the
        // group list.
        groupListView.setOnItemClickListener(this);
        numText = (TextView) view.findViewById(R.id.auth_num_text);
        authLayout = (LinearLayout) view.findViewById(R.id.auth_layout);
        // Tapping the banner opens the pending binding requests.
        authLayout.setOnClickListener(this);
    }

    /**
     * Fetches up to 999 followed users in a single page and rebuilds sourceDateList from the
     * targetIDLocal map nested in each result row.
     */
    private void loadData() {
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Runs on the UI thread before the request and tells the host that a load has
                // started.
                onIsloaded(false);
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<>();
                map.put("page", "1");
                map.put("size", "999");
                map.put("followtype", "2");
                map.put("userid", TeacherApplication.getInstance().getCurrentUserId());
                // If the task is already cancelled, the host is told that loading ended, but the
                // request below is still sent.
                if (isCancelled()) {
                    onIsloaded(true);
                }
                Map<String, Object> stringMap;
                try {
                    stringMap = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "userfollow/list", 1, map, null);
                } catch (JsonTransformException e) {
                    stringMap = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return stringMap;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                onIsloaded(true);
                // Prefixing with "" turns a missing errorCode into "null", which fails the test;
                // numeric 0 and string "0" both pass. Errors are shown only while the fragment is
                // attached, and the host must be a BaseFragmentActivity.
                if ("0".equals("" + result.get("errorCode"))) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                    sourceDateList.clear();
                    for (int i = 0; i < list.size(); i++) {
                        ContactModel model = new ContactModel();
                        Map<String, Object> userInfo = (Map<String, Object>) list.get(i).get("targetIDLocal");
                        model.setName("" + userInfo.get("nicknameLocal"));
                        model.setAvatar("" + userInfo.get("avatarLocal"));
                        // genre must be numeric: a non-number throws NumberFormatException here on
                        // the UI thread. The other fields use "" +, so a missing key stores the
                        // text "null".
                        model.setGennre(Integer.parseInt("" + userInfo.get("genre")));
                        model.setId("" + userInfo.get("id"));
                        model.setUuid("" + userInfo.get("uuid"));
                        // The sort key comes from the pinyin of the same nickname that is stored
                        // as the display name.
                        String pinyin = characterParser.getSelling("" + userInfo.get("nicknameLocal"));
                        // An empty pinyin puts the contact under "#". For a name whose pinyin
                        // starts with "z", the key is "Z".
                        String sortString = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";

                        // Only a single letter A–Z keeps its own section; a pinyin starting with a
                        // digit or a symbol, such as "3", is filed under "#".
                        if (sortString.matches("[A-Z]")) {
                            model.setSortLetters(sortString.toUpperCase());
                        } else {
                            model.setSortLetters("#");
                        }
                        sourceDateList.add(model);
                    }
                    // Recomputes both list heights from their rows now that the data has changed.
                    ListViewUtils.setListViewHeightBasedOnChildren(groupListView);
                    ListViewUtils.setListViewHeightBasedOnChildren(contactListView);
                    try {
                        // An empty follow list shows the status text inviting the user to add
                        // contacts, and any other count hides it. Exceptions here are swallowed,
                        // so sorting and setData still run.
                        if (list.size() == 0) {
                            listViewStatus.setVisibility(View.VISIBLE);
                            listViewStatusText.setText("还没有联系人哦，赶紧去添加吧！");
                        } else {
                            listViewStatus.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {

                    }
                    // Sorting with PinyinComparator means the adapter receives the contacts in
                    // sort-letter order.
                    Collections.sort(sourceDateList, pinyinComparator);
                    adapter.setData(sourceDateList);
                } else if (getActivity() != null) {
                    ((BaseFragmentActivity) getActivity()).showMessage(result.get("errorStr") + "");
                }
            }
        };
        task.execute("");
    }

    /**
     * Fetches up to 999 of the user's binding groups. Also called by change() and after a group is
     * added successfully.
     */
    private void loadGroupData() {
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                onIsloaded(false);
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<>();
                map.put("page", "1");
                map.put("size", "999");
                map.put("userid", TeacherApplication.getInstance().getCurrentUserId());
                if (isCancelled()) {
                    onIsloaded(true);
                }
                Map<String, Object> stringMap;
                try {
                    stringMap = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "bindinggroup/list", 1, map, null);
                } catch (JsonTransformException e) {
                    stringMap = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return stringMap;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                onIsloaded(true);
                if ("0".equals("" + result.get("errorCode"))) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                    // Unlike the contact load, the adapter receives the server maps without
                    // conversion; list heights are then recomputed for the changed group rows.
                    groupAdapter.setData(list);
                    ListViewUtils.setListViewHeightBasedOnChildren(groupListView);
                    ListViewUtils.setListViewHeightBasedOnChildren(contactListView);
                } else if (getActivity() != null) {
                    ((BaseFragmentActivity) getActivity()).showMessage(result.get("errorStr") + "");
                }
            }
        };
        task.execute("");
    }

    /**
     * Fetches binding requests addressed to the current user as targetid, then shows or hides the
     * banner based on how many come back.
     */
    private void loadAuthData() {
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                onIsloaded(false);
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<>();
                map.put("page", "1");
                map.put("size", "999");
                map.put("targetid", TeacherApplication.getInstance().getCurrentUserId());
                map.put("iscountall", "1");
                map.put("requesttype", "3");
                if (isCancelled()) {
                    onIsloaded(true);
                }
                Map<String, Object> stringMap;
                try {
                    stringMap = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "bindingrequest/list", 1, map, null);
                } catch (JsonTransformException e) {
                    stringMap = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return stringMap;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                onIsloaded(true);
                if ("0".equals("" + result.get("errorCode"))) {
                    List<Map<String, Object>> list = (List<Map<String, Object>>) result.get("results");
                    // The banner shows the number of returned rows; for example, three results
                    // give "你有3条验证消息". With none, the banner is hidden.
                    if (list.size() > 0) {
                        authLayout.setVisibility(View.VISIBLE);
                        numText.setText("你有" + list.size() + "条验证消息");
                    } else {
                        authLayout.setVisibility(View.GONE);
                    }
                } else if (getActivity() != null) {
                    ((BaseFragmentActivity) getActivity()).showMessage(result.get("errorStr") + "");
                }
            }
        };
        task.execute("");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on group rows are left to GroupAdapter, so only contact-list taps open a profile.
        if (parent != groupListView) {
            ContactModel model = (ContactModel) parent.getAdapter().getItem(position);
            // Genre 11 opens the student profile and every other genre opens the teacher profile.
            // The id must be an integer string, or Integer.valueOf throws.
            if (model.getGennre() == 11) {
                Intent intent = new Intent(getActivity(), StudentIntroDetailActivity.class);
                intent.putExtra("userId", Integer.valueOf(model.getId()));
                intent.putExtra("uuid", model.getUuid());
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), TeacherIntroDetailActivity.class);
                intent.putExtra("userId", Integer.valueOf(model.getId()));
                intent.putExtra("uuid", model.getUuid());
                startActivity(intent);
            }
        }

    }

    /**
     * Called by GroupAdapter after a group changes; reloads the whole group list.
     */
    @Override
    public void change() {
        loadGroupData();
    }

    @Override
    public void onClick(View v) {
        // Only the request banner is registered with this click listener.
        switch (v.getId()) {
            case R.id.auth_layout:
                Intent intent = new Intent(getActivity(), BindAuthActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * fragment初始化数据加载
     */
    public void onIsloaded(boolean isLoadSuccess) {
        // Forwards load start (false) and load end (true) to the host. With no host attached, the
        // calls are dropped, so tasks finishing after onDetach report nothing.
        if (mListener != null) {
            mListener.OnFragmentLoadingData(isLoadSuccess);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentLoadingDataListener; otherwise attaching
        // fails with a ClassCastException.
        try {
            mListener = (OnFragmentLoadingDataListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that tasks finishing after detach do not call into the old host.
        mListener = null;

        // Sets the support Fragment's private mChildFragmentManager to null by reflection. If that
        // field is not found, detaching throws a RuntimeException.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Starts cls from the host activity with an intent that carries no extras.
     */
    private void gotoActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the add-group editor creates a group, read from the "results"
        // extra; a cancelled editor leaves the groups unchanged.
        if (requestCode == REQUEST_ADD_ID) {
            if (resultCode == Activity.RESULT_OK) {
                addGroup(data.getStringExtra("results"));
            }
        }
    }

    /**
     * Posts the new group name to the server; the second argument is 0 here, where the list
     * fetches pass 1. This task never calls onIsloaded, so the host sees no loading state for it.
     */
    private void addGroup(final String title) {
        task = new AsyncTask<String, String, Map<String, Object>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Map<String, Object> doInBackground(String... params) {
                Map<String, Object> map = new HashMap<>();
                map.put("groupname", title);
                Map<String, Object> stringMap;
                try {
                    stringMap = JsonUtils.getMapForUrlWithDefaultHeader(Constant.APPURL + "bindinggroup/add", 0, map, null);
                } catch (JsonTransformException e) {
                    stringMap = ErrorToastUtils.errorString2map(e.getMessage());
                }
                return stringMap;
            }

            @Override
            protected void onPostExecute(Map<String, Object> result) {
                super.onPostExecute(result);
                // On success, a fresh loadGroupData replaces task with the reload.
                if ("0".equals("" + result.get("errorCode"))) {
                    loadGroupData();
                } else if (getActivity() != null) {
                    ((BaseFragmentActivity) getActivity()).showMessage(result.get("errorStr") + "");
                }
            }
        };
        task.execute("");
    }

}
