/*
 * Shows a paged, pull-to-refresh list of FAQ entries in one of two forms: the teacher's own aids
 * list (type 0), with keyword search and a popup menu for add, share and delete, or the FAQs
 * attached to one network class (type 1, picked by the classId extra). Every list request goes
 * through initData, which chooses the HTTP client and endpoint. A getFAQListResponseHandler then
 * merges the returned page into faqDatas, sorts it by descending id and reloads FaqAdapter from
 * it. handleStatus switches the list between normal browsing and the SHARE or DELETE selection
 * modes. In those modes taps toggle entries in faqSelects, which chooseClasses and the delete
 * methods send as a comma-separated id string. Paging is keyed on ids: a refresh asks from the
 * first entry's id plus one, and a load-more asks from the last entry's id minus one.
 */
package com.talrorel.teacher.talrorel.home.aids;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.talrorel.common.Common;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.talrorel.common.basewidget.BaseActivity;
import com.talrorel.teacher.talrorel.common.basewidget.ConfirmDialogFragment;
import com.talrorel.teacher.talrorel.common.bean.FAQData;
import com.talrorel.teacher.talrorel.common.cache.TeacherCacheManager;
import com.talrorel.teacher.talrorel.common.network.talrorel.AidsHttpClient;
import com.talrorel.teacher.talrorel.common.network.talrorel.NetworkClassesHttpClient;
import com.talrorel.teacher.talrorel.common.util.UserManager;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the click listener for the search controls and the title bar's right button, and as the
 * item click and long-click listener of the inner ListView.
 */
