/*
 * A fragment that lists the signed-in user's followed contacts alphabetically, with a letter side
 * bar for jumping, plus a list of binding groups and a banner counting pending verification
 * requests. Only when a session with a nonzero vendor user id exists, onResume starts background
 * tasks for contacts, groups and requests, and loadGroups re-runs the group fetch after a group is
 * created or the group adapter reports success. Each task is added to runningTasks before it
 * executes and removes itself in onPostExecute, and onDestroy cancels whatever is still listed.
 * Contact rows open a student or teacher detail screen depending on the contact's genre.
 */
package com.talrorel.teacher.home.circle;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.AppPreferences;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.home.StudentIntroDetailActivity;
import com.talrorel.teacher.home.TeacherIntroDetailActivity;
import com.talrorel.teacher.vender.api.ApiConfig;
import com.talrorel.teacher.vender.common.ApiException;
import com.talrorel.teacher.vender.common.CharacterParser;
import com.talrorel.teacher.vender.common.ContactComparator;
import com.talrorel.teacher.vender.common.ErrorResults;
import com.talrorel.teacher.vender.common.JsonParser;
import com.talrorel.teacher.vender.common.ListViewUtil;
import com.talrorel.teacher.vender.contact.BindAuthActivity;
import com.talrorel.teacher.vender.contact.ContactAdapter;
import com.talrorel.teacher.vender.contact.GroupTimerAdapter;
import com.talrorel.teacher.vender.contact.SideBar;
import com.talrorel.teacher.vender.contact.SuccessListener;
import com.talrorel.teacher.vender.index.InfoEditActiviy;
import com.talrorel.teacher.vender.model.ContactModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import io.rong.imkit.RongIM;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object serves as the click listener for the customer-service and verification views, as the
 * item listener for both lists, and as the SuccessListener of the group adapter.
 */
public class ContactsFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SuccessListener {
    /**
     * Holds only the task created most recently: onResume, loadGroups and onActivityResult all
     * overwrite it, so earlier tasks are reachable only through runningTasks.
     */
    private AsyncTask<String, String, Map<String, Object>> loadTask;
    /**
     * Tasks are added just before execute and removed in their own onPostExecute, so onDestroy
     * cancels only those that have not yet delivered a result.
     */
    private final List<AsyncTask<String, String, Map<String, Object>>> runningTasks =
            new ArrayList<AsyncTask<String, String, Map<String, Object>>>();
    private String param1;
    private String param2;
    ListView contactList;
    ListView groupList;
    private SideBar sideBar;
    private TextView tipsText;
    private TextView redPointText;
    ContactAdapter contactAdapter;
    private GroupTimerAdapter groupAdapter;
    List<ContactModel> contacts;
    ContactComparator comparator;
    CharacterParser characterParser;
    private DisplayImageOptions imageOptions;
    private String filterText = "";
    /**
     * Tags the add-group request so onActivityResult can match it; that method's parameter has the
     * same name, so it compares against this.requestCode.
     */
    private final int requestCode = 1000;

    TextView authNumText;

