/*
 * Shows the teacher's own FAQ entries in a pull-to-refresh list loaded from a remote service, with
 * a keyword search, and lets the user open, share or delete them. The list is reloaded on every
 * resume, on pull-down and on a search with a changed keyword, and each response replaces the
 * adapter's rows. A popup menu and a bottom action button switch the integer mode between normal
 * (0), share (3) and delete (4). The row click handlers, the adapter's check marks, the share
 * hand-off and deleteFaq all use the same selectedItems list. Sharing passes comma-joined ids to a
 * class chooser started for a result; deleting calls FaqApi and then removes the rows locally.
 */
package com.talrorel.teacher.home.aids.faq;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.api.tchr.interfaces.ITypicalFaqOwnList;
import com.talrorel.api.tchr.request.TypicalFaqOwnListRequest;
import com.talrorel.api.tchr.response.TypicalFaqOwnListItem;
import com.talrorel.api.tchr.response.TypicalFaqOwnListResponse;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.api.FaqApi;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.ConfirmDialogFragment;
import com.talrorel.teacher.common.basewidget.PromptDialogFragment;
import com.talrorel.teacher.common.bean.FAQData;
import com.talrorel.teacher.home.aids.ChooseClassesActivity;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tendcloud.tenddata.TCAgent;

import android.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * faq列表页
 */