public class FAQActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "FAQActivity";
    private View popView;
    private PopupWindow popupwinow;
    private Button btnHandleFAQ;
    private DisplayImageOptions options;
    /**
     * Action of the request being issued: 1 refreshes from the top, 2 loads older entries. Each
     * response handler reads it once, when it is constructed.
     */
    private int actionStatus;
    /**
     * Current list mode. Only NONE, SHARE and DELETE are assigned here, and getView, onItemClick,
     * onItemLongClick, onBackPressed and the bottom button all branch on it.
     */
    private int handleStatus;
    /**
     * -1 when the intent carries no classId. It is only sent by the type 1 list and delete
     * requests.
     */
    private int classId;

    /**
     * 0 for the aids list and 1 for a class's FAQ list; it defaults to 0 when the extra is absent.
     */
    private int type;

    private Button btnSearch;
    private ImageView ivDelete;
    private EditText etSearch;

    private PullToRefreshListView pullToRefreshListView;

    private FaqAdapter adapter;
    private List<FAQData> faqDatas = new ArrayList<FAQData>();

    private LinearLayout llSearch;

    /**
     * Stays true until the first list response or failure arrives. While it is true, initData
     * shows the blocking progress bar.
     */
    private boolean firstRefresh = true;

    /**
     * Entries picked in SHARE or DELETE mode, or the single entry confirmed in the long-press
     * dialog. Membership is tested with FAQData.equals, and the list is cleared whenever the mode
     * returns to NONE.
     */
    private List<FAQData> faqSelects = new ArrayList<>();

    /**
     * True while the list shows keyword results. It also selects which JSON array the response
     * handler reads.
     */
    private boolean isSearching;

    /**
     * Keyword last adopted for requests. An empty value means the plain list endpoint is used.
     */
    private String key = "";

    private static final int NONE = 0;
    private static final int EDIT = 1;
    private static final int ADD = 2;
    private static final int SHARE = 3;
    private static final int DELETE = 4;

    /**
     * Request code that lets onActivityResult recognise the return from ChooseClassesActivity.
     */
    private static final int CHOOSE_CLASSES = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        // Read before any view setup, because onCreate, onStart and the refresh listener all
        // branch on it.
        type = getIntent().getIntExtra("type",0);
        classId = getIntent().getIntExtra("classId",-1);

        setTitle(R.string.faq);
        setupTitleLeft();//显示返回箭头
        // Class lists hide the search bar and get no right title button from this method. Only the
        // aids list wires that button to this activity's onClick, starting in NONE mode.
        if(type == 1){
            llSearch = (LinearLayout) findViewById(R.id.ll_search);
            llSearch.setVisibility(View.GONE);
        }else{
            handleStatus = NONE;
            setupTitleRight(0, R.mipmap.handle_faq, this);
        }
        initView();


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the screen, for example after FAQCreateActivity closes, so
        // anything newer than the current top entry is fetched. Example: if the top entry has
        // faqId 42, this calls initData(1, 43, 15). Class lists key on relId instead.
        if(type == 1){
            if (faqDatas.size() > 0) {
                FAQData answer = faqDatas.get(0);
                initData(1, answer.getRelId() + 1, 15);
            } else {
                initData(1, 0, 15);
            }

        }else{
            if (faqDatas.size() > 0) {
                FAQData answer = faqDatas.get(0);
                initData(1, answer.getFaqId() + 1, 15);
            } else {
                initData(1, 0, 15);
            }
        }
    }

    //初始化视图
    private void initView() {
        // Image options shared by every row: cache in memory and on disk, decode as RGB_565, and
        // show placeholder images while loading, on failure or for an empty URI.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).
                bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading).showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .build();

        etSearch = (EditText) findViewById(R.id.et_search);
        ivDelete = (ImageView) findViewById(R.id.iv_delete);
        btnSearch = (Button) findViewById(R.id.btn_search);
        btnHandleFAQ = (Button) findViewById(R.id.btn_handle_faq);
        // The popup menu view is inflated once here and reused each time showPopWindow displays
        // it.
        popView = LayoutInflater.from(this).inflate(R.layout.pop_menu, null);
        OnPopViewClickListener onPopViewClickListener = new OnPopViewClickListener();
        popView.findViewById(R.id.ll_edit).setOnClickListener(onPopViewClickListener);
        popView.findViewById(R.id.ll_add).setOnClickListener(onPopViewClickListener);
        popView.findViewById(R.id.ll_share).setOnClickListener(onPopViewClickListener);
        popView.findViewById(R.id.ll_delete).setOnClickListener(onPopViewClickListener);
        // The bottom action button shares the popup listener, because what it does depends on
        // handleStatus (share or delete the selection).
        btnHandleFAQ.setOnClickListener(onPopViewClickListener);

        ivDelete.setOnClickListener(this);
        btnSearch.setOnClickListener(this);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_faq_items);
        // Starts with only pull-down enabled. The response handler switches to BOTH once a refresh
        // returns a full page of 15 entries.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                if(type == 1){
                    if(faqDatas.size() > 0){
                        FAQData answer = faqDatas.get(0);
                        initData(1,answer.getRelId() + 1, 15);
                    }else{
                        initData(1,0,15);
                    }

                }else{
                    if (faqDatas.size() > 0) {
                        FAQData answer = faqDatas.get(0);
                        initData(1, answer.getFaqId() + 1, 15);
                    } else {
                        initData(1, 0, 15);
                    }
                }

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                if(type == 1){
                    if(faqDatas.size() > 0){
                        FAQData answer = faqDatas.get(faqDatas.size()-1);
                        if(answer.getRelId() != 0){
                            initData(2,answer.getRelId() -1,15);
                        }else{
                            pullToRefreshListView.onRefreshComplete();
                        }
                    }else{
                        // An empty list has no anchor id, so a load-more becomes a first-page
                        // refresh.
                        initData(1,0,15);
                    }
                }else{
                    if (faqDatas.size() > 0) {
                        FAQData answer = faqDatas.get(faqDatas.size() - 1);
                        if (answer.getFaqId() != 0) {
                            initData(2, answer.getFaqId() - 1, 15);
                        } else {
                            pullToRefreshListView.onRefreshComplete();
                        }
                    } else {
                        initData(1, 0, 15);
                    }
                }


            }
        });


        // The adapter keeps its own item list. It is filled only through updateUI and emptied
        // through refreshData.
        adapter = new FaqAdapter(this);
        pullToRefreshListView.setAdapter(adapter);
        pullToRefreshListView.getRefreshableView().setOnItemClickListener(this);
        pullToRefreshListView.getRefreshableView().setOnItemLongClickListener(this);
    }

    //请求时执行的方法
    private void initData(int action, int start, int length) {
        // Reachability is cached as a string, and only the value "false" (in any case) counts as
        // offline.
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase("false")) {
            toastNetworkDisconnect();
            pullToRefreshListView.onRefreshComplete();
        } else if (UserManager.getInstance().isUserInfoEmpty()) {
            TeacherApplication.getApplication().gotoLogin();
            pullToRefreshListView.onRefreshComplete();
        } else {
            // Only the first load blocks with the progress bar; later loads rely on the
            // pull-to-refresh spinner.
            if (firstRefresh) {
                showProgressBar();
            }
            // This must be set before the request goes out, because each response handler copies
            // it when it is created.
            actionStatus = action;
            if(type == 1){
                NetworkClassesHttpClient client = new NetworkClassesHttpClient();
                client.getNetworkClassFaqList(classId,action,start,length,new getFAQListResponseHandler());
            }else{
                AidsHttpClient client = new AidsHttpClient();
                String value = etSearch.getText().toString().trim();
                // A new keyword is adopted only while a search is active, and the old results and
                // selection are then dropped. Trace: key "" and isSearching false, type "abc" and
                // pull down: the plain list is still fetched. After the Search button sets
                // isSearching, "abc" becomes the key and the keyword endpoint is used.
                if (!value.equals(key) && isSearching) {
                    faqDatas.clear();
                    faqSelects.clear();
                    key = value;
                }
                // An empty key ends search mode. So clearing the box and pressing Search (value ""
                // differs from "abc") empties the list and reloads the full list.
                if (key.length() == 0) {
                    isSearching = false;
                    client.getFAQList(action, start, length, new getFAQListResponseHandler());
                } else {
                    isSearching = true;
                    client.getFaqByKeywords(key, action, start, length, new getFAQListResponseHandler());
                }
            }

        }
    }

    /**
     * Appends, so the adapter must be emptied first or rows would appear twice. The response
     * handler calls refreshData just before this.
     */
    private void updateUI() {
        adapter.addItems(faqDatas);
    }

    /**
     * 事件点击
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Search button and clear icon come from the layout; rl_right is the title bar's right
        // button.
        switch (v.getId()) {
            case R.id.iv_delete:
                etSearch.setText("");
                break;
            case R.id.btn_search:
                searchByKey();
                break;
            // For the aids list the right button opens the popup menu. For a class list it only
            // re-applies the mode's button visibility.
            case R.id.rl_right:

                if(type == 1){
                    updateListUI();
                }else{
                    if (type == 0) {
                        showPopWindow();
                    }

                }
                break;
            default:
                break;
        }
    }

    /**
     * The new FAQ is not added here; onStart fetches entries newer than the top one when this
     * screen returns.
     */
    private void addFAQ() {
        Intent intent = new Intent();
        intent.setClass(FAQActivity.this, FAQCreateActivity.class);
        startActivity(intent);
    }

    /**
     * Joins the selected ids with commas, e.g. faqIds 7, 3 and 5 give "7,3,5". It needs at least
     * one selection, which the bottom button checks. The mode is reset at once, without waiting
     * for the chosen classes.
     */
    private void chooseClasses() {
        StringBuilder stringBuilder = new StringBuilder();
        final int length = faqSelects.size();
        for (int i = 0; i < length - 1; i++) {
            stringBuilder.append(faqSelects.get(i).getFaqId());
            stringBuilder.append(',');
        }
        stringBuilder.append(faqSelects.get(length - 1).getFaqId());
        Intent intent = new Intent();
        intent.setClass(FAQActivity.this, ChooseClassesActivity.class);
        intent.putExtra("faqIds", stringBuilder.toString());
        startActivityForResult(intent, CHOOSE_CLASSES);
        handleStatus = 0;
        faqSelects.clear();
        updateListUI();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    /**
     * Only a RESULT_OK from the class chooser reports success. A cancelled chooser leaves the
     * already-reset mode as it is.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK && requestCode == CHOOSE_CLASSES) {
            showMessage(R.string.share_to_class_success);
            handleStatus = 0;
            faqSelects.clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * isSearching is set before initData, so that method adopts the box's current text as the key.
     * An empty box turns search off again there.
     */
    private void searchByKey() {
        isSearching = true;
        faqSelects.clear();
        faqDatas.clear();
        initData(1, 0, 15);
    }

    /**
     * Uses whatever is in faqSelects: the marked entries from DELETE mode or the single entry from
     * the long-press dialog.
     */
    private void deleteFAQ() {
        switch (type) {
            case 0:
                deleteFromAids();
                break;
            case 1:
                deleteFromClass();
                break;
            default:
                break;
        }
    }

    /**
     * Removes the selected FAQs from this class. It sends classId and the comma-joined ids built
     * the same way as in chooseClasses, so faqSelects must not be empty.
     */
    private void deleteFromClass() {
        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase("false")) {
            toastNetworkDisconnect();
        } else if (UserManager.getInstance().isUserInfoEmpty()) {
            TeacherApplication.getApplication().gotoLogin();
        } else {

            showProgressBar();
            NetworkClassesHttpClient client = new NetworkClassesHttpClient();
            StringBuilder stringBuilder = new StringBuilder();
            final int length = faqSelects.size();
            for (int i = 0; i < length - 1; i++) {
                stringBuilder.append(faqSelects.get(i).getFaqId());
                stringBuilder.append(',');
            }
            stringBuilder.append(faqSelects.get(length - 1).getFaqId());
            client.deleteFaqInNetworkClass(classId, stringBuilder.toString(), new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    if (statusCode == 200) {
                        Gson gson = new Gson();
                        // An empty body or a non-200 status is reported as a network problem.
                        if (response != null) {
                            int re = response.optInt("resultCode");
                            // resultCode 0 means success. The entries are then dropped from both
                            // the adapter's list and faqDatas, so later paging anchors stay
                            // consistent, and the screen returns to NONE mode.
                            if (re == 0) {
                                dismissProgressBar();
                                handleStatus = 0;
                                adapter.removeItems(faqSelects);
                                faqDatas.removeAll(faqSelects);
                                faqSelects.clear();
                                updateListUI();
                            } else {
                                // Any other resultCode shows the server's resultMsg, and the
                                // selection and mode are kept.
                                dismissProgressBar();
                                showMessage(response.optString("resultMsg"));
                            }
                        } else {
                            toastNetworkDisconnect();
                            dismissProgressBar();
                        }
                    } else {
                        toastNetworkDisconnect();
                        dismissProgressBar();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    dismissProgressBar();
                    // All three failure variants hide the progress bar. Only status 0 also shows
                    // the disconnect toast.
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    dismissProgressBar();
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    dismissProgressBar();
                    if (statusCode == 0) {
                        toastNetworkDisconnect();
                    }
                }
            });
        }
    }

    /**
     * Deletes the selected FAQs from the aids list itself. It follows the same flow as
     * deleteFromClass, but without classId and through AidsHttpClient.
     */
    private void deleteFromAids() {

        if (TeacherCacheManager.getInstance().getNetworkReachability().equalsIgnoreCase("false")) {
            toastNetworkDisconnect();
        } else if (UserManager.getInstance().isUserInfoEmpty()) {
            TeacherApplication.getApplication().gotoLogin();
        } else {
            showProgressBar();
            AidsHttpClient client = new AidsHttpClient();
            StringBuilder stringBuilder = new StringBuilder();
            final int length = faqSelects.size();
            for (int i = 0; i < length - 1; i++) {
                stringBuilder.append(faqSelects.get(i).getFaqId());
                stringBuilder.append(',');
            }
            stringBuilder.append(faqSelects.get(length - 1).getFaqId());
            // On resultCode 0 the rows leave both lists and the mode resets. Otherwise the server
            // message is shown and the selection stays.
            client.deleteFaq(stringBuilder.toString(), new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            super.onSuccess(statusCode, headers, response);
                            if (statusCode == 200) {
                                Gson gson = new Gson();
                                if (response != null) {
                                    int re = response.optInt("resultCode");
                                    if (re == 0) {
                                        dismissProgressBar();
                                        handleStatus = 0;
                                        adapter.removeItems(faqSelects);
                                        faqDatas.removeAll(faqSelects);
                                        faqSelects.clear();
                                        updateListUI();
                                    } else {
                                        dismissProgressBar();
                                        showMessage(response.optString("resultMsg"));
                                    }
                                } else {
                                    toastNetworkDisconnect();
                                    dismissProgressBar();
                                }
                            } else {
                                toastNetworkDisconnect();
                                dismissProgressBar();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            dismissProgressBar();
                            // Only status 0 shows the disconnect toast; the other failures just
                            // hide the progress bar.
                            if (statusCode == 0) {
                                toastNetworkDisconnect();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                            super.onFailure(statusCode, headers, responseString, throwable);
                            dismissProgressBar();
                            if (statusCode == 0) {
                                toastNetworkDisconnect();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                            super.onFailure(statusCode, headers, throwable, errorResponse);
                            dismissProgressBar();
                            if (statusCode == 0) {
                                toastNetworkDisconnect();
                            }
                        }
                    }

            );
        }

    }

    /**
     * The popup is created on first use and reused afterwards. It is focusable, wraps its content,
     * has a transparent background and drops down below the right title button.
     */
    private void showPopWindow() {
        if (popupwinow == null) {
            popupwinow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupwinow.setBackgroundDrawable(new ColorDrawable(0));
        }
        popupwinow.showAsDropDown(findViewById(R.id.rl_right), 0, 0);
    }

    /**
     * Safe to call when the popup was never created or is already hidden.
     */
    private void dismissPopWindow() {
        if (popupwinow != null) {
            if (popupwinow.isShowing()) {
                popupwinow.dismiss();
            }
        }
    }

    /**
     * ListView item点击监听事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In a selection mode a tap toggles the row. The check icon is updated directly on the
        // tapped view, and faqSelects gains or loses the entry. Rebinds in getView later restore
        // the same state from faqSelects.
        if (handleStatus == SHARE) {
            if (!faqSelects.contains(parent.getAdapter().getItem(position))) {// One click to select.
                ImageView ivCheck = (ImageView) view.findViewById(R.id.iv_check);
                ivCheck.setSelected(true);
                faqSelects.add((FAQData) parent.getAdapter().getItem(position));
            } else {// One more click to unselect
                ImageView ivCheck = (ImageView) view.findViewById(R.id.iv_check);
                ivCheck.setSelected(false);
                faqSelects.remove((FAQData) parent.getAdapter().getItem(position));
            }
        } else if (handleStatus == DELETE) {
            if (!faqSelects.contains(parent.getAdapter().getItem(position))) {// One click to select.
                ImageView ivCheck = (ImageView) view.findViewById(R.id.iv_check);
                ivCheck.setSelected(true);
                faqSelects.add((FAQData) parent.getAdapter().getItem(position));
            } else {// One more click to unselect
                ImageView ivCheck = (ImageView) view.findViewById(R.id.iv_check);
                ivCheck.setSelected(false);
                faqSelects.remove((FAQData) parent.getAdapter().getItem(position));
            }
        } else {
            // Outside the selection modes a tap opens the detail screen for that entry's faqId.
            FAQData fad = (FAQData) parent.getAdapter().getItem(position);
            Intent intent = new Intent(this, FAQDetailActivity.class);
            intent.putExtra("faqId",fad.getFaqId());
            startActivity(intent);
        }
    }

    /**
     * ListView item长点击时间监听事件
     *
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long-press deletion works only in NONE mode, using the aids or class wording with the
        // title substituted for the format placeholder. In a selection mode it returns false, so
        // the event is not consumed.
        boolean consumed = true;
        FAQData faqData = (FAQData) parent.getAdapter().getItem(position);
        if (handleStatus == NONE) {
            String data = "";
            if (type == 0) {
                data = getResources().getString(R.string.do_you_want_to_delete_the_faq_from_aids);
            }else{
                data = getResources().getString(R.string.do_you_want_to_delete_the_faq_from_class);
            }
            String content = String.format(data, faqData.getTitle());
            showDeleteDialog(faqData, content);
        } else {
            consumed = false;
        }
        return consumed;
    }

    /**
     * Cancel or a tap outside just dismisses. Confirm replaces faqSelects with this one entry, so
     * deleteFAQ sends only its id, whatever was selected before.
     */
    private void showDeleteDialog(final FAQData faqData, String tip) {
        Bundle data = new Bundle();
        data.putString("message", tip);

        ConfirmDialogFragment dialog = (ConfirmDialogFragment) ConfirmDialogFragment.
                instantiate(this, ConfirmDialogFragment.class.getName(), data);
        dialog.setOpClickListener(new ConfirmDialogFragment.OpClickListener() {
            @Override
            public void onEmptyAreaClicked(DialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }

            @Override
            public void onLeftClicked(DialogFragment dialogFragment) {
                dialogFragment.dismiss();
            }

            @Override
            public void onRightClicked(DialogFragment dialogFragment) {
                dialogFragment.dismiss();
                faqSelects.clear();
                faqSelects.add(faqData);
                deleteFAQ();
            }
        });
        dialog.show(this);
    }

    @Override
    public void onBackPressed() {
        // In a selection mode, Back leaves the mode and clears the selection instead of closing
        // the screen. notifyDataSetChanged makes the rows drop their check marks.
        switch (handleStatus) {
            case SHARE:
                (findViewById(R.id.rl_right)).setVisibility(View.VISIBLE);
                btnHandleFAQ.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                handleStatus = NONE;
                faqSelects.clear();
                break;
            case DELETE:
                (findViewById(R.id.rl_right)).setVisibility(View.VISIBLE);
                btnHandleFAQ.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                handleStatus = NONE;
                faqSelects.clear();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Selection modes hide the right title button (INVISIBLE keeps its space) and show the bottom
     * action button with the mode's label. Every branch rebinds the rows so getView shows or hides
     * the check icons.
     */
    private void updateListUI() {
        if (handleStatus == SHARE) {
            (findViewById(R.id.rl_right)).setVisibility(View.INVISIBLE);
            btnHandleFAQ.setVisibility(View.VISIBLE);
            btnHandleFAQ.setText(R.string.share_to_class);
            adapter.notifyDataSetChanged();
        } else if (handleStatus == DELETE) {
            (findViewById(R.id.rl_right)).setVisibility(View.INVISIBLE);
            btnHandleFAQ.setVisibility(View.VISIBLE);
            btnHandleFAQ.setText(R.string.delete);
            adapter.notifyDataSetChanged();
        } else {
            (findViewById(R.id.rl_right)).setVisibility(View.VISIBLE);
            btnHandleFAQ.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 弹出菜单点击事件
     */
    private class OnPopViewClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Handles both the popup menu entries and the bottom action button. Choosing Share or
            // Delete only switches the mode; the bottom button later acts on what was picked.
            switch (v.getId()) {
                case R.id.btn_handle_faq:
                    switch (handleStatus) {
                        case SHARE:
                            // An empty selection only shows a prompt, which keeps chooseClasses
                            // and the delete methods from running with no ids.
                            if (faqSelects.isEmpty()) {
                                showMessage(R.string.please_select_faq_share);
                            } else {
                                chooseClasses();
                            }
                            break;
                        case DELETE:
                            if (faqSelects.isEmpty()) {
                                showMessage(R.string.please_select_faq_delete);
                            } else {
                                deleteFAQ();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.ll_edit:
                    // Edit only shows a notice and leaves the popup open.
                    showMessage(R.string.coming_soon);
                    break;
                case R.id.ll_add:
                    addFAQ();
                    dismissPopWindow();
                    break;
                case R.id.ll_share:
                    handleStatus = SHARE;
                    //显示多选
                    updateListUI();
                    dismissPopWindow();
                    break;
                case R.id.ll_delete:
                    handleStatus = DELETE;
                    //显示多选
                    updateListUI();
                    dismissPopWindow();
                    break;
                default:
                    dismissPopWindow();
                    break;
            }
        }
    }

    /**
     * Keeps a separate copy of the rows. Reloads must pair refreshData with addItems: refreshData
     * clears without notifying, and addItems appends and notifies.
     */
    class FaqAdapter extends BaseAdapter {

        private ArrayList<FAQData> faqItems = new ArrayList<>();
        private LayoutInflater mInflater;

        public FaqAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        public void addItem(FAQData item) {
            faqItems.add(item);
            notifyDataSetChanged();
        }

        public void addItems(List<FAQData> items) {
            faqItems.addAll(items);
            notifyDataSetChanged();
        }

        /**
         * Clears without notifyDataSetChanged. The following addItems call triggers the redraw.
         */
        public void refreshData() {
            faqItems.clear();
        }

        @Override
        public int getCount() {
            return faqItems.size();
        }

        @Override
        public FAQData getItem(int position) {
            return faqItems.get(position);
        }

        /**
         * Matches entries with FAQData.equals, the same test faqDatas.removeAll uses, so both
         * lists drop the same rows.
         */
        public void removeItems(List<FAQData> faqDeletes) {
            faqItems.removeAll(faqDeletes);
            notifyDataSetChanged();
        }

        /*
             * (non-Javadoc)
             * @see android.widget.Adapter#getItemId(int)
             */
        @Override
        public long getItemId(int position) {
            // The row position serves as the id. Clicks resolve entries through getItem instead.
            return position;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New row views get a ViewHolder stored as their tag. Recycled views reuse it, so
            // every field below must be set on each bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.widget_faq_item, null);
                holder = new ViewHolder();
                holder.civQuestion = (CircleImageView) convertView.findViewById(R.id.civ_question);//问题图片
                holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);//标题
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);//时间
                holder.ivCheck = (ImageView) convertView.findViewById(R.id.iv_check);
                holder.ivCheck.setSelected(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tvTitle.setText(faqItems.get(position).getTitle());
            // Shows only the date part of the entry's insert timestamp.
            holder.tvTime.setText(Common.long2DateString("yyyy/MM/dd", faqItems.get(position).getInsrtTmstmp()));

            ImageLoader.getInstance().displayImage(faqItems.get(position).getQstnPctr(), holder.civQuestion, options);
            // The check icon is shown only in SHARE or DELETE mode, so updateListUI's
            // notifyDataSetChanged is enough to toggle it on every row.
            if (handleStatus == SHARE || handleStatus == DELETE) {
                holder.ivCheck.setVisibility(View.VISIBLE);
                // Every bind in a selection mode sets the check mark from faqSelects.
                holder.ivCheck.setSelected(faqSelects.contains(faqItems.get(position)));
            } else {
                holder.ivCheck.setVisibility(View.GONE);
            }

            return convertView;

        }

    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById calls.
     */
    class ViewHolder {
        public CircleImageView civQuestion;
        public TextView tvTitle;
        public TextView tvTime;
        public ImageView ivCheck;
    }

    /**
     * Handles one list page for either list type. It merges the page into faqDatas, re-sorts,
     * reloads the adapter and always stops both the spinner and the progress bar.
     */
    class getFAQListResponseHandler extends JsonHttpResponseHandler {
        // The action of the request this handler was created for.
        private final int action = actionStatus;

        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            super.onSuccess(statusCode, headers, response);
            // Cleared on the first response, so the progress bar is not shown again. This also
            // makes the refreshData check below true on every reload.
            if (firstRefresh) {
                firstRefresh = !firstRefresh;
            }
            Log.e(TAG, String.valueOf(response));
            if (statusCode == 200) {
                Gson gson = new Gson();
                if (response != null) {
                    int re = response.optInt("resultCode");
                    if (re == 0) {
                        JSONObject result = response.optJSONObject("result");
                        if (result != null) {
                            JSONArray faqList;
                            // The array name depends on isSearching at the time the response
                            // arrives: keyword results come under faqSrchList and plain lists
                            // under faqList.
                            if (isSearching) {
                                faqList = result.optJSONArray("faqSrchList");
                            } else {
                                faqList = result.optJSONArray("faqList");
                            }
                            if (faqList != null) {
                                List<FAQData> antitoneData = gson.fromJson(faqList.toString(), new TypeToken<List<FAQData>>() {
                                }.getType());
                                if (antitoneData.size() != 0) {
                                    // A refresh returning a full page of 15 replaces the whole
                                    // list and enables pull-up. A shorter page is merged with the
                                    // existing entries through a HashSet keyed on FAQData's equals
                                    // and hashCode, which loses order. Example: list ids 40..26
                                    // plus new 41 and 42 gives 17 entries. An action 2 page is
                                    // appended as is.
                                    if (action == 1) {
                                        if (antitoneData.size() >= 15) {
                                            pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                                            faqDatas.clear();
                                            faqDatas.addAll(antitoneData);
                                        } else {
                                            antitoneData.addAll(faqDatas);
                                            HashSet<FAQData> hs = new HashSet<FAQData>(antitoneData);
                                            faqDatas.clear();
                                            faqDatas.addAll(hs);
                                        }
                                    } else {
                                        faqDatas.addAll(antitoneData);
                                    }
                                    if(type == 1){
                                        // Sorting by descending id keeps index 0 as the largest
                                        // id, which refresh requests use as their anchor, and the
                                        // last index as the smallest, which load-more uses.
                                        // Example after the merge above: 42, 41, 40 ... 26.
                                        Collections.sort(faqDatas,new Comparator<FAQData>() {
                                            @Override
                                            public int compare(FAQData lhs, FAQData rhs) {
                                                return rhs.getRelId() - lhs.getRelId();
                                            }
                                        });
                                    }else{
                                        Collections.sort(faqDatas,new Comparator<FAQData>() {
                                            @Override
                                            public int compare(FAQData lhs, FAQData rhs) {
                                                return rhs.getFaqId() - lhs.getFaqId();
                                            }
                                        });
                                    }
                                    // The adapter is emptied and then refilled from the full
                                    // sorted faqDatas, never just with the new page.
                                    if (!firstRefresh) {
                                        adapter.refreshData();
                                    }
                                    updateUI();
                                } else {
                                    // An empty page on load-more shows a "no more data" notice. An
                                    // empty refresh leaves the list unchanged.
                                    if (action == 2) {
                                        showMessage(R.string.no_more_data);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached on every success path, including a non-200 status, a nonzero resultCode or a
            // missing array, none of which show any other message.
            pullToRefreshListView.onRefreshComplete();
            dismissProgressBar();
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // Each failure variant also counts as the first response, so a failed first load does
            // not keep the progress bar on later requests.
            if (firstRefresh) {
                firstRefresh = !firstRefresh;
            }
            pullToRefreshListView.onRefreshComplete();
            dismissProgressBar();
            // Only status 0 shows the disconnect toast; other failed statuses end silently after
            // the spinner stops.
            if (statusCode == 0) {
                toastNetworkDisconnect();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
            super.onFailure(statusCode, headers, responseString, throwable);
            if (firstRefresh) {
                firstRefresh = !firstRefresh;
            }
            pullToRefreshListView.onRefreshComplete();
            dismissProgressBar();
            if (statusCode == 0) {
                toastNetworkDisconnect();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
            super.onFailure(statusCode, headers, throwable, errorResponse);
            // Same handling as the other failure variants, for an error body that parses as a JSON
            // object.
            if (firstRefresh) {
                firstRefresh = !firstRefresh;
            }
            pullToRefreshListView.onRefreshComplete();
            dismissProgressBar();
            if (statusCode == 0) {
                toastNetworkDisconnect();
            }
        }
    }
}
