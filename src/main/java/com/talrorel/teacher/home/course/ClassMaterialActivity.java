/*
 * Shows the shared auxiliary materials of one class, lets the teacher download, open, cancel and
 * delete them, and opens a chooser to add more. The list loads from the remote service on every
 * resume, on pull-down and on search. Each result becomes a MaterialItem, which pairs the server
 * record with the latest DownloadEvent for its URL. MaterialAdapter renders that shared materials
 * list through ListLinearLayout, and the download-status number picks which of three per-row
 * controls show: a restart icon, a cancel/remove icon and a progress bar. Download progress comes
 * back as EventBus events, which onEvent matches to rows by URL on the main thread.
 */
package com.talrorel.teacher.home.course;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.talrorel.api.common.interfaces.IAidToolShare;
import com.talrorel.api.common.request.AidToolShareRequest;
import com.talrorel.api.common.response.AidToolShareInfo;
import com.talrorel.api.common.response.AidToolShareListResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.ConfirmDialogFragment;
import com.talrorel.teacher.common.basewidget.ListLinearLayout.DataProvider;
import com.talrorel.teacher.common.basewidget.ListLinearLayout.ListLinearLayout;
import com.talrorel.teacher.common.basewidget.ListLinearLayout.ListLinearLayout.OnItemClickListener;
import com.talrorel.teacher.common.database.DownloadInfoData;
import com.talrorel.teacher.common.download.DownloadEvent;
import com.talrorel.teacher.common.download.DownloadManager;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.common.util.UrlValidator;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.home.course.rongmessage.ChooseMaterialActivity;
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

/**
 * 辅助资料
 *
 */