public class FAQActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private EditText keywordInput;

    private PullToRefreshListView listView;

    private ImageView clearButton;

    private Button searchButton;

    private List<FAQData> faqList = new ArrayList<>();

    private int type;

    private int classId;

    /**
     * 0 is normal browsing, where a tap opens the detail screen and a long press offers to delete.
     * 3 is multi-select for sharing, capped at four rows. 4 is multi-select for deletion. After
     * every change, call updateActionMode or apply the same view changes, so the title button,
     * action button and check marks match.
     */
    int mode;

    FaqAdapter adapter;

    /**
     * Rows picked in share or delete mode, matched against adapter rows with contains, remove and
     * removeAll. Cleared on every reload, after a share hand-off and after a successful delete.
     */
    List<FAQData> selectedItems = new ArrayList<>();

    private View menuView;

    /**
     * Created lazily on the first tap of the title-bar button and reused after that.
     */
    private PopupWindow menuPopup;

    private DisplayImageOptions imageOptions;

    private Button handleButton;

    /**
     * Keyword of the last list request that got a response. The search button skips a request when
     * the trimmed input equals it. Set only in the success callback.
     */
    private String lastKeyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        type = getIntent().getIntExtra("type", 0);
        classId = getIntent().getIntExtra("classId", -1);

        setTitle(R.string.faq);
        initTitleBar();
        // Starts in normal mode. The title bar's right-hand "edit" button opens the operations
        // popup rather than a single edit action.
        mode = 0;
        View rightView = findViewById(R.id.rl_right);
        rightView.setVisibility(View.VISIBLE);
        rightView.setOnClickListener(this);
        TextView rightTv = (TextView) findViewById(R.id.tv_right);
        rightTv.setText(R.string.edit);
        // Row thumbnails are cached in memory and on disk and decoded as RGB_565, two bytes per
        // pixel instead of four. They have placeholders for loading, an empty URI and a failure,
        // and rounded corners sized by the round_corner dimension.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.round_corner)))
                .build();
        keywordInput = (EditText) findViewById(R.id.et_keyword);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        searchButton = (Button) findViewById(R.id.btn_search);
        handleButton = (Button) findViewById(R.id.btn_handle_faq);
        // The popup content is inflated once, with no parent. Its four entries and the bottom
        // action button share one MenuClickListener, which branches on view id.
        menuView = LayoutInflater.from(this).inflate(R.layout.pop_menu_faq, null);
        MenuClickListener menuClickListener = new MenuClickListener();
        menuView.findViewById(R.id.ll_edit).setOnClickListener(menuClickListener);
        menuView.findViewById(R.id.ll_add).setOnClickListener(menuClickListener);
        menuView.findViewById(R.id.ll_share).setOnClickListener(menuClickListener);
        menuView.findViewById(R.id.ll_delete).setOnClickListener(menuClickListener);
        handleButton.setOnClickListener(menuClickListener);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        listView = (PullToRefreshListView) findViewById(R.id.lv_faq_items);
        // Only pull-down is enabled, so onPullUpToRefresh is never reached and the whole list
        // comes from one request.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFaqList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        adapter = new FaqAdapter(this);
        listView.setAdapter(adapter);
        // The listeners go on the inner ListView. The handlers read rows through
        // parent.getAdapter().getItem(position) rather than through this adapter directly.
        listView.getRefreshableView().setOnItemClickListener(this);
        listView.getRefreshableView().setOnItemLongClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Fetches the list asynchronously and replaces the adapter contents in the callback. It clears
     * the selection first, so in share or delete mode every check mark turns off when the list is
     * redrawn, while mode itself stays the same. The trimmed keyword is captured as final, so the
     * callback records what was actually searched even if the input changes before the response
     * arrives.
     */
    final void loadFaqList() {
        faqList.clear();
        selectedItems.clear();
        final String keyword = keywordInput.getText().toString().trim();
        // The service proxy and its callback are built fresh on each call. With async(true), run()
        // returns at once and onResponse or onError arrives later.
        ITypicalFaqOwnList iTypicalFaqOwnList = (ITypicalFaqOwnList) new TalrorelServiceBuilder(ITypicalFaqOwnList.class)
                .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                .async(true)
                .baseUrl("https://api2.edu-service.example/api_tchr")
                .registerCallback(new ResponseCallback("run", this) {

                    @Override
                    public void onResponse(Object response, int id) {
                        TypicalFaqOwnListResponse res = (TypicalFaqOwnListResponse) response;
                        // Both callbacks stop the refresh indicator, so it ends whether the
                        // request succeeds or fails.
                        listView.onRefreshComplete();
                        // Only a successful response updates lastKeyword, so after a failed
                        // search, pressing search again with the same text retries.
                        lastKeyword = keyword;
                        // Rows are cleared and re-added without a notification per item, and one
                        // notifyDataSetChanged at the end redraws the list once. A null item list
                        // leaves the adapter empty and shows the no-content image.
                        adapter.clearData();
                        List<TypicalFaqOwnListItem> faqList = res.getItems();
                        if (faqList != null) {
                            for (TypicalFaqOwnListItem item : faqList) {
                                FAQData data = new FAQData();
                                data.setFaqId(item.getFaqId());
                                // The creation time is stored as epoch milliseconds, which getView
                                // formats as yyyy-MM-dd.
                                data.setInsrtTmstmp(item.getCreateTm().getTime());
                                data.setQstnPctr(item.getQstnPctr());
                                data.setQstnCmmnt(item.getQstnCmmnt());
                                adapter.addData(data);
                            }
                        }
                        if (adapter.getCount() > 0) {
                            // INVISIBLE rather than GONE, so the empty-content image keeps its
                            // layout space.
                            findViewById(R.id.iv_no_content).setVisibility(View.INVISIBLE);
                        } else {
                            findViewById(R.id.iv_no_content).setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        listView.onRefreshComplete();
                        super.onError(call, e, id);
                    }
                }).build();
        TypicalFaqOwnListRequest param = new TypicalFaqOwnListRequest();
        param.setSession(UserSessionManager.getInstance().getSession());
        param.setAction(0);
        // A length of 9999 asks for the list in a single page, which matches the disabled pull-up.
        param.setLength(9999);
        param.setKeyword(keywordInput.getText().toString().trim());
        iTypicalFaqOwnList.run(param);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                keywordInput.setText("");
                break;
            case R.id.btn_search:
                //防止重复搜索相同关键字
                if (!keywordInput.getText().toString().trim().equals(lastKeyword)) {
                    loadFaqList();
                }
                break;
            case R.id.rl_right:
                if (menuPopup == null) {
                    // Created once and reused. With the focusable flag and a non-null background,
                    // a touch outside the popup closes it; the background is fully transparent.
                    menuPopup = new PopupWindow(menuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    menuPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
                // Anchored directly under the title-bar button, with no offset.
                menuPopup.showAsDropDown(findViewById(R.id.rl_right), 0, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("FAQActivity", "onStop");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("FAQActivity", "onPause");
        // Ends the analytics page session opened in onResume under the same page name. The two
        // calls must stay paired.
        TCAgent.onPageEnd(this, getString(R.string.aids_simple_page));
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("FAQActivity", "onResume");
        TCAgent.onPageStart(this, getString(R.string.aids_simple_page));
        // Reloading on every resume refreshes the list after returning from the create, detail or
        // class-chooser screens. It also performs the first load after onCreate.
        loadFaqList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the share hand-off started from MenuClickListener. The share branch
        // already reset mode and selection when it launched the chooser; this repeats the reset
        // and redraws the list. Other results are ignored.
        if (resultCode==Activity.RESULT_OK&&requestCode==100){
            showMessage(R.string.share_to_class_success);
            //重置模式
            mode=0;
            selectedItems.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //分享状态
        if (mode == 3) {
            if (selectedItems.size() < 4) {
                if (!selectedItems.contains(parent.getAdapter().getItem(position))) {
                    ((ImageView) view.findViewById(R.id.iv_check)).setSelected(true);
                    selectedItems.add(((FAQData) parent.getAdapter().getItem(position)));
                } else {
                    ((ImageView) view.findViewById(R.id.iv_check)).setSelected(false);
                    selectedItems.remove(((FAQData) parent.getAdapter().getItem(position)));
                }
            } else {
                if (!selectedItems.contains(parent.getAdapter().getItem(position))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getString(R.string.warm_tip));
                    // The 4 in the message must match the size check above.
                    bundle.putString("message", String.format(getString(R.string.you_just_can_share_some_items), 4));
                    PromptDialogFragment promptDf = (PromptDialogFragment) PromptDialogFragment.instantiate(this,
                            PromptDialogFragment.class.getName(), bundle);
                    promptDf.setOpClickListener(new PromptDialogFragment.OpClickListener() {

                        @Override
                        public void onPromptClicked(DialogFragment promptDialogFragment) {
                            promptDialogFragment.dismiss();
                        }

                        @Override
                        public void onEmptyAreaClicked(DialogFragment promptDialogFragment) {

                        }
                    });
                    promptDf.setOnDismissListener(new PromptDialogFragment.DismissListener() {

                    });
                    promptDf.show(this);
                } else {
                    ((ImageView) view.findViewById(R.id.iv_check)).setSelected(false);
                    selectedItems.remove(((FAQData) parent.getAdapter().getItem(position)));
                }
            }
        } else if (mode == 4) {
            if (!selectedItems.contains(parent.getAdapter().getItem(position))) {
                ((ImageView) view.findViewById(R.id.iv_check)).setSelected(true);
                selectedItems.add(((FAQData) parent.getAdapter().getItem(position)));
            } else {
                ((ImageView) view.findViewById(R.id.iv_check)).setSelected(false);
                selectedItems.remove(((FAQData) parent.getAdapter().getItem(position)));
            }
        } else {
            // Normal mode opens the detail screen, passing the FAQ id as "id".
            FAQData item = (FAQData) parent.getAdapter().getItem(position);
            Intent intent = new Intent(this, FAQDetailActivity.class);
            intent.putExtra("id", item.getFaqId());
            startActivity(intent);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // Long press acts only in normal mode. It asks for confirmation, showing the question
        // text, then reuses deleteFaq by making the pressed row the only selection. Returning true
        // consumes the long press; in share or delete mode it returns false and does nothing.
        final FAQData item = (((FAQData) parent.getAdapter().getItem(position)));
        if (mode == 0) {
            String message = String.format(getResources().getString(R.string.do_you_want_to_delete_the_faq_from_aids), item.getQstnCmmnt());
            Bundle bundle = new Bundle();
            bundle.putString("message", message);
            ConfirmDialogFragment confirmdf = (ConfirmDialogFragment) ConfirmDialogFragment.instantiate(this, ConfirmDialogFragment.class.getName(), bundle);
            confirmdf.setOpClickListener(new ConfirmDialogFragment.ConfirmDialogListener() {

                @Override
                public void onRightClicked(DialogFragment confirmDialogFragment) {
                    confirmDialogFragment.dismiss();
                    selectedItems.clear();
                    // deleteFaq reads selectedItems, so the selection must hold exactly this row
                    // before the call.
                    selectedItems.add(item);
                    deleteFaq();
                }

                @Override
                public void onLeftClicked(DialogFragment confirmDialogFragment) {
                    confirmDialogFragment.dismiss();
                }

                @Override
                public void onEmptyAreaClicked(DialogFragment confirmDialogFragment) {
                    confirmDialogFragment.dismiss();
                }
            });
            confirmdf.show(this);
            return true;
        }
        return false;
    }

    /**
     * 按返回按钮时的处理
     */
    @Override
    public void onBackPressed() {
        // Share and delete modes are left here instead of closing the screen. This applies the
        // same view changes as the normal branch of updateActionMode and also drops the selection.
        switch (mode) {
            case 3:
            case 4:
                findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
                handleButton.setVisibility(View.GONE);
                selectedItems.clear();
                adapter.notifyDataSetChanged();
                mode = 0;
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Keeps its own row list. addData and clearData do not notify, so callers can batch changes
     * and call notifyDataSetChanged once; addItem, addItems and removeItems notify on every call.
     */
    final class FaqAdapter extends BaseAdapter {
        private ArrayList<FAQData> faqItems = new ArrayList<FAQData>();
        private LayoutInflater inflater;

        public FaqAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public final void addData(FAQData data) {
            faqItems.add(data);
        }

        public final void clearData() {
            faqItems.clear();
        }

        public void addItem(FAQData faq) {
            faqItems.add(faq);
            this.notifyDataSetChanged();
        }

        public void addItems(List<FAQData> list) {
            faqItems.addAll(list);
            this.notifyDataSetChanged();
        }

        public void removeItems(List<FAQData> list) {
            // removeAll drops every row equal to an element of the list. It is used after a
            // successful delete, with selectedItems.
            faqItems.removeAll(list);
            this.notifyDataSetChanged();

        }

        @Override
        public int getCount() {
            return faqItems.size();
        }

        @Override
        public Object getItem(int position) {
            return faqItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads or removals.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled through a ViewHolder kept in the view tag, so findViewById runs
            // only when a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.widget_faq_item, null);
                holder = new ViewHolder();
                holder.questionImage = (ImageView) convertView.findViewById(R.id.iv_question);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.checkView = (ImageView) convertView.findViewById(R.id.iv_check);
                // This initial deselect is overwritten below whenever the mode is share or delete.
                holder.checkView.setSelected(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(faqItems.get(position).getQstnCmmnt());
            holder.timeView.setText(CommonUtils.formatDate("yyyy-MM-dd", faqItems.get(position).getInsrtTmstmp()));
            ImageLoader.getInstance().displayImage(faqItems.get(position).getQstnPctr(), holder.questionImage, imageOptions);
            // Check marks are shown only in share (3) or delete (4) mode. Every redraw derives the
            // mark from selectedItems, so recycled rows keep their state; onItemClick also sets it
            // on the row view itself.
            if (mode != 3 && mode != 4) {
                holder.checkView.setVisibility(View.GONE);
            } else {
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setSelected(selectedItems.contains(faqItems.get(position)));
            }
            return convertView;
        }
    }

    /**
     * Caches one row's child views so recycled rows can be rebound without lookups.
     */
    final class ViewHolder {
        public ImageView questionImage;
        public TextView titleView;
        public TextView timeView;
        public ImageView checkView;
    }

    /**
     * Syncs the header and bottom button with mode. In share or delete mode the title button is
     * hidden, keeping its space, and the action button shows the matching label; otherwise the
     * reverse. Every branch redraws the list so check marks appear or vanish.
     */
    final void updateActionMode() {
        if (mode == 3) {
            findViewById(R.id.rl_right).setVisibility(View.INVISIBLE);
            handleButton.setVisibility(View.VISIBLE);
            handleButton.setText(R.string.share_to_class);
            adapter.notifyDataSetChanged();
        } else if (mode == 4) {
            findViewById(R.id.rl_right).setVisibility(View.INVISIBLE);
            handleButton.setVisibility(View.VISIBLE);
            handleButton.setText(R.string.delete);
            adapter.notifyDataSetChanged();
        } else {
            findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
            handleButton.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Add, delete and share break out of the switch and reach the popup dismissal at the end. Edit
     * shows a notice and returns, leaving the popup open. The action-button branches also return
     * before the dismissal.
     */
    private final class MenuClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                //添加
                case R.id.ll_add:
                    TCAgent.onEvent(FAQActivity.this,getString(R.string.aids_simple_page_btnAdd_click));
                    Intent intent = new Intent();
                    intent.setClass(FAQActivity.this, FAQCreateActivity.class);
                    startActivity(intent);
                    break;
                //编辑
                case R.id.ll_edit:
                    showMessage(R.string.coming_soon);
                    return;
                //删除
                case R.id.ll_delete:
                    TCAgent.onEvent(FAQActivity.this,getString(R.string.aids_simple_page_btnDelete_click));
                    mode = 4;
                    updateActionMode();
                    break;
                //分享
                case R.id.ll_share:
                    TCAgent.onEvent(FAQActivity.this,getString(R.string.aids_simple_page_btnShare_click));
                    mode = 3;
                    updateActionMode();
                    break;

                case R.id.btn_handle_faq:
                    switch (mode) {
                        case 3:
                            // Sharing needs at least one selection. Ids and question texts are
                            // joined with commas: ids 7, 9 and 12 give "7,9,12". The loop writes
                            // all but the last with a trailing comma, then writes the last alone,
                            // which is why the list must not be empty.
                            if (!selectedItems.isEmpty()) {
                                final StringBuilder faqIds = new StringBuilder();
                                final StringBuilder faqCmmnts = new StringBuilder();
                                int length = selectedItems.size();
                                for (int x = 0; x < length - 1; x++) {
                                    faqIds.append(selectedItems.get(x).getFaqId()).append(',');
                                    faqCmmnts.append(selectedItems.get(x).getQstnCmmnt()).append(',');
                                }
                                faqIds.append(selectedItems.get(length - 1).getFaqId());
                                faqCmmnts.append(selectedItems.get(length - 1).getQstnCmmnt());
                                Intent shareIntent = new Intent();
                                shareIntent.setClass(FAQActivity.this, ChooseClassesActivity.class);
                                shareIntent.putExtra("faqIds", faqIds.toString());
                                shareIntent.putExtra("faqCmmnts", faqCmmnts.toString());
                                startActivityForResult(shareIntent, 100);
                                // Mode and selection are reset right after the chooser is
                                // launched, not when it returns.
                                mode = 0;
                                selectedItems.clear();
                                updateActionMode();
                            } else {
                                showMessage(R.string.please_select_faq_share);
                            }
                            return;
                        case 4:
                            if (!selectedItems.isEmpty()) {
                                // Delete mode sends the whole selection. Rows leave the list only
                                // after the server reports success.
                                deleteFaq();
                            } else {
                                showMessage(R.string.please_select_faq_delete);
                            }
                            return;
                        default:
                            return;
                    }
                default:
                    break;
            }
            if (menuPopup != null && menuPopup.isShowing()) {
                menuPopup.dismiss();
            }
        }
    }

    /**
     * 删除选中的faq, 多个id以逗号分隔
     */
    private void deleteFaq() {
        // Requires at least one row in selectedItems, because the last id is read with get(length
        // - 1). The delete button checks isEmpty, and the long-press path adds exactly one row.
        // Ids are joined as in the share path, so 3 and 8 give "3,8".
        showProgress();
        StringBuilder faqIds = new StringBuilder();
        int length = selectedItems.size();
        for (int x = 0; x < length - 1; x++) {
            faqIds.append(selectedItems.get(x).getFaqId()).append(',');
        }
        new FaqApi().deleteFaq(faqIds.append(selectedItems.get(length - 1).getFaqId()).toString(), new JsonCallback() {
            @Override
            public void onResponse(Object response, int id) {
                JSONObject json = (JSONObject) response;
                if (json != null) {
                    // A resultCode of 0 counts as success. The selected rows are removed locally
                    // instead of reloading the list, then mode returns to normal. Any other code
                    // shows resultMsg.
                    if (json.optInt("resultCode") == 0) {
                        dismissProgress();
                        mode = 0;
                        adapter.removeItems(selectedItems);
                        selectedItems.clear();
                        updateActionMode();
                    } else {
                        dismissProgress();
                        showMessage(json.optString("resultMsg"));
                    }
                }
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                // Hides the progress indicator again, which also covers a null JSON response,
                // where onResponse does nothing.
                dismissProgress();
            }
        });
    }
}
