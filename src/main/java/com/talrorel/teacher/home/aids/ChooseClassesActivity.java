/*
 * Lets a teacher pick one or more classes from a paged, pull-to-refresh list and share either FAQ
 * items or teaching materials to them. The FAQ ids and comments, or a JSON list of materials,
 * arrive in the launching Intent. The class list is fetched through ClassApi2 in onStart and on
 * each pull, merged into the classes field, sorted by class id and copied into ClassListAdapter.
 * Row taps toggle entries in selectedClasses, and the share button sends the chosen class ids to
 * the server. After the server accepts, one group chat message per item and class is posted
 * through RongIM from a background HandlerThread, and the activity finishes with RESULT_OK.
 */
package com.talrorel.teacher.home.aids;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.api.common.interfaces.IAidToolShare;
import com.talrorel.api.common.request.AidToolShareRequest;
import com.talrorel.api.tchr.response.AidToolInfo;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.api.ClassApi2;
import com.talrorel.teacher.common.api.FaqApi;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.bean.NetworkClassData;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.home.course.rongmessage.CustomerMessage;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tendcloud.tenddata.TCAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享到班级
 *
 */
public class ChooseClassesActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	/**
	 * Starts in PULL_FROM_START mode and switches to BOTH, which enables pull-up for older
	 * classes, once a first-page load returns at least 15 classes.
	 */
	PullToRefreshListView listView;
	ClassListAdapter classAdapter;
    int loadMode;
    private DisplayImageOptions displayOptions;
    /**
     * Classes the user has ticked, in tap order. Membership checks use NetworkClassData.equals,
     * and this order sets the order of ids in the comma-separated share request.
     */
    private List<NetworkClassData> selectedClasses = new ArrayList<NetworkClassData>();

    /**
     * Comma-separated ids from the Intent. A non-blank value selects FAQ sharing over material
     * sharing in onClick, onResume and onPause.
     */
    String faqIds;
    /**
     * Comma-separated ids of the selected classes. It is set just before a share request and split
     * again when the chat messages are posted.
     */
    String classIds;
    /**
     * Comma-separated comments, paired by index with the entries of faqIds when the messages are
     * built.
     */
    String faqComments;

    /**
     * True only until the first load response or completion flips it. As a result, only the first
     * load shows the progress dialog.
     */
    boolean showProgress = true;
	/**
	 * Merged class list kept in descending clsId order. Its first element bounds pull-down
	 * requests and its last element bounds pull-up requests.
	 */
	List<NetworkClassData> classes = new ArrayList<NetworkClassData>();
    /**
     * Stays empty unless the Intent carries non-blank JSON under "materials". It is used for
     * sharing only when faqIds is blank.
     */
    List<AidToolInfo> materials = new ArrayList<AidToolInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_classes);
        setTitle(R.string.choose_classes);
        initTitleBar();

        faqComments = getIntent().getStringExtra("faqCmmnts");
        faqIds = getIntent().getStringExtra("faqIds");

        String json = getIntent().getStringExtra("materials");
        final Gson gson = new Gson();
        // A blank or missing extra leaves materials as the empty list, so the material branch of
        // onClick is skipped.
        if (!StringUtils.isBlank(json)) {
            materials = gson.fromJson(json, new TypeToken<List<AidToolInfo>>(){}.getType());
        }

        // Thumbnails are cached in memory and on disk, decoded as RGB_565 to use less memory per
        // pixel, and drawn with rounded corners. A fallback picture covers a missing or failed
        // URL.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(R.dimen.round_corner)))
                .build();

        listView = (PullToRefreshListView) findViewById(R.id.ptrlv_classes);
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down asks for classes newer than the current newest. For example, with the
                // newest id at 40 this calls loadClasses(1, 41).
                if (classes.size() > 0) {
                    NetworkClassData data = classes.get(0);
                    loadClasses(1, data.getClsId() + 1);
                } else {
                    loadClasses(1, 0);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for classes older than the current oldest. For example, with the
                // oldest id at 26 this calls loadClasses(2, 25). An oldest id of 0 has nothing
                // below it, so only the refresh animation is ended.
                if (classes.size() > 0) {
                    NetworkClassData data = classes.get(classes.size() - 1);
                    if (data.getClsId() != 0) {
                        loadClasses(2, data.getClsId() - 1);
                    } else {
                        refreshView.onRefreshComplete();
                    }
                } else {
                    // With no classes loaded yet there is no bound to page from, so a first-page
                    // load is done instead.
                    loadClasses(1, 0);
                }
            }
        });

        classAdapter = new ClassListAdapter(this);
        listView.setAdapter(classAdapter);
		listView.setOnItemClickListener(this);

        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Reloads every time the activity becomes visible, using the same newer-than-newest rule
        // as pull-down.
        if (classes.size() > 0) {
            NetworkClassData data = classes.get(0);
            loadClasses(1, data.getClsId() + 1);
        } else {
            loadClasses(1, 0);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        // Must use the same condition as onResume so each page start has a matching end. The FAQ
        // page takes precedence, and nothing is tracked when neither faqIds nor materials is set.
        if (!StringUtils.isBlank(faqIds)) {
            TCAgent.onPageEnd(this, getString(R.string.class_simple_share_page));
        } else if (materials.size() > 0) {
            TCAgent.onPageEnd(this, getString(R.string.class_material_share_page));
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        if (!StringUtils.isBlank(faqIds)) {
            TCAgent.onPageStart(this, getString(R.string.class_simple_share_page));
        } else if (materials.size() > 0) {
            TCAgent.onPageStart(this, getString(R.string.class_material_share_page));
        }
    }

    /**
     * Mode 1 loads the first page or classes newer than pageIndex, and mode 2 loads older ones.
     * The response is handled by its own request's mode argument, not by the loadMode field.
     */
    private void loadClasses(final int mode, final int pageIndex) {

		if (showProgress) {
	        showProgressDialog();
	    }

        // Records the requested mode.
        loadMode = mode;
        new ClassApi2();
        ClassApi2.listNetClasses(1, mode, pageIndex,
                new JsonCallback() {

                    @Override
                    public void onResponse(Object response, int id) {

                        JSONObject json = (JSONObject) response;

                        // Cleared on the first response, so the dialog is not shown again. It also
                        // means the adapter-clearing check below always passes by the time it is
                        // reached.
                        if (showProgress) {
                            showProgress = !showProgress;
                        }

                        // A non-zero resultCode, or a missing result or netClsList, leaves the
                        // list unchanged. onAfter still ends the refresh and closes the dialog.
                        if ((json != null) && (json.optInt("resultCode")) == 0) {

                            JSONObject result = json.optJSONObject("result");
                            if (result != null) {

                                JSONArray items = result.optJSONArray("netClsList");
                                if (items != null) {

                                    Gson gson = new Gson();
                                    List<NetworkClassData> datas = gson.fromJson(items.toString(), new TypeToken<List<NetworkClassData>>() {
                                    }.getType());

                                    // An empty batch in mode 1 changes nothing. In mode 2 it means
                                    // there are no older classes.
                                    if (datas.size() != 0) {

                                        if (mode == 1) {

                                            // A batch of 15 or more is treated as a fresh first
                                            // page: it replaces the whole list and pull-up is
                                            // enabled. A smaller batch is merged into the classes
                                            // already held.
                                            if (datas.size() >= 15) {

                                                listView.setMode(PullToRefreshBase.Mode.BOTH);
                                                classes.clear();
                                                classes.addAll(datas);

                                            } else {

                                                // The HashSet drops duplicates using
                                                // NetworkClassData's equals and hashCode, but loses
                                                // order. The sort below restores the order.
                                                datas.addAll(classes);

                                                // 去重
                                                Set<NetworkClassData> filterSet = new HashSet<NetworkClassData>(datas);
                                                classes.clear();
                                                classes.addAll(filterSet);
                                            }

                                        } else {
                                            // Older classes from pull-up are appended without
                                            // removing duplicates.
                                            classes.addAll(datas);
                                        }

                                        // 按班级 ID 降序排列
                                        Collections.sort(classes, new Comparator<NetworkClassData>() {
                                            @Override
                                            public int compare(NetworkClassData lhs, NetworkClassData rhs) {
                                                // Subtraction gives descending order. For example,
                                                // ids 7 and 12 return 5, so 12 sorts first.
                                                return rhs.getClsId() - lhs.getClsId();
                                            }
                                        });

                                        if (!showProgress) {
                                            // The adapter is emptied and refilled from the whole
                                            // classes list on every non-empty response, so its
                                            // rows always mirror classes.
                                            classAdapter.clearItems();
                                        }

                                        for (NetworkClassData data : classes) {
                                            classAdapter.addItem(data);
                                        }

                                        // The empty-content image is shown only when no class rows
                                        // remain.
                                        if (classAdapter.getCount() > 0) {
                                            findViewById(R.id.iv_no_content).setVisibility(View.INVISIBLE);
                                        } else {
                                            findViewById(R.id.iv_no_content).setVisibility(View.VISIBLE);
                                        }

                                    } else if (mode == 2) {
                                        showMessage(R.string.no_more_data);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {

                        super.onAfter(id);

                        // The flag is also cleared here in case onResponse did not run. Either way
                        // the pull animation ends and the dialog closes, whether or not the load
                        // succeeded.
                        if (showProgress) {
                            showProgress = !showProgress;
                        }

                        listView.onRefreshComplete();
                        dismissProgressDialog();
                    }
                });
	}
	
	/**
	 * Holds its own copy of the rows, filled only from classes in loadClasses. Selection state is
	 * read from the enclosing activity's selectedClasses.
	 */
	final class ClassListAdapter extends BaseAdapter {

        private ArrayList<NetworkClassData> items = new ArrayList<NetworkClassData>();
        private LayoutInflater inflater;

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        public ClassListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void addItem(NetworkClassData item) {
            items.add(item);
            // Notifies on every added item, so a full refill triggers one notification per class.
            notifyDataSetChanged();
        }

        /**
         * Does not notify on its own and relies on the addItem calls that follow in loadClasses to
         * refresh the list.
         */
        public void clearItems() {
            items.clear();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // The check icon is set on every bind from selectedClasses, so a reused row shows the
            // selection state of the class it now displays.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.class_item, null);
                holder = new ViewHolder();
                holder.thumbView = (ImageView) convertView.findViewById(R.id.iv_thumb);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
                holder.checkView = (ImageView) convertView.findViewById(R.id.iv_check);
                // New rows start with a visible, unchecked icon before the selection state is
                // applied below.
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setImageResource(R.drawable.icom_weixuanze);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.checkView.setImageResource(selectedClasses.contains(items.get(position)) ? R.drawable.icon_xuanzhong : R.drawable.icom_weixuanze);
            holder.nameView.setText(items.get(position).getClassNm());
            // The class end date is shown formatted as yyyy-MM-dd.
            holder.timeView.setText(CommonUtils.formatDate("yyyy-MM-dd", items.get(position).getEndDt()));

            // Loads the course picture asynchronously into the reused ImageView, using the
            // rounded, cached options built in onCreate.
            ImageLoader.getInstance().displayImage(items.get(position).getCoursePictr(), holder.thumbView, displayOptions);

            return convertView;
        }

    }

    /**
     * Caches a row's child views as the row's tag, so getView avoids repeated findViewById calls.
     */
    final class ViewHolder {

        public ImageView thumbView;
        public TextView nameView;
        public TextView timeView;
        public ImageView checkView;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // The item is taken from the list's own adapter at the delivered position. The tapped
        // row's icon is updated directly, without rebinding the list.
        NetworkClassData data = (NetworkClassData) parent.getAdapter().getItem(position);
        if (!selectedClasses.contains(data)) {
            ((ImageView) view.findViewById(R.id.iv_check)).setImageResource(R.drawable.icon_xuanzhong);
            selectedClasses.add(data);
        } else {
            ((ImageView) view.findViewById(R.id.iv_check)).setImageResource(R.drawable.icom_weixuanze);
            selectedClasses.remove(data);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btn_share: {

                // Repeated quick taps are ignored so a share is not sent twice.
                if (!RapidClickGuard.isRapidClick()) {

                    // Nothing is sent until at least one class is ticked.
                    if (selectedClasses.isEmpty()) {
                        showMessage(R.string.please_select_class);
                        return;
                    }

                    showProgressDialog();

                    // Joins the class ids with commas and no trailing comma. For example, ids 12
                    // and 7 become "12,7".
                    StringBuilder builder = new StringBuilder();
                    for (int i = 0, len = selectedClasses.size(); i < len; i++) {
                        if (i == len - 1) {
                            builder.append(selectedClasses.get(i).getClsId());
                        } else {
                            builder.append(selectedClasses.get(i).getClsId()).append(",");
                        }
                    }

                    new FaqApi();
                    // FAQ sharing takes priority. Materials are shared only when faqIds is blank,
                    // and if both are absent no request is made.
                    if (!StringUtils.isBlank(faqIds)) {

                        classIds = builder.toString();
                        // The server records the share first. Chat messages are posted only after
                        // a resultCode of 0.
                        FaqApi.shareFaq(faqIds, classIds, new JsonCallback() {

                            @Override
                            public void onResponse(Object response, int id) {

                                JSONObject json = (JSONObject) response;

                                if (json != null) {
                                    if (json.optInt("resultCode") == 0) {

                                        showMessage(R.string.share_to_class_success);

                                        // A dedicated HandlerThread runs the RongIM sends off the
                                        // main thread, one posted task per message.
                                        final HandlerThread thread = new HandlerThread("EduApp");
                                        thread.start();

                                        Handler handler = new Handler(thread.getLooper());
                                        // Split back into arrays. Comments are indexed by the faq
                                        // index, so faqCmmnts needs at least as many entries as
                                        // faqIds.
                                        String[] faqIdArray  = faqIds.split(",");
                                        String[] faqCmntArray = faqComments.split(",");
                                        String[] classIdArray = classIds.split(",");

                                        int delay;
                                        int faqIdLength = faqIdArray.length;
                                        int classIdLen = classIdArray.length;
                                        // Posts one task per faq and class pair. For example, 2
                                        // faqs and 3 classes give 6 messages: the first faq's 3
                                        // run at once and the rest after 250 ms.
                                        for (int i = 0; i < faqIdLength; i++) {

                                            for (int j = 0; j < classIdLen; j++) {

                                                if (i == 0) {
                                                    delay = 0;
                                                } else {
                                                    delay = 250;
                                                }

                                                handler.postDelayed(
                                                        new SimpleShareTask(
                                                                faqIdArray[i],
                                                                faqCmntArray[i],
                                                                "",
                                                                "",
                                                                classIdArray[j]),
                                                        delay);

                                            }
                                        }

                                        // Quit is posted last with the largest delay, so it is
                                        // queued behind every send task. Any message still pending
                                        // when quit runs is discarded.
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                thread.quit();
                                            }
                                        }, 250);

                                        // The activity returns its result and finishes at once,
                                        // while the sends continue on the background thread.
                                        Intent intent = new Intent();
                                        setResult(RESULT_OK, intent);
                                        finish();

                                    } else {
                                        // The server's own message is shown when resultCode is
                                        // non-zero.
                                        showMessage(json.optString("resultMsg"));
                                    }
                                }
                                
                            }

                            @Override
                            public void onAfter(int id) {
                                // The dialog is closed after the request completes, whether it
                                // succeeded or failed.
                                super.onAfter(id);
                                dismissProgressDialog();
                            }
                        });

                    } else {

                        if (materials.size() > 0) {

                            classIds = builder.toString();

                            // Class ids are saved first because the builder is reused to join the
                            // tool ids.
                            builder = new StringBuilder();
                            for (int i = 0, len = materials.size(); i < len; i++) {
                                if (i == len - 1) {
                                    builder.append(materials.get(i).getId());
                                } else {
                                    builder.append(materials.get(i).getId()).append(",");
                                }
                            }

                            // A service proxy is built on each tap. With async set, the call below
                            // returns immediately and the outcome reaches this ResponseCallback.
                            IAidToolShare aidToolShare = (IAidToolShare) new TalrorelServiceBuilder(IAidToolShare.class)
                                    .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                                    .async(true)
                                    .baseUrl("https://api.eduapp.example/eduapp_api_common")
                                    .registerCallback(new ResponseCallback("insertAidToolShare", this) {

                                        @Override
                                        public void onResponse(Object response, int id) {
                                            showMessage(R.string.share_to_class_success);

                                            // Loops class-major: every material goes to the first
                                            // class with no delay, and to each other class after
                                            // 250 ms. For example, 3 classes and 2 materials give
                                            // 6 messages.
                                            String[] classIdArray = classIds.split(",");
                                            final HandlerThread thread = new HandlerThread("EduApp");
                                            thread.start();

                                            Handler handler = new Handler(thread.getLooper());
                                            int delay;
                                            for (int i = 0; i < classIdArray.length; i++) {

                                                for (int j = 0; j < materials.size(); j++) {

                                                    if (i == 0) {
                                                        delay = 0;
                                                    } else {
                                                        delay = 250;
                                                    }

                                                    handler.postDelayed(
                                                            new MaterialShareTask(
                                                                    materials.get(j).getId() + "",
                                                                    materials.get(j).getToolNm(),
                                                                    materials.get(j).getSize() + "",
                                                                    CommonUtils.getFileType(materials.get(j).getMimeType()) + "",
                                                                    materials.get(j).getMimeType(),
                                                                    classIdArray[i]),
                                                            delay);

                                                }
                                            }

                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    thread.quit();
                                                }
                                            }, 250);

                                            // As in the FAQ branch, the activity finishes while
                                            // the messages are still being sent.
                                            setResult(RESULT_OK);
                                            finish();
                                        }

                                        @Override
                                        public void onAfter(int id) {
                                            super.onAfter(id);
                                            dismissProgressDialog();
                                        }
                                    })
                                    .build();

                            // The request carries the current session, the comma-joined tool ids
                            // and the comma-joined class ids.
                            AidToolShareRequest request = new AidToolShareRequest();
                            request.setSession(UserSessionManager.getInstance().getSession());
                            request.setToolIds(builder.toString());
                            request.setClassIds(classIds);
                            try {
                                aidToolShare.insertAidToolShare(request);
                            } catch (BusException e) {
                                // A BusException thrown synchronously by the call is shown to the
                                // user as its result message.
                                showMessage(e.getResultMsg());
                            }
                        }
                    }
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Runs on the share HandlerThread and sends one FAQ to one class as a SIMPLE CustomerMessage.
     * The caller passes empty content and image URL.
     */
    final class SimpleShareTask implements Runnable {

        private String faqId;
        private String faqComment;
        private String content;
        private String imageUrl;
        private String classId;

        public SimpleShareTask(String faqId, String faqComment, String content, String imageUrl, String classId) {

            this.faqId = faqId;
            this.faqComment = faqComment;
            this.content = content;
            this.imageUrl = imageUrl;
            this.classId = classId;
        }

        @Override
        public void run() {

            CustomerMessage customerMessage = CustomerMessage.obtain(
                    faqId,
                    faqComment,
                    content,
                    CustomerMessage.MessageType.SIMPLE,
                    imageUrl);

            // When RongIM or its client is not available, this message is skipped without any
            // notice.
            if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                // The class id is used as the target id of a GROUP conversation. Both push
                // arguments are null, and the callbacks take no action on success or error.
                RongIM.getInstance().getRongIMClient().sendMessage(
                        Conversation.ConversationType.GROUP,
                        classId,
                        customerMessage,
                        null,
                        null,
                        new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                            }

                            @Override
                            public void onSuccess(Integer integer) {
                            }
                        },
                        new RongIMClient.ResultCallback<Message>() {
                            @Override
                            public void onSuccess(Message message) {
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }
                        });
            }
        }

    }

    /**
     * Runs on the share HandlerThread and sends one material's id, name, size, file type and MIME
     * type to one class as a MATERIAL CustomerMessage.
     */
    final class MaterialShareTask implements Runnable {

        private String toolId;
        private String toolName;
        private String toolSize;
        private String toolFileType;
        private String toolMimeType;
        private String classId;

        public MaterialShareTask(String toolId, String toolName, String toolSize, String toolFileType, String toolMimeType, String classId) {

            this.toolId = toolId;
            this.toolName = toolName;
            this.toolSize = toolSize;
            this.toolFileType = toolFileType;
            this.toolMimeType = toolMimeType;
            this.classId = classId;
        }

        @Override
        public void run() {

            CustomerMessage customerMessage = CustomerMessage.obtain(
                    toolId,
                    CustomerMessage.MessageType.MATERIAL,
                    toolName,
                    toolSize,
                    toolFileType,
                    toolMimeType
            );

            // Uses the same availability check and GROUP conversation target as SimpleShareTask,
            // with callbacks that take no action.
            if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                RongIM.getInstance().getRongIMClient().sendMessage(
                        Conversation.ConversationType.GROUP,
                        classId,
                        customerMessage,
                        null,
                        null,
                        new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                            }

                            @Override
                            public void onSuccess(Integer integer) {
                            }
                        },
                        new RongIMClient.ResultCallback<Message>() {
                            @Override
                            public void onSuccess(Message message) {
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                            }
                        });
            }
        }

    }
}