public class ClassMaterialActivity extends BaseActivity implements OnClickListener,
        OnItemClickListener {

    /**
     * Row model: the server record plus the most recent DownloadEvent for its URL; a fresh item
     * starts with a DownloadEvent built from -1, the same value the adapter compares event ids
     * against.
     */
    final class MaterialItem {
        AidToolShareInfo shareInfo = new AidToolShareInfo();
        DownloadEvent download = new DownloadEvent(-1);
    }

    /**
     * Request code for the material chooser; the result is not read because onResume reloads the
     * list anyway.
     */
    private static final int REQUEST_CHOOSE_MATERIAL = 100;
    private DisplayImageOptions imageOptions;
    private MaterialAdapter adapter;
    private Integer classId;
    private EditText searchInput;
    private ImageView clearButton;
    private Button searchButton;
    private Button handleButton;
    private PullToRefreshScrollView refreshView;
    ListLinearLayout materialList;
    /**
     * Backing data for MaterialAdapter, which reads this field on every call, so assigning a new
     * list is enough as long as materialList.refresh() follows.
     */
    List<MaterialItem> materials = new ArrayList<MaterialItem>();
    /**
     * Created during activity construction on the main thread, so runnables posted here run on the
     * UI thread, where onEvent touches views.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the whole activity lifetime so onEvent receives download events; it is
        // balanced by the unregister in onDestroy.
        EventBus.getDefault().register(this);
        // Missing extra yields -1, which is still sent as the class id in list requests and passed
        // on to the chooser.
        classId = getIntent().getIntExtra("id", -1);
        setContentView(R.layout.activity_class_material);
        setTitle(R.string.lecture);
        initTitleBar();
        // Opens the chooser for this class; the new material appears because onResume calls
        // loadMaterials when this activity comes back.
        setRightButton(R.string.add, 0, new OnClickListener() {

            @Override
            public void onClick(View v) {
                TCAgent.onEvent(ClassMaterialActivity.this,
                        getString(R.string.class_material_page_btnAdd_click));
                Intent intent = new Intent(ClassMaterialActivity.this, ChooseMaterialActivity.class);
                intent.putExtra("id", classId);
                startActivityForResult(intent, REQUEST_CHOOSE_MATERIAL);
            }
        });
        // In-memory and disk caching with RGB_565 keeps the file-type icons cheap; both empty and
        // failed URIs fall back to the load-failed picture.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed).build();
        refreshView = (PullToRefreshScrollView) this.findViewById(R.id.ptrsv_material);
        // Only pull-down is enabled, so onPullUpToRefresh is never triggered and stays empty.
        refreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                loadMaterials();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            }

        });
        materialList = (ListLinearLayout) findViewById(R.id.llv_material);
        adapter = new MaterialAdapter(this);
        // The adapter reads the outer materials list directly, so the layout redraws whenever
        // refresh() is called.
        materialList.setProvider(adapter);
        materialList.setOnItemClickListener(this);
        handleButton = (Button) findViewById(R.id.btn_handle_material);
        handleButton.setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.et_keyword);
        clearButton = (ImageView) findViewById(R.id.iv_delete);
        searchButton = (Button) findViewById(R.id.btn_search);
        clearButton.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Must come before super.onDestroy so no further events reach a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("ClassMaterialActivity", "onResume");
        TCAgent.onPageStart(this, getString(R.string.class_material_page));
        // Reloading on every resume picks up changes made in the chooser or elsewhere, at the cost
        // of one request per resume.
        loadMaterials();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getString(R.string.class_material_page));
    }

    /**
     * Builds a new async service for each call and requests the class's materials filtered by the
     * current search text. The callback replaces the whole list, so download state held on old
     * items is dropped. Later DownloadEvents reattach to the new items by URL.
     */
    final void loadMaterials() {
        IAidToolShare service = new TalrorelServiceBuilder<IAidToolShare>(IAidToolShare.class)
                .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option())).async(true)
                .baseUrl("https://api2.learning.example/api_common")
                .registerCallback(new ResponseCallback("getAidToolShareList", this) {

                    @Override
                    public void onResponse(Object response, int id) {
                        AidToolShareListResponse listRep = (AidToolShareListResponse) response;
                        // Ends the pull-to-refresh spinner whether the load came from a pull, a
                        // resume or a search.
                        refreshView.onRefreshComplete();
                        List<AidToolShareInfo> items = listRep.getItems();
                        // A null item list from the server gives an empty list, which leads to the
                        // no-content branch below.
                        List<MaterialItem> list = new ArrayList<MaterialItem>();
                        if (items != null) {
                            for (AidToolShareInfo item : items) {
                                MaterialItem mi = new MaterialItem();
                                mi.shareInfo = item;
                                list.add(mi);
                            }
                        }
                        // Must be assigned before the getCount() check, because getCount reads
                        // this field.
                        materials = list;
                        // An empty result shows the no-content image and hides the download-all
                        // button, since there is nothing to download.
                        if (adapter.getCount() > 0) {
                            findViewById(R.id.iv_no_content).setVisibility(View.INVISIBLE);
                            findViewById(R.id.btn_handle_material).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.iv_no_content).setVisibility(View.VISIBLE);
                            findViewById(R.id.btn_handle_material).setVisibility(View.INVISIBLE);
                        }
                        materialList.refresh();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Stops the spinner before delegating error handling to ResponseCallback,
                        // otherwise a failed pull would keep spinning.
                        refreshView.onRefreshComplete();
                        super.onError(call, e, id);
                    }
                }).build();

        AidToolShareRequest req = new AidToolShareRequest();
        req.setSession(UserSessionManager.getInstance().getSession());
        req.setClassId(classId);
        // The trimmed keyword is sent even when empty; a blank search box therefore sends an empty
        // filter string.
        req.setToolNm(searchInput.getText().toString().trim());
        try {
            service.getAidToolShareList(req);
        } catch (BusException e) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the download-directory path for fileName only if its canonical form stays inside
     * that directory, otherwise null. Example: "notes.pdf" becomes <dir>/notes.pdf and passes,
     * while "../notes.pdf" resolves to the parent directory, fails the prefix test and returns
     * null. An IOException while canonicalising also returns null. Callers treat null as a bad
     * URL.
     */
    private String resolveDestPath(String fileName) {
        File dir = CommonUtils.getDownloadDir();
        String path = dir.getAbsolutePath() + File.separator + fileName;
        try {
            // The trailing separator stops a sibling directory whose name starts with the download
            // directory's name from passing the prefix test.
            String base = dir.getCanonicalPath() + File.separator;
            if (new File(path).getCanonicalPath().startsWith(base)) {
                return path;
            }
        } catch (IOException e) {
        }
        return null;
    }

    @Override
    public void onItemClick(View v, View itemView, int position) {
        // The item is read before the rapid-click check so the whole body runs on a single lookup
        // of the clicked position.
        final MaterialItem item = adapter.getMaterial(position);
        // Repeated taps within the guard's window are ignored, so one tap cannot open two dialogs
        // or queue two downloads.
        if (!RapidClickGuard.isRapidClick()) {
            if (UrlValidator.isValidUrl(item.shareInfo.getUrl())) {
                ImageView ivDeleteRedl = (ImageView) itemView.findViewById(R.id.iv_delete_redl);
                ImageView ivShareCancelCheck = (ImageView) itemView
                        .findViewById(R.id.iv_share_cancel_check);
                ProgressBar pbDownload = (ProgressBar) itemView.findViewById(R.id.pb_download);
                // Status 2 and 3 only put the row's controls into the same layout getView uses for
                // those statuses; no download is started or opened. Any other status opens the
                // local copy if one exists, otherwise asks for confirmation.
                switch (item.download.getStatus()) {
                    case 2:
                        ivDeleteRedl.setVisibility(View.INVISIBLE);
                        ivShareCancelCheck.setImageResource(R.drawable.icon_x);
                        ivShareCancelCheck.setTag(3);
                        ivShareCancelCheck.setVisibility(View.VISIBLE);
                        pbDownload.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        ivDeleteRedl.setVisibility(View.VISIBLE);
                        ivShareCancelCheck.setImageResource(R.drawable.icon_x);
                        ivShareCancelCheck.setTag(3);
                        ivShareCancelCheck.setVisibility(View.VISIBLE);
                        pbDownload.setVisibility(View.VISIBLE);
                        break;
                    default:
                        ivDeleteRedl.setVisibility(View.INVISIBLE);
                        ivShareCancelCheck.setImageResource(R.drawable.icon_yichu);
                        ivShareCancelCheck.setTag(1);
                        ivShareCancelCheck.setVisibility(View.VISIBLE);
                        pbDownload.setVisibility(View.INVISIBLE);
                        // The lookup is by URL, so a file already downloaded from the same URL
                        // opens directly without a dialog.
                        File file = DownloadManager.getInstance().findDownloadedFile(
                                item.shareInfo.getUrl());
                        if (file != null) {
                            CommonUtils.openFile(file);
                        } else {
                            // Dialog arguments: the message, the right-hand button label and its
                            // colour; the left button and an outside tap only dismiss the dialog.
                            Bundle args = new Bundle();
                            args.putString("message",
                                    getString(R.string.do_you_want_to_download_the_file));
                            args.putString("right", getString(R.string.download));
                            args.putInt("rcolor", getResources().getColor(R.color.main_color));
                            ConfirmDialogFragment fragment = (ConfirmDialogFragment) ConfirmDialogFragment.instantiate(
                                    this, ConfirmDialogFragment.class.getName(), args);
                            fragment.setOpClickListener(new ConfirmDialogFragment.ConfirmDialogListener() {
                                @Override
                                public void onLeftClicked(DialogFragment dialog) {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onRightClicked(DialogFragment dialog) {
                                    dialog.dismiss();
                                    // Uses the server file name alone, with no extension appended,
                                    // unlike the restart path in getView.
                                    String destPath = resolveDestPath(item.shareInfo.getFileNm());
                                    if (destPath == null) {
                                        ClassMaterialActivity.this.showMessage(R.string.wrong_url);
                                        return;
                                    }
                                    DownloadInfoData info = new DownloadInfoData(
                                            item.shareInfo.getMimeType());
                                    info.setUrl(item.shareInfo.getUrl());
                                    info.setDestPath(destPath);
                                    // Only queues the download; row updates come later through
                                    // onEvent.
                                    DownloadManager.getInstance().enqueue(info);
                                }

                                @Override
                                public void onEmptyAreaClicked(DialogFragment dialog) {
                                    dialog.dismiss();
                                }
                            });
                            fragment.show(this);
                        }
                        break;
                }
            } else {
                // An invalid URL marks the item with status 3 so the redraw shows the restart icon
                // and progress bar, then explains with a message.
                materials.get(position).download.setStatus(3);
                materialList.refresh();
                showMessage(R.string.wrong_url);
            }
        }
    }

    /**
     * Handles three controls: download-all, clearing the search box, and running a search.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_handle_material:
                TCAgent.onEvent(this, getString(R.string.class_material_page_btnDownloadAll_click));
                if (!RapidClickGuard.isRapidClick()) {
                    // Walks every item. Status 2 items are skipped, as are URLs with a file
                    // already downloaded. Every other valid item is queued. Invalid URLs and
                    // unusable paths get status 3 and a redraw, matching the single-item
                    // behaviour.
                    for (int i = 0; i < materials.size(); i++) {
                        MaterialItem item = materials.get(i);
                        if (UrlValidator.isValidUrl(item.shareInfo.getUrl())) {
                            switch (item.download.getStatus()) {
                                case 2:
                                    break;
                                default:
                                    if (DownloadManager.getInstance().findDownloadedFile(
                                            item.shareInfo.getUrl()) == null) {
                                        String destPath = resolveDestPath(
                                                item.shareInfo.getFileNm());
                                        if (destPath == null) {
                                            materials.get(i).download.setStatus(3);
                                            materialList.refresh();
                                            // This break only leaves the switch, so the loop goes
                                            // on with the next item.
                                            break;
                                        }
                                        DownloadInfoData info = new DownloadInfoData(
                                                item.shareInfo.getMimeType());
                                        info.setUrl(item.shareInfo.getUrl());
                                        info.setDestPath(destPath);
                                        DownloadManager.getInstance().enqueue(info);
                                    }
                                    break;
                            }
                        } else {
                            materials.get(i).download.setStatus(3);
                            materialList.refresh();
                        }
                    }
                }
                break;
            case R.id.iv_delete:
                // Clears only the text; the list keeps the last search until a search or reload
                // runs.
                searchInput.setText("");
                break;
            case R.id.btn_search:
                if (!RapidClickGuard.isRapidClick()) {
                    // Rapid-click guarded so repeated taps do not start several overlapping list
                    // requests.
                    loadMaterials();
                }
                break;
        }
    }

    /**
     * Row provider for ListLinearLayout, backed directly by the outer materials list rather than a
     * copy. Positions passed in are indexes into that list.
     */
    final class MaterialAdapter extends DataProvider {
        private LayoutInflater inflater;

        public MaterialAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return materials.size();
        }

        public final MaterialItem getMaterial(int position) {
            return materials.get(position);
        }

        @Override
        public final Object getItem(int position) {
            return getMaterial(position);
        }

        /**
         * Binds one row, reusing the ViewHolder stored in the view's tag. Click listeners are set
         * again on every bind and capture this position and item, so they act on whatever
         * materials holds at that index when clicked.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder holder = null;
            if (view == null) {
                // Inflated without a parent, so the item layout's root layout parameters are not
                // applied here.
                view = inflater.inflate(R.layout.aid_material_item, null);
                holder = new ViewHolder();
                holder.thumb = (ImageView) view.findViewById(R.id.iv_thumb);
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.size = (TextView) view.findViewById(R.id.tv_size);
                holder.deleteRedl = (ImageView) view.findViewById(R.id.iv_delete_redl);
                holder.shareCancel = (ImageView) view.findViewById(R.id.iv_share_cancel_check);
                holder.progress = (ProgressBar) view.findViewById(R.id.pb_download);
                holder.infoLayout = (LinearLayout) view.findViewById(R.id.ll_material_info);
                holder.favorNum = (TextView) view.findViewById(R.id.tv_favor_num);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            final MaterialItem item = getMaterial(position);
            holder.title.setText(item.shareInfo.getToolNm());
            // getFavNum() is unboxed with intValue(), so a null count would throw here; the result
            // reads like "12" followed by the localized suffix.
            holder.favorNum.setText(item.shareInfo.getFavNum().intValue()
                    + getResources().getString(R.string.student_favor));// 赞
            
            // The size is turned into a string and handed to formatSize for a readable form.
            holder.size.setText(CommonUtils.formatSize(item.shareInfo.getSize() + ""));
            ImageLoader.getInstance().displayImage(
                    "" + CommonUtils.getFileIconUrl(item.shareInfo.getMimeType()), holder.thumb,
                    imageOptions);
            // Tag 2 marks the restart icon; the icon's own click handler does not read it.
            holder.deleteRedl.setImageResource(R.drawable.icon_chengxingxiazai);
            holder.deleteRedl.setTag(2);
            // Status selects the controls. Status 1 and unknown statuses show only the remove icon
            // (tag 1). Status 2 shows the cancel icon (tag 3) and the progress bar. Status 3 also
            // shows the restart icon. The shareCancel tag decides what its click handler does.
            switch (item.download.getStatus()) {
                case 1:
                    holder.deleteRedl.setVisibility(View.INVISIBLE);
                    holder.shareCancel.setImageResource(R.drawable.icon_yichu);
                    holder.shareCancel.setTag(1);
                    holder.shareCancel.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    holder.deleteRedl.setVisibility(View.INVISIBLE);
                    holder.shareCancel.setImageResource(R.drawable.icon_x);
                    holder.shareCancel.setVisibility(View.VISIBLE);
                    holder.shareCancel.setTag(3);
                    holder.progress.setVisibility(View.VISIBLE);
                    // Progress is shown only for an event that has a real id; an item whose event
                    // was built from -1 shows an empty bar.
                    if (item.download.getEventId() != -1) {
                        holder.progress.setProgress(item.download.getProgress());
                        holder.progress.setSecondaryProgress(0);
                    } else {
                        holder.progress.setProgress(0);
                        holder.progress.setSecondaryProgress(0);
                    }
                    break;
                case 3:
                    holder.deleteRedl.setVisibility(View.VISIBLE);
                    holder.shareCancel.setImageResource(R.drawable.icon_x);
                    holder.shareCancel.setTag(3);
                    holder.shareCancel.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.VISIBLE);
                    // For status 3 the last progress goes to the secondary bar, and only for a -1
                    // event id; a real event id shows an empty bar.
                    if (item.download.getEventId() == -1) {
                        holder.progress.setProgress(0);
                        holder.progress.setSecondaryProgress(item.download.getProgress());
                    } else {
                        holder.progress.setProgress(0);
                        holder.progress.setSecondaryProgress(0);
                    }
                    break;
                default:
                    holder.deleteRedl.setVisibility(View.INVISIBLE);
                    holder.shareCancel.setImageResource(R.drawable.icon_yichu);
                    holder.shareCancel.setTag(1);
                    holder.shareCancel.setVisibility(View.VISIBLE);
                    holder.progress.setVisibility(View.INVISIBLE);
                    break;
            }
            // Final copy so the anonymous listeners can update this row's views.
            final ViewHolder clickHolder = holder;
            // Restart: switches the row to the downloading look at once, resets the item's event,
            // then queues a new download, or falls back to status 3 with a message.
            holder.deleteRedl.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!RapidClickGuard.isRapidClick()) {
                        ((ImageView) v).setVisibility(View.INVISIBLE);
                        clickHolder.shareCancel.setVisibility(View.VISIBLE);
                        clickHolder.shareCancel.setImageResource(R.drawable.icon_x);
                        clickHolder.shareCancel.setTag(3);
                        clickHolder.progress.setVisibility(View.VISIBLE);
                        clickHolder.progress.setProgress(0);
                        clickHolder.progress.setSecondaryProgress(0);
                        // Replacing the event drops the old progress, so a redraw before the first
                        // new event shows an empty bar.
                        materials.get(position).download = new DownloadEvent(-1);
                        // Unlike the other download paths, this name adds a dot and the extension
                        // taken from the URL, e.g. "lesson" with a .pdf URL becomes "lesson.pdf".
                        String destPath = resolveDestPath(item.shareInfo.getFileNm() + "."
                                + CommonUtils.getFileExtension(item.shareInfo.getUrl()));
                        if (UrlValidator.isValidUrl(materials.get(position).shareInfo.getUrl())
                                && destPath != null) {
                            DownloadInfoData info = new DownloadInfoData(
                                    item.shareInfo.getMimeType());
                            info.setUrl(item.shareInfo.getUrl());
                            info.setDestPath(destPath);
                            DownloadManager.getInstance().enqueue(info);
                        } else {
                            materials.get(position).download.setStatus(3);
                            materialList.refresh();
                            showMessage(R.string.wrong_url);
                        }
                    }
                }
            });
            // Tag 3 cancels a download and resets the row to the remove icon. Tag 1 deletes the
            // shared material on the server. A missing tag does nothing.
            holder.shareCancel.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!RapidClickGuard.isRapidClick()) {
                        Object tag = v.getTag();
                        if (tag != null) {
                            switch ((Integer) tag) {
                                case 3:
                                    // Resetting the event before cancelling means a later redraw
                                    // shows the row as not downloading.
                                    materials.get(position).download = new DownloadEvent(-1);
                                    clickHolder.progress.setVisibility(View.INVISIBLE);
                                    clickHolder.progress.setProgress(0);
                                    clickHolder.progress.setSecondaryProgress(0);
                                    ((ImageView) v).setImageResource(R.drawable.icon_yichu);
                                    ((ImageView) v).setTag(1);
                                    clickHolder.deleteRedl.setVisibility(View.INVISIBLE);
                                    DownloadManager.getInstance().cancel(item.shareInfo.getUrl());
                                    break;
                                case 1:
                                    // Keeps the item object rather than the index so the removal
                                    // below still finds it if the list changes before the response
                                    // arrives.
                                    final MaterialItem tmp = materials.get(position);
                                    IAidToolShare service = new TalrorelServiceBuilder<IAidToolShare>(
                                            IAidToolShare.class)
                                            .handler(
                                                    OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                                            .async(true)
                                            .baseUrl("https://api2.learning.example/api_common")
                                            .registerCallback(
                                                    new ResponseCallback(
                                                            "deleteAidToolShare",
                                                            ClassMaterialActivity.this) {

                                                        @Override
                                                        public void onResponse(Object response,
                                                                int id) {
                                                            // Starts an async reload, then removes the item
                                                            // locally so the row disappears at once. The local
                                                            // copy is also deleted by URL.
                                                            loadMaterials();
                                                            DownloadManager.getInstance()
                                                                    .deleteDownloaded(tmp.shareInfo
                                                                            .getUrl());
                                                            materials.remove(tmp);
                                                            materialList.refresh();
                                                        }
                                                    }).build();
                                    AidToolShareRequest req = new AidToolShareRequest();
                                    req.setSession(UserSessionManager.getInstance().getSession());
                                    req.setId(tmp.shareInfo.getId());
                                    try {
                                        service.deleteAidToolShare(req);
                                    } catch (BusException e) {
                                    }
                                    break;
                            }
                        }
                    }
                }
            });
            return view;
        }
    }

    /**
     * Holds one row's child views so getView and the click listeners avoid repeated lookups.
     */
    final class ViewHolder {
        public ImageView thumb;
        public TextView title;
        public TextView size;
        public ImageView shareCancel;
        public ImageView deleteRedl;
        public ProgressBar progress;
        public LinearLayout infoLayout;
        public TextView favorNum;// 赞
    }

    /**
     * Receives download events and applies them on the UI thread. The event is matched to items by
     * URL through the manager's stored info. An unknown event id does nothing.
     */
    public void onEvent(final DownloadEvent event) {
        handler.post(new Runnable() {

            @Override
            public void run() {
        // Resolves the event id to its queued download info, whose URL is the only link back to a
        // row.
        DownloadInfoData info = DownloadManager.getInstance().getDownloadInfo(event.getEventId());
        if (info != null) {
            for (int i = 0; i < materials.size(); i++) {
                // Every item with that URL gets the event, so duplicate URLs update together.
                if (materials.get(i).shareInfo.getUrl().equals(info.getUrl())) {
                    // Storing the event first means any later redraw reflects it, even for
                    // statuses handled below by a full refresh.
                    materials.get(i).download = event;
                    switch (event.getStatus()) {
                        case 1:
                            // Statuses 1 and 3 redraw the whole list. Status 2 patches only the
                            // row's views, which avoids rebuilding rows on each progress tick.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    materialList.refresh();
                                }
                            });
                            break;
                        case 2:
                            // Copied into a final local so the posted runnable can reach the row's
                            // index.
                            final int position = i;
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Assumes the layout's child at this index is this item's row,
                                    // so child order must match the materials list.
                                    ProgressBar pbar = (ProgressBar) materialList
                                            .getChildAt(position)
                                            .findViewById(R.id.pb_download);
                                    if (pbar.getVisibility() != View.VISIBLE) {
                                        pbar.setVisibility(View.VISIBLE);
                                    }
                                    pbar.setProgress(event.getProgress());
                                    ImageView iv = (ImageView) materialList.getChildAt(position)
                                            .findViewById(R.id.iv_delete_redl);
                                    if (iv.getVisibility() != View.INVISIBLE) {
                                        iv.setVisibility(View.INVISIBLE);
                                    }
                                    ImageView shareCancelView = (ImageView) materialList.getChildAt(position)
                                            .findViewById(R.id.iv_share_cancel_check);
                                    if (shareCancelView.getVisibility() != View.VISIBLE) {
                                        shareCancelView.setVisibility(View.VISIBLE);
                                    }
                                    // Retags the cancel icon only when needed, so its click
                                    // handler cancels instead of deleting while a download runs.
                                    if (((Integer) shareCancelView.getTag()) != 3) {
                                        shareCancelView.setImageResource(R.drawable.icon_x);
                                        shareCancelView.setTag(3);
                                    }
                                }
                            });
                            break;
                        case 3:
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    materialList.refresh();
                                }
                            });
                            break;
                    }
                }
            }
        }
            }
        });
    }
}