    LinearLayout authLayout;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ContactsFragment.
     */
    public static ContactsFragment newInstance(String param1, String param2) {
        // The parameters go into the arguments bundle rather than fields so they survive
        // re-creation of the fragment; onCreate reads them back.
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ContactsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built through the public no-arg constructor
        // instead of newInstance.
        if (getArguments() != null) {
            param1 = getArguments().getString("param1");
            param2 = getArguments().getString("param2");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // loadTask is normally also in runningTasks, so it may be cancelled twice; cancelling an
        // already finished or cancelled AsyncTask has no effect.
        if (loadTask != null) {
            loadTask.cancel(true);
        }
        for (AsyncTask<String, String, Map<String, Object>> task : runningTasks) {
            task.cancel(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Avatar options: circular display, memory and disk caching, and RGB_565 decoding, which
        // uses two bytes per pixel instead of four.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new CircleBitmapDisplayer())
                .build();
        View contactView = inflater.inflate(R.layout.fragment_contacts, container, false);
        contactView.findViewById(R.id.ll_cs).setOnClickListener(this);
        redPointText = (TextView) contactView.findViewById(R.id.tv_cs_red_point);
        characterParser = CharacterParser.getInstance();
        // statusLayout and statusText are declared further down the class but are bound here,
        // before any load task can reach them.
        statusLayout = (LinearLayout) contactView.findViewById(R.id.ll_contact_status);
        statusText = (TextView) contactView.findViewById(R.id.tv_status);

        comparator = new ContactComparator();
        contacts = new ArrayList<ContactModel>();
        contactList = (ListView) contactView.findViewById(R.id.lv_contact);
        contactAdapter = new ContactAdapter(getActivity());
        contactList.setAdapter(contactAdapter);
        contactList.setOnItemClickListener(this);
        sideBar = (SideBar) contactView.findViewById(R.id.sdb_contact);
        tipsText = (TextView) contactView.findViewById(R.id.tv_tips);
        sideBar.setTextView(tipsText);
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = contactAdapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    contactList.setSelection(position);
                }
            }
        });
        groupList = (ListView) contactView.findViewById(R.id.lv_group);
        groupAdapter = new GroupTimerAdapter(getActivity());
        groupAdapter.setLisenter(this);
        groupList.setAdapter(groupAdapter);
        // Opens the shared edit screen with type 8 for naming a new group; the entered name comes
        // back through onActivityResult.
        contactView.findViewById(R.id.tv_new_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), InfoEditActiviy.class);
                intent.putExtra("title", "新增分组");
                intent.putExtra("hint", "请填写班级名称");
                intent.putExtra("edittype", 8);
                // Called on the fragment rather than the activity, so the result is delivered to
                // this fragment's onActivityResult with code 1000.
                startActivityForResult(intent, requestCode);
            }
        });
        groupList.setOnItemClickListener(this);
        authNumText = (TextView) contactView.findViewById(R.id.auth_num_text);
        authLayout = (LinearLayout) contactView.findViewById(R.id.auth_layout);
        authLayout.setOnClickListener(this);
        return contactView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without a session or with vendor user id 0 no contacts are requested; the same guard
        // protects the request and group loads.
        if (UserSessionManager.getInstance().getSession() != null
                && UserSessionManager.getInstance().getSession().getVendorUserId() != 0) {
            loadTask = new AsyncTask<String, String, Map<String, Object>>() {
                @Override
                protected Map<String, Object> doInBackground(String... params) {
                    Map<String, Object> returnMap;
                    try {
                        // ApiException becomes an error map, so onPostExecute always receives a
                        // map carrying errorCode and errorStr.
                        returnMap = fetchContacts();
                    } catch (ApiException e) {
                        returnMap = ErrorResults.buildErrorMap(e.getMessage());
                    }
                    return returnMap;
                }

                @Override
                protected void onPostExecute(Map<String, Object> map) {
                    super.onPostExecute(map);
                    // Deregisters before processing so a finished task is not cancelled later in
                    // onDestroy.
                    runningTasks.remove(this);
                    onIsloaded(true);
                    // Prefixing with "" turns the code into text, so a numeric 0 and the string
                    // "0" both succeed, while a missing key becomes "null" and takes the error
                    // branch.
                    if ("0".equals("" + map.get("errorCode"))) {
                        // Each result entry nests the followed user's fields under
                        // "targetIDLocal"; the list is rebuilt from scratch on every resume.
                        List<Map<String, Map<String, Object>>> maps = (List<Map<String, Map<String, Object>>>) map.get("results");
                        contacts.clear();
                        for (int i = 0; i < maps.size(); i++) {
                            ContactModel c = new ContactModel();
                            Map<String, Object> m = maps.get(i).get("targetIDLocal");
                            c.setName("" + m.get("nicknameLocal"));
                            c.setAvatar("" + m.get("avatarLocal"));
                            c.setGennre(Integer.parseInt(m.get("genre") + ""));
                            c.setId(m.get("id") + "");
                            c.setUuid(m.get("uuid") + "");
                            // Sort letter comes from the first pinyin character: a nickname whose
                            // pinyin is "zhang" gives "Z", while empty pinyin or a leading digit
                            // or symbol gives "#".
                            String pinyin = characterParser.getPinyin("" + m.get("nicknameLocal"));
                            String sortStr = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "#";
                            if (sortStr.matches("[A-Z]")) {
                                c.setSortLetters(sortStr.toUpperCase());
                            } else {
                                c.setSortLetters("#");
                            }
                            contacts.add(c);
                        }
                        // Both list heights are recomputed from their rows whenever the data they
                        // show changes.
                        ListViewUtil.setListViewHeightBasedOnChildren(groupList);
                        ListViewUtil.setListViewHeightBasedOnChildren(contactList);
                        try {
                            // An empty result shows the "no contacts yet" prompt; any exception
                            // while toggling the status views is swallowed.
                            if (maps.size() == 0) {
                                statusLayout.setVisibility(View.VISIBLE);
                                statusText.setText("还没有联系人哦，赶紧去添加吧！");
                            } else {
                                statusLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {

                        }
                        // Sorting before setData puts contacts with the same letter next to each
                        // other, which the side-bar lookup via getPositionForSection relies on.
                        Collections.sort(contacts, comparator);
                        contactAdapter.setData(contacts);
                    } else {
                        // The toast uses the application context, so it can show even after the
                        // fragment has left its activity.
                        Toast.makeText(TeacherApplication.getInstance(), "" + map.get("errorStr"), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    onIsloaded(false);
                }

                // 拉取 用户关注信息
                private Map<String, Object> fetchContacts() throws ApiException {
                    Map<String, Object> p = new HashMap<String, Object>();
                    // Page 1 with size 999 asks for up to 999 follows in a single page; there is
                    // no further paging.
                    p.put("page", "1");
                    p.put("size", "999");
                    p.put("followtype", "2");
                    p.put("userid", UserSessionManager.getInstance().getSession().getVendorUserId());
                    if (isCancelled()) {
                        onIsloaded(true);
                    }
                    Map<String, Object> result = JsonParser.requestByMode(ApiConfig.baseUrl + "userfollow/list",
                            1, p);
                    return result;
                }
            };
            runningTasks.add(loadTask);
            loadTask.execute("");
        }

        // Runs between the two guarded tasks; each of the three overwrites loadTask in turn.
        loadGroups();

        if (UserSessionManager.getInstance().getSession() != null
                && UserSessionManager.getInstance().getSession().getVendorUserId() != 0) {
            loadTask = new AsyncTask<String, String, Map<String, Object>>() {
                @Override
                protected Map<String, Object> doInBackground(String... params) {
                    Map<String, Object> returnMap;
                    try {
                        returnMap = fetchAuthRequests();
                    } catch (ApiException e) {
                        returnMap = ErrorResults.buildErrorMap(e.getMessage());
                    }
                    return returnMap;
                }

                @Override
                protected void onPostExecute(Map<String, Object> map) {
                    super.onPostExecute(map);
                    runningTasks.remove(this);
                    onIsloaded(true);
                    if ("0".equals("" + map.get("errorCode"))) {
                        List<Map<String, Map<String, Object>>> maps = (List<Map<String, Map<String, Object>>>) map.get("results");
                        // Any pending request shows the banner with its count, e.g. 3 results read
                        // "你有3条验证消息"; zero hides it.
                        if (maps.size() > 0) {
                            authLayout.setVisibility(View.VISIBLE);
                            authNumText.setText("你有" + maps.size() + "条验证消息");
                        } else {
                            authLayout.setVisibility(View.GONE);
                        }
                    } else if (getActivity() != null) {
                        ((BaseActivity) getActivity()).showMessage("" + map.get("errorStr"));
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    onIsloaded(false);
                }

                private Map<String, Object> fetchAuthRequests() throws ApiException {
                    Map<String, Object> p = new HashMap<String, Object>();
                    p.put("page", "1");
                    p.put("size", "999");
                    // Asks for requests whose target is the current user rather than those the
                    // user sent.
                    p.put("targetid", UserSessionManager.getInstance().getSession().getVendorUserId());
                    p.put("iscountall", "1");
                    p.put("requesttype", "3");
                    if (isCancelled()) {
                        onIsloaded(true);
                    }
                    Map<String, Object> result = JsonParser.requestByMode(ApiConfig.baseUrl + "bindingrequest/list",
                            1, p);
                    return result;
                }
            };
            runningTasks.add(loadTask);
            loadTask.execute("");
        }

        // 显示红点功能
        if (AppPreferences.getInstance().isFirstLogin()) {
            redPointText.setVisibility(View.VISIBLE);
        } else {
            redPointText.setVisibility(View.GONE);
        }
    }

    /**
     * Public so code outside this class can reach the empty-state views; they are assigned in
     * onCreateView.
     */
    public LinearLayout statusLayout;
    public TextView statusText;

    /**
     * Shared group reload used by onResume, by onSuccess when the group adapter reports a change,
     * and after a group is created successfully.
     */
    final void loadGroups() {
        if (UserSessionManager.getInstance().getSession() != null
                && UserSessionManager.getInstance().getSession().getVendorUserId() != 0) {
            loadTask = new AsyncTask<String, String, Map<String, Object>>() {
                @Override
                protected Map<String, Object> doInBackground(String... params) {
                    Map<String, Object> returnMap;
                    try {
                        returnMap = fetchGroups();
                    } catch (ApiException e) {
                        returnMap = ErrorResults.buildErrorMap(e.getMessage());
                    }
                    return returnMap;
                }

                @Override
                protected void onPostExecute(Map<String, Object> map) {
                    super.onPostExecute(map);
                    runningTasks.remove(this);
                    onIsloaded(true);
                    if ("0".equals("" + map.get("errorCode"))) {
                        // The raw results list is handed to the group adapter unchanged, replacing
                        // what it showed.
                        List list = (List) map.get("results");
                        groupAdapter.setData(list);
                        // Group rows change the page layout, so both list heights are recomputed,
                        // not only the group list.
                        ListViewUtil.setListViewHeightBasedOnChildren(groupList);
                        ListViewUtil.setListViewHeightBasedOnChildren(contactList);
                    } else if (getActivity() != null) {
                        ((BaseActivity) getActivity()).showMessage("" + map.get("errorStr"));
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    onIsloaded(false);
                }

                private Map<String, Object> fetchGroups() throws ApiException {
                    Map<String, Object> p = new HashMap<String, Object>();
                    p.put("page", "1");
                    p.put("size", "999");
                    p.put("userid", UserSessionManager.getInstance().getSession().getVendorUserId());
                    if (isCancelled()) {
                        onIsloaded(true);
                    }
                    Map<String, Object> result = JsonParser.requestByMode(ApiConfig.baseUrl + "bindinggroup/list",
                            1, p);
                    return result;
                }
            };
            runningTasks.add(loadTask);
            loadTask.execute("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Taps on group rows are ignored here; only contact rows open a detail screen.
        if (parent != groupList) {
            ContactModel model = (ContactModel) parent.getAdapter().getItem(position);
            // Genre 11 opens the student detail screen; every other genre, including unknown ones,
            // opens the teacher detail screen.
            if (model.getGennre() == 11) {
                Intent intent = new Intent(getActivity(), StudentIntroDetailActivity.class);
                // The id was stored as text, so it is parsed back to an Integer for the extra.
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

    // 重新加载分组信息
    @Override
    public final void onSuccess() {
        // Triggered by the group adapter through the listener registered with setLisenter,
        // reloading the whole group list.
        loadGroups();
    }

    /**
     * Empty hook called with false from onPreExecute and true from onPostExecute of each load
     * task; the create-group task does not call it.
     */
    public void onIsloaded(boolean b) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_cs:
                // When RongIM has no instance the tap does nothing, and the first-login flag stays
                // set, so the red point keeps showing.
                if (RongIM.getInstance() != null) {
                    AppPreferences.getInstance().markFirstLoginDone();

                    // Opens the customer-service chat using the key from the "RONG_CS_KEY" config
                    // entry and a display name from string resources.
                    RongIM.getInstance().startCustomerServiceChat(getActivity(),
                            CommonUtils.getConfig("RONG_CS_KEY"),
                            getResources().getString(R.string.cs_name), null);
                }
                break;
            case R.id.auth_layout:
                startActivity(new Intent(getActivity(),
                        BindAuthActivity.class));
                break;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child fragment manager by reflection, so a
            // later attach starts with a fresh one instead of one bound to the old activity.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            // A missing or inaccessible field is rethrown unchecked, crashing the detach instead
            // of being ignored.
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 新增分组
        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // The entered group name is returned in the "results" extra of the reply intent.
            final String groupName = data.getStringExtra("results");
            loadTask = new AsyncTask<String, String, Map<String, Object>>() {
                @Override
                protected Map<String, Object> doInBackground(String... params) {
                    Map<String, Object> returnMap;
                    try {
                        returnMap = createGroup();
                    } catch (ApiException e) {
                        returnMap = ErrorResults.buildErrorMap(e.getMessage());
                    }
                    return returnMap;
                }

                @Override
                protected void onPostExecute(Map<String, Object> map) {
                    super.onPostExecute(map);
                    runningTasks.remove(this);
                    // On success the group list is reloaded from the server rather than updated
                    // locally with the new name.
                    if ("0".equals("" + map.get("errorCode"))) {
                        loadGroups();
                    } else if (getActivity() != null) {
                        ((BaseActivity) getActivity()).showMessage("" + map.get("errorStr"));
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                }

                private Map<String, Object> createGroup() throws ApiException {
                    Map<String, Object> p = new HashMap<String, Object>();
                    // Only the group name is sent; unlike the list requests, no user id goes into
                    // the parameters.
                    p.put("groupname", groupName);
                    Map<String, Object> result = JsonParser.requestByMode(ApiConfig.baseUrl + "bindinggroup/add",
                            0, p);
                    return result;
                }
            };
            runningTasks.add(loadTask);
            loadTask.execute("");
        }
    }
}
