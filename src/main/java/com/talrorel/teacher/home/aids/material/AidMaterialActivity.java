/*
 * Shows the teacher's list of aid materials fetched from a remote service and lets the user search
 * by name, pull down to reload, and download, open, cancel or retry each file. A popup menu puts
 * the list into share mode or delete mode. The `mode` field and `selectedItems` are shared by the
 * adapter's row listeners, the menu listener, back handling and `updateButtons`, and every change
 * of `mode` is followed by a list refresh so rows are redrawn. Row buttons carry integer tags that
 * `getView` sets from the mode and download status and that the click handlers read to pick an
 * action. Download events arrive through EventBus, are matched to items by URL and update rows on
 * the main thread.
 */
package com.talrorel.teacher.home.aids.material;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talrorel.api.common.interfaces.IAidTool;
import com.talrorel.api.common.request.AidToolRequest;
import com.talrorel.api.tchr.response.AidToolInfo;
import com.talrorel.api.tchr.response.AidToolListResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.ConfirmDialogFragment;
import com.talrorel.teacher.common.basewidget.ListLinearLayout.DataProvider;
import com.talrorel.teacher.common.basewidget.ListLinearLayout.ListLinearLayout;
import com.talrorel.teacher.common.basewidget.PromptDialogFragment;
import com.talrorel.teacher.common.database.DownloadInfoData;
import com.talrorel.teacher.common.download.DownloadEvent;
import com.talrorel.teacher.common.download.DownloadManager;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.common.util.UrlValidator;
import com.talrorel.teacher.home.aids.ChooseClassesActivity;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import io.rong.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class AidMaterialActivity extends BaseActivity implements View.OnClickListener, ListLinearLayout.OnItemClickListener {

    private ImageView clearButton;
    private Button searchButton;
    private EditText keywordInput;
    /**
     * Created lazily on the first tap of the right title button and then reused, so the touch
     * listener on `menuView` is installed only once.
     */
    PopupWindow popupMenu;
    // 0: normal list, 1: choosing items to share, 2: choosing items to delete
    int mode;
    /**
     * Shown only in share or delete mode. Its click goes to `MenuClickListener`, which acts on
     * `selectedItems` according to `mode`.
     */
    private Button handleButton;
    /**
     * Inflated once in `onCreate`. Its share and delete entries and `handleButton` all use one
     * `MenuClickListener`, which tells them apart by view id.
     */
    private View menuView;
    /**
     * Only pull-from-start is enabled. `onRefreshComplete` is called on a response, on an error
     * and on a `BusException`, so the spinner stops in each case.
     */
    private PullToRefreshScrollView refreshView;
    /**
     * Built while the activity is constructed on the main thread, so the runnables posted in
     * `onEvent` touch views on the UI thread.
     */
    private Handler handler = new Handler();
    private MaterialAdapter adapter;
    ListLinearLayout listView;
    private DisplayImageOptions imageOptions;
    /**
     * Replaced as a whole by `loadMaterials` rather than filled in place. The adapter reads this
     * field on each call, so a new list shows after `listView.refresh()`.
     */
    List<MaterialItem> items = new ArrayList<>();
    /**
     * Holds the items checked in share or delete mode, or a single item for a row's own share or
     * remove button. Cleared on pull-down, back, after a share and after a successful delete.
     */
    List<MaterialItem> selectedItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers `onEvent` as a `DownloadEvent` subscriber for the activity's whole life. It is
        // paired with `unregister` in `onDestroy`.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_material);
        setTitle(R.string.lecture);
        setupTitleBar();
        // This activity is the listener for the right title button. `onClick` handles it under
        // `R.id.rl_right` by opening the popup menu.
        setRightButton(R.string.edit, 0, this);
        // RGB_565 stores no alpha and uses two bytes per pixel, which keeps the cached thumbnails
        // small. Placeholder drawables cover loading, failure and an empty URI.
        imageOptions=new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed).showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed).build();
        keywordInput = (EditText) findViewById(R.id.et_keyword);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        searchButton = (Button) findViewById(R.id.btn_search);
        handleButton = (Button) findViewById(R.id.btn_handle_material);

        // Inflated with no parent, so the popup's MATCH_PARENT size in `onClick` sets its
        // dimensions.
        menuView = LayoutInflater.from(this).inflate(R.layout.pop_menu_material, null);
        MenuClickListener menuClickListener = new MenuClickListener();
        menuView.findViewById(R.id.ll_share).setOnClickListener(menuClickListener);
        menuView.findViewById(R.id.ll_delete).setOnClickListener(menuClickListener);
        // `handleButton` shares the menu listener so that a single button can either share or
        // delete depending on `mode`.
        handleButton.setOnClickListener(menuClickListener);

        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        refreshView = (PullToRefreshScrollView) findViewById(R.id.ptrsv_material);
        // Only pull-down is active, and the pull-up callback below is empty.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public final void onPullDownToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
                // A reload creates new `MaterialItem` objects, so the old selection is dropped
                // first; it would no longer match anything in `items`.
                selectedItems.clear();
                loadMaterials();
            }

            @Override
            public final void onPullUpToRefresh(final PullToRefreshBase<ScrollView> refreshView) {
            }
        });
        // The `ListLinearLayout` pulls rows from the `DataProvider` and rebuilds them whenever
        // `refresh()` is called.
        listView = (ListLinearLayout) findViewById(R.id.llv_material);
        adapter=new MaterialAdapter(this);
        listView.setProvider(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Adapter over the activity's `items` list. `getView` draws a row from `mode` and the item's
     * download status and encodes the row's actions as integer tags on `deleteView` and
     * `checkView`. It attaches new click listeners on every bind, each closing over the row's
     * position, item and holder.
     */
    final class MaterialAdapter extends DataProvider {

        private LayoutInflater inflater;
        public MaterialAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        public final MaterialItem getItemAt(final int position) {
            return items.get(position);
        }

        @Override
        public final Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public final View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            // A new row inflates the layout and caches its child views in a `ViewHolder` kept as
            // the view tag. A reused row takes the holder back from that tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.aid_material_item, null);
                holder = new ViewHolder();
                holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_thumb);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
                holder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
                holder.favorView = (TextView) convertView.findViewById(R.id.tv_favor_num);
                holder.deleteView = (ImageView) convertView.findViewById(R.id.iv_delete_redl);
                holder.checkView = (ImageView) convertView.findViewById(R.id.iv_share_cancel_check);
                holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pb_download);
                holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.ll_material_info);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final MaterialItem item = getItemAt(position);
            holder.titleView.setText(item.info.getToolNm());
            // The favourite count's integer value is joined directly to a localized suffix string.
            holder.favorView.setText(item.info.getFavNum().intValue() + getResources().getString(R.string.student_favor));
            // The numeric size is turned into a string with `""+` because `formatSize` takes a
            // string.
            holder.sizeView.setText(CommonUtils.formatSize(""+item.info.getSize()));
            // The thumbnail is an icon chosen by MIME type, not the file's content. It is
            // stringified so `ImageLoader` can load it as a URI.
            ImageLoader.getInstance().displayImage(""+CommonUtils.getMimeIcon(item.info.getMimeType()),
                    holder.thumbView, imageOptions);

            // View tags: 1 remove, 2 retry download, 3 cancel download, 4 share, 5 unchecked, 6 checked
            switch (mode) {
                // In normal mode the look follows `downloadState.getStatus()`. Status 1 and any
                // unknown status show remove (tag 1) and share (tag 4) with no bar. Status 2 shows
                // cancel (tag 3) and the bar. Status 3 shows retry (tag 2), cancel (tag 3) and the
                // bar.
                case 0:
                    switch (item.downloadState.getStatus()) {
                        case 1:
                            holder.deleteView.setVisibility(View.VISIBLE);
                            holder.deleteView.setImageResource(R.drawable.icon_yichu);
                            holder.deleteView.setTag(1);
                            holder.checkView.setImageResource(R.drawable.icon_fenxiang);
                            holder.checkView.setTag(4);
                            holder.checkView.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            break;
                        case 2:
                            holder.deleteView.setVisibility(View.INVISIBLE);
                            holder.checkView.setImageResource(R.drawable.icon_x);
                            holder.checkView.setVisibility(View.VISIBLE);
                            holder.checkView.setTag(3);
                            holder.progressBar.setVisibility(View.VISIBLE);
                            // An event id of -1 marks a state made locally by the `MaterialItem`
                            // constructor or a retry/cancel reset, not a real download event. In
                            // that case the bar starts from 0.
                            if(item.downloadState.getEventId()!=-1) {
                                holder.progressBar.setProgress(item.downloadState.getProgress());
                                holder.progressBar.setSecondaryProgress(0);
                            }else{
                                holder.progressBar.setProgress(0);
                                holder.progressBar.setSecondaryProgress(0);
                            }
                            break;
                        case 3:
                            holder.deleteView.setVisibility(View.VISIBLE);
                            holder.deleteView.setImageResource(R.drawable.icon_chengxingxiazai);
                            holder.deleteView.setTag(2);
                            holder.checkView.setImageResource(R.drawable.icon_x);
                            holder.checkView.setTag(3);
                            holder.checkView.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.VISIBLE);
                            // For status 3 the last known progress is drawn as secondary progress,
                            // but only when the state is a local placeholder with id -1.
                            if(item.downloadState.getEventId()==-1){
                                holder.progressBar.setProgress(0);
                                holder.progressBar.setSecondaryProgress(item.downloadState.getProgress());
                            }else{
                                holder.progressBar.setProgress(0);
                                holder.progressBar.setSecondaryProgress(0);
                            }
                            break;
                        default:
                            holder.deleteView.setVisibility(View.VISIBLE);
                            holder.deleteView.setImageResource(R.drawable.icon_yichu);
                            holder.deleteView.setTag(1);
                            holder.checkView.setImageResource(R.drawable.icon_fenxiang);
                            holder.checkView.setTag(4);
                            holder.checkView.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            break;
                    }
                    break;
                // In share and delete mode `checkView` becomes a checkbox. Its checked state lives
                // in the reused view's tag. For example, a tag of 6 stays checked after a refresh,
                // while any other tag (3, 4, 5 or null) becomes unchecked with tag 5.
                case 1:
                case 2:
                    holder.deleteView.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    holder.checkView.setVisibility(View.VISIBLE);
                    Object v = holder.checkView.getTag();
                    if (v != null && (Integer) v == 6) {
                        holder.checkView.setTag(6);
                        holder.checkView.setImageResource(R.drawable.icon_xuanzhong);
                    } else {
                        holder.checkView.setTag(5);
                        holder.checkView.setImageResource(R.drawable.icom_weixuanze);
                    }
                    break;
            }

            // A new listener is attached on every bind so that it acts on this binding's `item`,
            // `position` and `holder`, not those of an earlier use of the recycled row.
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // `RapidClickGuard` drops taps that arrive too soon after the previous one.
                    if (RapidClickGuard.isRapidClick()) {
                        return;
                    }
                    // The tag was set by `getView` or by a click handler. Tag 1 removes this one
                    // item, tag 2 restarts its download, and any other tag does nothing.
                    Integer state = (Integer) v.getTag();
                    switch (state) {
                        // The selection is replaced by this single item so that `deleteSelected`
                        // sends only its id. No confirmation dialog is shown on this path, unlike
                        // delete mode.
                        case 1:
                            selectedItems.clear();
                            selectedItems.add(item);
                            deleteSelected();
                            break;
                        // The row is switched to the downloading look at once (cancel tag 3, empty
                        // bar) before the URL and path are checked.
                        case 2:
                            ((ImageView)v).setVisibility(View.INVISIBLE);
                            holder.checkView.setVisibility(View.VISIBLE);
                            holder.checkView.setImageResource(R.drawable.icon_x);
                            holder.checkView.setTag(3);
                            holder.checkView.postInvalidate();
                            holder.progressBar.setVisibility(View.VISIBLE);
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setSecondaryProgress(0);
                            holder.progressBar.postInvalidate();
                            // The state is reset to a placeholder so later events replace it. If a
                            // check fails, status 3 is set and the list is refreshed so the retry
                            // button comes back.
                            items.get(position).downloadState=new DownloadEvent(-1);
                            if(!UrlValidator.isValid(items.get(position).info.getUrl())){
                                items.get(position).downloadState.setStatus(3);
                                listView.refresh();
                                showMessage(R.string.wrong_url);
                                return;
                            }
                            // The destination is the download directory, then the server's file
                            // name, a dot and the extension taken from the URL. For example, a
                            // file name `notes` with extension `pdf` gives `<download
                            // dir>/notes.pdf`.
                            String destPath = CommonUtils.getDownloadDir().getAbsolutePath()
                                    +File.separator+item.info.getFileNm()+"."+CommonUtils.getFileExtension(item.info.getUrl());
                            // The file name comes from the server, so the resolved path must stay
                            // inside the download directory. A name containing `../` that leads
                            // outside it is refused.
                            if(!isInDownloadDir(destPath)){
                                items.get(position).downloadState.setStatus(3);
                                listView.refresh();
                                showMessage(R.string.wrong_url);
                                return;
                            }
                            // `onEvent` later matches incoming `DownloadEvent`s to rows by
                            // comparing this URL with each item's URL.
                            DownloadInfoData downloadInfoData=new DownloadInfoData(item.info.getMimeType());
                            downloadInfoData.setUrl(item.info.getUrl());
                            downloadInfoData.setDestPath(destPath);
                            DownloadManager.getInstance().enqueue(downloadInfoData);
                            break;
                        default:
                            break;
                    }
                }
            });

            holder.checkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (RapidClickGuard.isRapidClick()) {
                        return;
                    }
                    // A row that was never given a tag ignores taps on `checkView`.
                    Object tag = v.getTag();
                    if (tag == null) return;
                    switch ((Integer) tag) {
                        // Cancel resets the item's state to a placeholder and puts the row back to
                        // the normal remove/share look. It then cancels the download by URL.
                        case 3:
                            items.get(position).downloadState=new DownloadEvent(-1);
                            holder.progressBar.setVisibility(View.INVISIBLE);
                            holder.progressBar.setProgress(0);
                            holder.progressBar.setSecondaryProgress(0);
                            holder.progressBar.postInvalidate();
                            ((ImageView) v).setImageResource(R.drawable.icon_fenxiang);
                            ((ImageView) v).setTag(4);
                            v.postInvalidate();
                            holder.deleteView.setVisibility(View.VISIBLE);
                            holder.deleteView.setImageResource(R.drawable.icon_yichu);
                            holder.deleteView.setTag(1);
                            holder.deleteView.postInvalidate();
                            DownloadManager.getInstance().cancel(item.info.getUrl());
                            break;
                        // Sharing one row follows the same path as share mode. The `AidToolInfo`
                        // list is serialized to JSON and passed to `ChooseClassesActivity` under
                        // request code 100, which `onActivityResult` checks.
                        case 4:
                            selectedItems.clear();
                            selectedItems.add(item);

                            Gson gson = new Gson();
                            List<AidToolInfo> toolInfo = new ArrayList<>();
                            for (MaterialItem selected : selectedItems) {
                                toolInfo.add(selected.info);
                            }

                            String infos = gson.toJson(toolInfo);
                            Intent listData = new Intent();
                            listData.setClass(AidMaterialActivity.this, ChooseClassesActivity.class);
                            listData.putExtra("materials", infos);
                            startActivityForResult(listData, 100);

                            // The target activity gets its own JSON copy, so the mode and
                            // selection can be reset right after it starts.
                            mode = 0;
                            selectedItems.clear();
                            updateButtons();
                            break;
                        // In share mode, with four items already selected, a fifth tap shows a
                        // prompt and the row stays unchecked. Delete mode has no such limit.
                        case 5:
                            // At most four items can be shared at once
                            if (selectedItems.size() >= 4 && mode == 1) {
                                Bundle bundle = new Bundle();
                                bundle.putString("title", getString(R.string.warm_tip));
                                // The same limit of 4 used in the check is formatted into the
                                // prompt message.
                                bundle.putString("message", String.format(getString(R.string.you_just_can_share_some_items), 4));
                                PromptDialogFragment firstDialog = (PromptDialogFragment)
                                        PromptDialogFragment.instantiate(AidMaterialActivity.this, PromptDialogFragment.class.getName(), bundle);
                                firstDialog.setOpClickListener(new PromptDialogFragment.OpClickListener() {
                                    @Override
                                    public void onEmptyAreaClicked(DialogFragment dialog) {
                                    }

                                    @Override
                                    public void onPromptClicked(DialogFragment dialog) {
                                        dialog.dismiss();

                                    }
                                });
                                firstDialog.setOnDismissListener(new PromptDialogFragment.DismissListener() {
                                });
                                firstDialog.show(AidMaterialActivity.this);
                                return;
                            }
                            // Checking a row sets tag 6, shows the selected icon and adds the item
                            // to the selection.
                            v.setTag(6);
                            ((ImageView) v).setImageResource(R.drawable.icon_xuanzhong);
                            v.postInvalidate();
                            selectedItems.add(item);
                            break;
                        // Unchecking removes the item by identity, because `MaterialItem` does not
                        // override `equals`.
                        case 6:
                            v.setTag(5);
                            ((ImageView) v).setImageResource(R.drawable.icom_weixuanze);
                            selectedItems.remove(item);
                            break;
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Pairs a server record with its latest download state. The constructor gives both fields
     * non-null defaults, so `getView` can read the status before any event arrives.
     */
    final class MaterialItem {
        public MaterialItem() {
            info = new AidToolInfo();
            downloadState = new DownloadEvent(-1);
        }

        AidToolInfo info;
        /**
         * Replaced by each matching event in `onEvent`, or reset to `new DownloadEvent(-1)` on
         * retry and cancel.
         */
        DownloadEvent downloadState;
    }

    /**
     * Caches a row's child views so that rebinding avoids repeated `findViewById` calls.
     */
    final class ViewHolder {
        public ImageView thumbView;
        public TextView titleView;
        public TextView favorView;
        public TextView sizeView;
        public ImageView checkView;
        public ImageView deleteView;
        public ProgressBar progressBar;
        public LinearLayout infoLayout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Clearing the keyword does not reload the list. The empty keyword is used by the next
            // search, pull-down or resume.
            case R.id.iv_delete:
                keywordInput.setText("");
                break;
            // Search sends the current trimmed keyword through `loadMaterials`, unless the tap
            // comes too soon after the previous one.
            case R.id.btn_search:
                if(!RapidClickGuard.isRapidClick())
                    loadMaterials();
                break;
            case R.id.rl_right:
                if (popupMenu == null) {
                    // The popup is focusable and fills the screen, so it takes touches while it is
                    // open.
                    popupMenu = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                    // PopupWindow needs a background to dismiss on outside touch on older Android
                    // versions. A transparent one adds no visible backdrop.
                    popupMenu.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    // Any touch on the menu's root view dismisses it. Returning false leaves the
                    // touch unconsumed.
                    menuView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent e) {
                            if (popupMenu != null && popupMenu.isShowing()) {
                                popupMenu.dismiss();
                            }
                            return false;
                        }
                    });
                }
                // The popup is anchored below the right title button with no offset.
                popupMenu.showAsDropDown(findViewById(R.id.rl_right), 0, 0);

                break;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy(){
        // Unregistered before `super.onDestroy()` so that no `DownloadEvent` reaches this activity
        // after it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing starts here and ends in `onPause`.
        TCAgent.onPageStart(this, getString(R.string.aids_material_page));
        // Every resume clears the search and reloads the full list, including a return from
        // `ChooseClassesActivity`.
        keywordInput.setText("");
        loadMaterials();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getString(R.string.aids_material_page));
    }

    /**
     * Builds a new async service with a response callback on each call. It then sends the session
     * and the trimmed keyword. The response replaces `items`, and a synchronous `BusException` is
     * shown as a message.
     */
    final void loadMaterials() {
        IAidTool service = (IAidTool) new TalrorelServiceBuilder(IAidTool.class)
                .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                .async(true).baseUrl("https://api.school-app.example/api_common")
                .registerCallback(new ResponseCallback("getAidToolList", this) {
                    @Override
                    public final void onResponse(Object response, int id) {
                        AidToolListResponse materialsResponse = (AidToolListResponse) response;
                        // The refresh spinner is stopped first, before the response is handled.
                        refreshView.onRefreshComplete();
                        List<AidToolInfo> infos = materialsResponse.getItems();
                        // This local list hides the field until it is assigned below. Each reload
                        // makes new items, so download states start again from `DownloadEvent(-1)`
                        // until an event arrives.
                        List<MaterialItem> items = new ArrayList<>();
                        // A null item list from the server becomes an empty list, which shows the
                        // no-content image.
                        if (infos != null) {

                            for (AidToolInfo info : infos) {
                                MaterialItem item = new MaterialItem();
                                item.info = info;
                                items.add(item);
                            }
                        }
                        AidMaterialActivity.this.items = items;
                        // `adapter.getCount()` reads the list just assigned, so the empty-state
                        // image matches the new data.
                        if(adapter.getCount() > 0)
                            findViewById(R.id.iv_no_content).setVisibility(View.INVISIBLE);
                        else
                            findViewById(R.id.iv_no_content).setVisibility(View.VISIBLE);
                        listView.refresh();
                    }

                    @Override
                    public void onError(Call request, Exception exception, int i) {
                        // The spinner is stopped before the base callback handles the error.
                        refreshView.onRefreshComplete();
                        super.onError(request, exception, i);
                    }
                })
                .build();
        AidToolRequest request = new AidToolRequest();
        request.setSession(UserSessionManager.getInstance().getSession());
        // The keyword is trimmed, so input made only of spaces is sent as an empty tool name.
        request.setToolNm(keywordInput.getText().toString().trim());
        try {
            service.getAidToolList(request);
        } catch (BusException ex) {
            refreshView.onRefreshComplete();
            showMessage(ex.getResultMsg());
        }
    }

    /**
     * The popup entries only switch `mode` and redraw the rows. `handleButton` carries out the
     * action for the current mode. Only popup entries reach the dismiss at the end, because the
     * `handleButton` branch returns before it.
     */
    private final class MenuClickListener implements View.OnClickListener {

        @Override
        public final void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_share:
                    mode = 1;
                    updateButtons();
                    break;
                case R.id.ll_delete:
                    mode = 2;
                    updateButtons();
                    break;
                case R.id.btn_handle_material:
                    if(RapidClickGuard.isRapidClick()){
                        return;
                    }
                    switch (mode) {
                        // Share needs at least one selected item. The selection is then serialized
                        // and sent to `ChooseClassesActivity`, as with a row's own share button.
                        case 1:
                            TCAgent.onEvent(AidMaterialActivity.this, getString(R.string.aids_material_page_btnShare_click));
                            if (selectedItems.isEmpty()) {
                                showMessage(R.string.please_select_faq_share);
                                return;
                            }
                            Gson gson = new Gson();
                            List<AidToolInfo> toolInfo = new ArrayList<>();
                            for (MaterialItem item : selectedItems) {
                                toolInfo.add(item.info);
                            }

                            String infos = gson.toJson(toolInfo);
                            Intent listData = new Intent();
                            listData.setClass(AidMaterialActivity.this, ChooseClassesActivity.class);
                            listData.putExtra("materials", infos);
                            startActivityForResult(listData, 100);

                            mode = 0;
                            selectedItems.clear();
                            updateButtons();
                            break;
                        // Delete needs at least one selected item and a confirmation. Only the
                        // right button calls `deleteSelected`; the left button or a tap outside
                        // just closes the dialog.
                        case 2:
                            TCAgent.onEvent(AidMaterialActivity.this, getString(R.string.aids_material_page_btnDelete_click));
                            if (selectedItems.isEmpty()) {
                                showMessage(R.string.please_select_faq_delete);
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("message", getString(R.string.do_you_share_delete_material_from_aids));
                            ConfirmDialogFragment deleteDialog = (ConfirmDialogFragment)
                                    ConfirmDialogFragment.instantiate(AidMaterialActivity.this, ConfirmDialogFragment.class.getName(), bundle);
                            deleteDialog.setOpClickListener(new ConfirmDialogFragment.ConfirmDialogListener() {
                                @Override
                                public void onRightClicked(DialogFragment dialog) {
                                    dialog.dismiss();
                                    deleteSelected();
                                }
                                @Override
                                public void onLeftClicked(DialogFragment dialog) {
                                    dialog.dismiss();
                                }
                                @Override
                                public void onEmptyAreaClicked(DialogFragment dialog) {
                                    dialog.dismiss();
                                }
                            });
                            deleteDialog.show(AidMaterialActivity.this);
                            break;
                    }
                    // Returns here because `handleButton` is not in the popup, so there is nothing
                    // to dismiss.
                    return;
            }
            if (popupMenu != null && popupMenu.isShowing()) {
                popupMenu.dismiss();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for request 100, the share flow, shows the success message. The
        // following `onResume` reloads the list in any case.
        if(resultCode== Activity.RESULT_OK&&requestCode==100){
            showMessage(R.string.share_to_class_success);
            listView.refresh();
        }
    }

    @Override
    public void onItemClick(View parentView, View itemView, int adapterPosition) {
        final MaterialItem item = adapter.getItemAt(adapterPosition);
        if(RapidClickGuard.isRapidClick()){
            return;
        }
        if(!UrlValidator.isValid(item.info.getUrl())){
            items.get(adapterPosition).downloadState.setStatus(3);
            listView.refresh();
            showMessage(R.string.wrong_url);
            return;
        }
        // The row's own views are changed directly, without a refresh, so that their tags match
        // the item's current status before any button is tapped.
        ImageView deleteView=(ImageView)itemView.findViewById(R.id.iv_delete_redl);
        ImageView checkView=(ImageView)itemView.findViewById(R.id.iv_share_cancel_check);
        ProgressBar progressBar=(ProgressBar)itemView.findViewById(R.id.pb_download);
        switch (mode) {
            case 0:
                switch (item.downloadState.getStatus()) {
                    // Status 2 restores the in-progress look, with the cancel tag and the progress
                    // bar.
                    case 2:
                        deleteView.setVisibility(View.INVISIBLE);
                        checkView.setImageResource(R.drawable.icon_x);
                        checkView.setTag(3);
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    // Status 3 restores the retry tag on `deleteView` and the cancel tag on
                    // `checkView`.
                    case 3:
                        deleteView.setVisibility(View.VISIBLE);
                        deleteView.setImageResource(R.drawable.icon_chengxingxiazai);
                        deleteView.setTag(2);
                        checkView.setImageResource(R.drawable.icon_x);
                        checkView.setTag(3);
                        progressBar.setVisibility(View.VISIBLE);
                        break;
                    // Any other status resets the row to the normal remove/share tags. The file is
                    // then opened or a download is offered.
                    default:
                        deleteView.setVisibility(View.VISIBLE);
                        deleteView.setImageResource(R.drawable.icon_yichu);
                        deleteView.setTag(1);
                        checkView.setImageResource(R.drawable.icon_fenxiang);
                        checkView.setTag(4);
                        progressBar.setVisibility(View.INVISIBLE);
                        DownloadManager.getInstance();
                        // Open the file if it was already downloaded, otherwise offer to download it
                        File file = DownloadManager.findDownloadedFile(item.info.getUrl());

                        if (file != null) {
                            CommonUtils.openFile(file);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putString("message", getString(R.string.do_you_want_to_download_the_file));
                            bundle.putString("right", getString(R.string.download));
                            bundle.putInt("rcolor", getResources().getColor(R.color.main_color));
                            ConfirmDialogFragment firstDialog = (ConfirmDialogFragment)
                                    ConfirmDialogFragment.instantiate(this, ConfirmDialogFragment.class.getName(), bundle);
                            firstDialog.setOpClickListener(new ConfirmDialogFragment.ConfirmDialogListener() {
                                @Override
                                public void onRightClicked(DialogFragment dialog) {
                                    dialog.dismiss();
                                    // The destination is built from the server's file name, so it
                                    // must pass the same check that it stays inside the download
                                    // directory before the download is queued.
                                    String destPath = CommonUtils.getDownloadDir().getAbsolutePath()
                                            + File.separator + item.info.getFileNm();
                                    if (!isInDownloadDir(destPath)) {
                                        showMessage(R.string.wrong_url);
                                        return;
                                    }
                                    // The queued download reports back through `onEvent`, which
                                    // updates this row.
                                    DownloadInfoData downloadInfoData = new DownloadInfoData(item.info.getMimeType());
                                    downloadInfoData.setUrl(item.info.getUrl());
                                    downloadInfoData.setDestPath(destPath);
                                    DownloadManager.getInstance().enqueue(downloadInfoData);
                                }

                                @Override
                                public void onLeftClicked(DialogFragment dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onEmptyAreaClicked(DialogFragment dialog) {
                                    dialog.dismiss();
                                }
                            });
                            firstDialog.show(this);
                        }
                        break;
                }
                break;
            case 1:
            case 2:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // In share or delete mode, back returns to normal mode and clears the selection, matching
        // what `updateButtons` does for mode 0. Only in normal mode does back leave the activity.
        switch (mode) {
            case 1:
                selectedItems.clear();
                findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
                handleButton.setVisibility(View.GONE);
                mode = 0;
                listView.refresh();
                break;
            case 2:
                selectedItems.clear();
                findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
                handleButton.setVisibility(View.GONE);
                mode = 0;
                listView.refresh();
                break;
            default:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Shows `handleButton` labelled for share or delete and hides the right title button in those
     * modes. Normal mode does the reverse. Every branch refreshes the list so the rows are redrawn
     * for the new mode.
     */
    final void updateButtons() {
        if (mode == 1) {
            findViewById(R.id.rl_right).setVisibility(View.INVISIBLE);
            handleButton.setVisibility(View.VISIBLE);
            handleButton.setText(R.string.share_to_class);
            listView.refresh();
        } else if (mode == 2) {
            findViewById(R.id.rl_right).setVisibility(View.INVISIBLE);
            handleButton.setVisibility(View.VISIBLE);
            handleButton.setText(R.string.delete);
            listView.refresh();
        } else {
            findViewById(R.id.rl_right).setVisibility(View.VISIBLE);
            handleButton.setVisibility(View.GONE);
            listView.refresh();
        }
    }

    /**
     * EventBus subscriber for download events. All of its work is posted to `handler` so views are
     * touched on the main thread. It looks up the download's info by event id, ignores events with
     * no record, and gives the event to every item whose URL matches.
     */
    @SuppressWarnings("unused")
    public void onEvent(final DownloadEvent event) {
        handler.post(new Runnable() {

            @Override
            public void run() {
        DownloadInfoData downloadInfoData=DownloadManager.getInstance().getDownloadInfo(event.getEventId());
        if(downloadInfoData!=null) {
            for(int i=0;i<items.size();i++){
                if (items.get(i).info.getUrl().equals(downloadInfoData.getUrl())) {
                    items.get(i).downloadState = event;

                    // Statuses 1 and 3 redraw the whole list. Status 2 updates the matching row's
                    // views in place so progress does not rebuild every row.
                    switch (event.getStatus()) {
                        case 1:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.refresh();
                                }
                            });
                            break;
                        case 2:
                            // The loop index is copied to a final local so the inner runnable can
                            // use it. Other values of `i` would not be captured.
                            final int index = i;
                            // Update the progress of the visible row directly instead of refreshing the whole list
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    switch (mode) {
                                        default:
                                            // This relies on child `index` of `listView` being the
                                            // row for `items.get(index)`.
                                            ProgressBar pb = (ProgressBar) listView.getChildAt(index).findViewById(R.id.pb_download);
                                            if(pb.getVisibility()!= View.VISIBLE)
                                                pb.setVisibility(View.VISIBLE);
                                            pb.setProgress(event.getProgress());
                                            ImageView deleteView=(ImageView)listView.getChildAt(index).findViewById(R.id.iv_delete_redl);
                                            if(deleteView.getVisibility()!= View.INVISIBLE){
                                                deleteView.setVisibility(View.INVISIBLE);
                                            }
                                            ImageView checkView=(ImageView)listView.getChildAt(index).findViewById(R.id.iv_share_cancel_check);
                                            if(checkView.getVisibility()!= View.VISIBLE)
                                                checkView.setVisibility(View.VISIBLE);
                                            // The cancel icon and tag 3 are set only when the tag
                                            // differs, so repeated progress events do not reload
                                            // the image.
                                            if((int)checkView.getTag()!=3) {
                                                checkView.setImageResource(R.drawable.icon_x);
                                                checkView.setTag(3);
                                            }
                                            break;
                                        // In share or delete mode only the bar and visibilities
                                        // change. `checkView`'s tag, which holds the checked
                                        // state, is left alone.
                                        case 1:
                                        case 2:
                                            ProgressBar pb1 = (ProgressBar) listView.getChildAt(index).findViewById(R.id.pb_download);
                                            if(pb1.getVisibility()!= View.VISIBLE)
                                                pb1.setVisibility(View.VISIBLE);
                                            pb1.setProgress(event.getProgress());
                                            ImageView deleteView1=(ImageView)listView.getChildAt(index).findViewById(R.id.iv_delete_redl);
                                            if(deleteView1.getVisibility()!= View.INVISIBLE)
                                                deleteView1.setVisibility(View.INVISIBLE);
                                            ImageView checkView1=(ImageView)listView.getChildAt(index).findViewById(R.id.iv_share_cancel_check);
                                            if(checkView1.getVisibility()!= View.VISIBLE)
                                                checkView1.setVisibility(View.VISIBLE);
                                            break;
                                    }
                                }
                            });
                            break;
                        case 3:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listView.refresh();
                                }
                            });
                            break;
                        default:
                            break;
                    }
                }
            }
        }
            }
        });
    }

    /**
     * Canonical paths resolve `..` and symbolic links before the comparison. Requiring the base
     * plus a separator rejects the base itself and sibling folders. For example, with base
     * `/d/dl`, the path `/d/dl/../a.pdf` becomes `/d/a.pdf` and returns false. An `IOException`
     * also returns false.
     */
    private static boolean isInDownloadDir(String path) {
        try {
            String base = CommonUtils.getDownloadDir().getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Sends the ids of `selectedItems` to the server's delete call. The list must not be empty,
     * because the last id is read at `size() - 1`. On success, the local copies are deleted by
     * URL, normal mode is restored, the items are removed and the list is reloaded. A
     * `BusException` only shows its message.
     */
    final void deleteSelected() {
        IAidTool service = (IAidTool) new TalrorelServiceBuilder(IAidTool.class)
                .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                .async(true).baseUrl("https://api.school-app.example/api_common")
                .registerCallback(new ResponseCallback("deleteAidTool", this) {
                    @Override
                    public final void onResponse(Object response, int id) {
                        // The downloaded copy of each deleted material is removed by URL before
                        // the selection is cleared.
                        for(MaterialItem item:selectedItems){
                            DownloadManager.getInstance().deleteDownloaded(item.info.getUrl());
                        }
                        mode = 0;
                        // The deleted items are removed right away so the list updates before the
                        // reload below finishes.
                        items.removeAll(selectedItems);
                        selectedItems.clear();
                        listView.refresh();
                        updateButtons();
                        loadMaterials();
                    }
                })
                .build();
        // Comma-separated ids of the selected items
        StringBuilder sb = new StringBuilder();
        // This is the same list object as the field, not a copy.
        List<MaterialItem> ids = this.selectedItems;
        // All ids but the last are each followed by a comma, and the last is added without one.
        // For example, ids 7, 9 and 12 give `7,9,12`, and a single id 5 gives `5`.
        for (int i = 0, len = ids.size() - 1; i < len; i++) {
            sb.append(ids.get(i).info.getId()).append(",");
        }
        sb.append(ids.get(ids.size() - 1).info.getId());
        AidToolRequest req = new AidToolRequest();
        req.setSession(UserSessionManager.getInstance().getSession());
        req.setIds(sb.toString());
        try {
            service.deleteAidTool(req);
        } catch (BusException ex) {
            showMessage(ex.getResultMsg());
        }

    }
}
