/*
 * Lets a teacher pick up to four of their own FAQ entries from a pull-to-refresh list and share
 * them to a class group, which is identified by the int "id" intent extra. The list is loaded from
 * the server in onResume and on pull-down. Each load replaces items, which SimpleAdapter reads
 * directly, and turns the share area on or off. Row taps add or remove entries in selectedItems,
 * which also sets each row's check mark. Tapping share sends the joined FAQ ids through FaqApi.
 * When the server answers with resultCode 0, it sends one CustomerMessage per selection to the
 * group on a background HandlerThread, then closes with RESULT_OK.
 */
package com.talrorel.teacher.home.course.rongmessage;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.PromptDialogFragment;
import com.talrorel.teacher.common.api.FaqApi;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.util.RapidClickGuard;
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
import java.util.List;

import okhttp3.Call;

import org.json.JSONObject;

public class ChooseSimpleActivity extends BaseActivity implements View.OnClickListener {

    private PullToRefreshListView listView;
    private SimpleAdapter adapter;
    private FrameLayout shareContainer;
    /**
     * Current server list. Each successful load replaces it as a whole and never edits it in
     * place. SimpleAdapter reads it for its count, its items and its rows.
     */
    private List<TypicalFaqOwnListItem> items = new ArrayList<>();
    /**
     * Entries chosen for sharing, kept in tap order. That order decides the order of the ids sent
     * to the server and of the group messages. A pull-down refresh clears it, but the load in
     * onResume does not.
     */
    List<TypicalFaqOwnListItem> selectedItems = new ArrayList<>();
    /**
     * Image options shared by all row thumbnails: cached in memory and on disk, decoded as
     * RGB_565, and rounded by the round_corner dimension. Placeholder images show while loading
     * and for empty or failed URLs.
     */
    private DisplayImageOptions imageOptions;
    /**
     * Group to share to, taken from the "id" intent extra, or -1 when the extra is absent. It is
     * sent as text both to the share API and as the Rong group conversation target.
     */
    private int targetId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_simple);
        targetId = getIntent().getIntExtra("id", -1);
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .displayer(new RoundedBitmapDisplayer(
                        getResources().getDimensionPixelSize(R.dimen.round_corner))
                ).build();
        setupTitleBar();
        // Registers this activity as the title-bar click listener; in onClick, a click on the
        // rl_right view finishes the screen.
        setTitleBarButtons(R.string.cancel, 0, this);
        setTitle(R.string.select_simple);
        listView = (PullToRefreshListView) findViewById(R.id.ptrlv_simple);
        adapter = new SimpleAdapter(this);
        listView.setAdapter(adapter);
        // Only pull-down is enabled, so the pull-up handler below is left empty.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // A pull-down starts over with no selection before reloading. The rows lose their
                // check marks once the response calls notifyDataSetChanged.
                selectedItems.clear();
                loadFaqList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // At most 4 items can be selected for sharing
                if (selectedItems.size() < 4) {
                    // Below the limit a tap toggles the row: it ticks and adds an unselected row,
                    // or unticks and removes a selected one. The check mark on the tapped view is
                    // set directly, so the row updates without a notifyDataSetChanged.
                    if (!selectedItems.contains(parent.getAdapter().getItem(position))) {
                        ((ImageView) view.findViewById(R.id.iv_check_delete)).setSelected(true);
                        selectedItems.add((TypicalFaqOwnListItem) (parent.getAdapter().getItem(position)));
                    } else {
                        ((ImageView) view.findViewById(R.id.iv_check_delete)).setSelected(false);
                        selectedItems.remove((TypicalFaqOwnListItem) (parent.getAdapter().getItem(position)));
                    }
                } else {
                    // Once four are selected, a new row is refused with a prompt. A selected row
                    // can still be unticked, so the user can swap choices. For example, with four
                    // ticked, tapping a fifth shows the dialog, while tapping one of the four
                    // drops the count to three.
                    if (!selectedItems.contains(parent.getAdapter().getItem(position))) {
                        Bundle args = new Bundle();
                        args.putString("title", getString(R.string.warm_tip));
                        // The cap 4 is passed as the format argument, so the message states the
                        // same limit as the check above.
                        args.putString("message", String.format(
                                getString(R.string.you_just_can_share_some_items),
                                4));
                        PromptDialogFragment promptDialog = (PromptDialogFragment)
                                PromptDialogFragment.instantiate(ChooseSimpleActivity.this,
                                        PromptDialogFragment.class.getName(), args);
                        // The prompt's button only dismisses the dialog, and the selection stays
                        // as it was.
                        promptDialog.setOpClickListener(new PromptDialogFragment.OpClickListener() {
                            @Override
                            public void onPromptClicked(DialogFragment dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onEmptyAreaClicked(DialogFragment dialog) {
                            }
                        });
                        promptDialog.setOnDismissListener(new PromptDialogFragment.DismissListener() {
                        });
                        promptDialog.show(ChooseSimpleActivity.this);
                    } else {
                        ((ImageView) view.findViewById(R.id.iv_check_delete)).setSelected(false);
                        selectedItems.remove((TypicalFaqOwnListItem) (parent.getAdapter().getItem(position)));
                    }
                }
            }
        });
        // Share area. It stays unclickable until a load returns at least one entry.
        shareContainer = (FrameLayout) findViewById(R.id.fl_share);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page timing opens here and closes in onPause under the same page name string.
        TCAgent.onPageStart(this, getString(R.string.class_simple_share_page));
        // Reloads on every resume, including the first one after onCreate. Returning to the screen
        // therefore refreshes the list but keeps the current selection.
        loadFaqList();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getString(R.string.class_simple_share_page));
    }

    /**
     * Builds a fresh async client for the FAQ-list interface on each call and requests the FAQ
     * list for the current session. Both the response path and the error path end the
     * pull-to-refresh animation, so the spinner does not stay on.
     */
    final void loadFaqList() {
        ITypicalFaqOwnList itf = (ITypicalFaqOwnList) new TalrorelServiceBuilder(
                ITypicalFaqOwnList.class)
                .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                .async(true)
                .baseUrl("https://api2.classroom.example/api_tchr")
                .registerCallback(new ResponseCallback<TypicalFaqOwnListRequest, TypicalFaqOwnListResponse>("run", this) {
                    @Override
                    public void onResponse(TypicalFaqOwnListResponse response, int i) {
                        listView.onRefreshComplete();
                        // Entries already in selectedItems show as ticked after the reload only
                        // when equals matches an entry in the new list.
                        items = response.getItems();
                        // An empty list greys out the share area and removes its listener, so
                        // sharing needs at least one entry to choose from.
                        if (items.size() > 0) {
                            shareContainer.setBackgroundResource(R.color.main_color);
                            shareContainer.setOnClickListener(ChooseSimpleActivity.this);
                        } else {
                            shareContainer.setBackgroundResource(R.color.edit_text);
                            shareContainer.setOnClickListener(null);
                        }
                        // getCount reads items directly, so it already reflects the new list here,
                        // before notifyDataSetChanged. The no-content image shows only for an
                        // empty list.
                        if (adapter.getCount() > 0) {
                            findViewById(R.id.iv_no_content)
                                    .setVisibility(View.INVISIBLE);
                        } else {
                            findViewById(R.id.iv_no_content)
                                    .setVisibility(View.VISIBLE);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Call call, Exception e, int i) {
                        listView.onRefreshComplete();
                        // After stopping the refresh indicator, the error is passed on to
                        // ResponseCallback's own handling.
                        super.onError(call, e, i);
                    }
                })
                .build();
        TypicalFaqOwnListRequest request = new TypicalFaqOwnListRequest();
        request.setSession(UserSessionManager.getInstance().getSession());
        request.setAction(0);
        // Pull-up paging is disabled, so the whole list must arrive in this single request with
        // length 9999; action is set to 0.
        request.setLength(9999);
        itf.run(request);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // rl_right is the title-bar view wired in onCreate; leaving this way sets no result.
            case R.id.rl_right:
                finish();
                break;
            case R.id.fl_share:
                // The analytics event is logged on every tap, before the rapid-click guard filters
                // out repeats.
                TCAgent.onEvent(this, getString(R.string.class_simple_share_page_btnShare_click));
                if (!RapidClickGuard.isRapidClick()) {
                    // An empty selection shows a prompt and stops here, so the id join below
                    // always has at least one element.
                    if (selectedItems == null || selectedItems.isEmpty()) {
                        showMessage(R.string.please_select_one_simple);
                        break;
                    }
                    showLoading();
                    // Comma-separated ids of the selected items
                    StringBuilder idString = new StringBuilder();
                    int size = selectedItems.size();
                    int si;
                    // Joins the ids with commas. The loop appends every id but the last, each
                    // followed by a comma, and si ends at size - 1 for the final one. For ids 7, 9
                    // and 12 it gives "7,9,12"; for a single id 7 the loop is skipped and the
                    // result is "7".
                    for (si = 0; si < size - 1; si++) {
                        idString.append(selectedItems.get(si).getFaqId()).append(",");
                    }
                    idString.append(selectedItems.get(si).getFaqId());
                    // Both arguments travel as strings: the joined FAQ ids and the group id.
                    new FaqApi().shareFaq(idString.toString(), targetId + "", new JsonCallback() {
                        @Override
                        public void onResponse(Object response, int i) {
                            JSONObject json = (JSONObject) response;
                            if (null != json) {
                                int resultCode = json.optInt("resultCode");
                                // Group messages are sent only after the server accepts the share.
                                // Otherwise the server's resultMsg is shown, and the screen stays
                                // open with the selection intact.
                                if (0 == resultCode) {
                                    showMessage(R.string.share_to_class_success);
                                    // A dedicated HandlerThread runs the sends off the main
                                    // thread. The activity finishes right after posting them,
                                    // while the tasks wait on that thread's looper.
                                    final HandlerThread thread = new HandlerThread("Classroom");
                                    thread.start();
                                    Handler handler = new Handler(thread.getLooper());
                                    // Send one group message per shared item, spaced 250 ms apart
                                    for (int index = 0; index < selectedItems.size(); index++) {
                                        // The first message is posted with no delay and every
                                        // later one at 250 ms, so three items run at 0, 250 and
                                        // 250 ms, in the order posted. Each task captures its id,
                                        // title and picture URL now; its content is always empty.
                                        handler.postDelayed(new SendMessageTask(selectedItems.get(index).getFaqId() + "",
                                                        selectedItems.get(index).getQstnCmmnt() + "",
                                                        "",
                                                        selectedItems.get(index).getQstnPctr()),
                                                index == 0 ? 0 : 250);
                                    }
                                    // Posted last with the same 250 ms delay, the quit task is
                                    // queued after the sends due at that time, so the looper stops
                                    // after handing them to the Rong client.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            thread.quit();
                                        }
                                    }, 250);
                                    // RESULT_OK tells the caller that the share succeeded.
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                } else {
                                    showMessage(json.optString("resultMsg"));
                                }
                            }
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            // The loading indicator shown before the request is hidden here,
                            // outside onResponse.
                            hideLoading();
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runnable that builds one SIMPLE CustomerMessage from a shared FAQ and sends it to the group
     * named by the activity's targetId. The FAQ id becomes the message id, which
     * CustomerMessageProvider later parses to open FAQDetailActivity. Send results are ignored.
     * When the Rong instance or its client is null, nothing is sent.
     */
    final class SendMessageTask implements Runnable {

        private String faqId;
        private String title;
        private String content;
        private String imageUrl;

        public SendMessageTask(String faqId, String title, String content, String imageUrl) {
            this.faqId = faqId;
            this.title = title;
            this.content = content;
            this.imageUrl = imageUrl;
        }

        @Override
        public void run() {
            CustomerMessage customerMessage = CustomerMessage.obtain(faqId, title, content,
                    CustomerMessage.MessageType.SIMPLE, imageUrl);

            if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null) {
                RongIM.getInstance().getRongIMClient().sendMessage(
                        Conversation.ConversationType.GROUP,
                        targetId + "", customerMessage,
                        null, null,
                        new RongIMClient.SendMessageCallback() {
                            @Override
                            public void onError(Integer messageId, RongIMClient.ErrorCode e) {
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
                        }
                );
            }
        }
    }

    /**
     * Adapter over the activity's items field rather than a copy, so a load only needs
     * notifyDataSetChanged to refresh the rows. Item ids are the row positions.
     */
    private final class SimpleAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public SimpleAdapter(Context ctx) {
            inflater = LayoutInflater.from(ctx);
        }

        @Override
        public final int getCount() {
            return items.size();
        }

        private TypicalFaqOwnListItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public final Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            TypicalFaqOwnListItem item;
            // The check mark is made visible only when a row is first inflated; its check state is
            // set from selectedItems for every row shown.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.class_simple_item, null);
                holder = new ViewHolder();
                holder.thumbView = (ImageView) convertView
                        .findViewById(R.id.iv_thumb);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_title);
                holder.timeView = (TextView) convertView
                        .findViewById(R.id.tv_time);
                holder.checkView = (ImageView) convertView
                        .findViewById(R.id.iv_check_delete);
                holder.checkView.setVisibility(View.VISIBLE);
                holder.checkView.setSelected(false);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            item = getItemAt(position);
            // Check state is worked out again from selectedItems on every bind, so a recycled row
            // never keeps the previous row's tick.
            holder.checkView.setSelected(selectedItems.contains(item));
            holder.titleView.setText(item.getQstnCmmnt());
            // Creation time is shown as a date only, in yyyy-MM-dd form, from its millisecond
            // value.
            holder.timeView.setText(CommonUtils.formatDate(
                    "yyyy-MM-dd", item.getCreateTm().getTime()));
            // Thumbnails use the shared imageOptions, so an empty or failed picture URL shows the
            // load-failed image.
            ImageLoader.getInstance().displayImage(item.getQstnPctr(), holder.thumbView, imageOptions);

            return convertView;
        }
    }

    /**
     * Child views of one row, looked up once when the row is inflated and kept in its tag.
     */
    final class ViewHolder {
        public TextView titleView;
        public TextView timeView;
        public ImageView thumbView;
        public ImageView checkView;
    }
}
