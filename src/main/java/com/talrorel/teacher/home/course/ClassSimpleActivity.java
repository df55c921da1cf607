/*
 * Lists the FAQs shared to a class in a pull-to-refresh list and lets the teacher open, add or
 * remove them. loadSharedFaqs runs on every resume and every pull-down; its callback replaces
 * faqItems, ends the refresh animation, toggles the empty-content image and notifies FaqAdapter,
 * which reads faqItems directly to bind each row. Each row's delete icon sends a cancel-share
 * request and reloads the list once it succeeds. Tapping a row opens FAQDetailActivity for that
 * FAQ, and the Add button opens ChooseSimpleActivity for the same class. TCAgent records the page
 * start and end and the Add clicks.
 */
package com.talrorel.teacher.home.course;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.api.common.interfaces.ITypicalFaq;
import com.talrorel.api.common.request.TypicalFaqListSharedRequest;
import com.talrorel.api.common.response.TypicalFaqListSharedItem;
import com.talrorel.api.common.response.TypicalFaqListSharedResponse;
import com.talrorel.api.tchr.interfaces.ICancelTypicalFaqShared;
import com.talrorel.api.tchr.request.CancelTypicalFaqSharedRequest;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.home.course.rongmessage.ChooseSimpleActivity;
import com.talrorel.teacher.home.aids.faq.FAQDetailActivity;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ClassSimpleActivity extends BaseActivity {
    private FaqAdapter adapter;
    private DisplayImageOptions imageOptions;
    /**
     * Taken from the "id" intent extra, -1 when absent; passed to ChooseSimpleActivity and used as
     * the class filter of the list request.
     */
    private Integer classId;
    private PullToRefreshListView refreshListView;
    /**
     * Shared between the list callback, which replaces it whole, and FaqAdapter, which reads it on
     * every call.
     */
    private List<TypicalFaqListSharedItem> faqItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classId = this.getIntent().getIntExtra("id", -1);
        setContentView(R.layout.activity_class_simple);
        setTitle(R.string.class_simple);
        initTitleBar();
        // Sends an analytics event, then opens the FAQ chooser with this class id under request
        // code 100.
        setRightButton(R.string.add, 0, new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                TCAgent.onEvent(ClassSimpleActivity.this, getString(R.string.class_simple_page_btnAdd_click));

                Intent i = new Intent(ClassSimpleActivity.this, ChooseSimpleActivity.class);
                i.putExtra("id", classId);
                ClassSimpleActivity.this.startActivityForResult(i, 100);
            }
        });
        // Thumbnails are cached in memory and on disk, scaled exactly to the view, decoded as
        // RGB_565 and drawn with corners rounded by the round_corner dimension; loading and
        // failure states show placeholder images.
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_picture_loading)
                .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
                .showImageOnFail(R.mipmap.ic_picture_loadfailed)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(
                        this.getResources().getDimensionPixelSize(R.dimen.round_corner)))
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        refreshListView = (PullToRefreshListView) findViewById(R.id.ptrlv_simple);
        adapter = new FaqAdapter();
        refreshListView.setAdapter(adapter);
        // Only pull-down is enabled, so the empty pull-up handler below is never reached.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新，需要重新加载
                loadSharedFaqs();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            }
        });
        // The clicked row's FAQ id is passed to the detail screen.
        refreshListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TypicalFaqListSharedItem item = (TypicalFaqListSharedItem) parent.getAdapter().getItem(position);
                Intent intent = new Intent(ClassSimpleActivity.this, FAQDetailActivity.class);
                intent.putExtra("from", 1);
                intent.putExtra("id", item.getFaqId());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same label, so each visible span is
        // reported as one page view.
        TCAgent.onPageStart(this, getString(R.string.class_simple_page));
        loadSharedFaqs();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TCAgent.onPageEnd(this, getString(R.string.class_simple_page));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
     */
    final class ViewHolder{
        public ImageView thumb;
        public TextView title;
        public TextView time;
        public TextView favorNum;
        public ImageView deleteButton;
    }

    /**
     * Holds no data of its own; replacing faqItems followed by notifyDataSetChanged is enough to
     * show new content.
     */
    private final class FaqAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return faqItems.size();
        }

        @Override
        public Object getItem(int i) {
            return this.itemAt(i);
        }

        private TypicalFaqListSharedItem itemAt(int i) {
            return faqItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as the item id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final ViewHolder holder;
            // A new row is inflated only when the list offers no recycled view; otherwise the
            // holder stored in the tag is reused.
            if (view == null) {
                LayoutInflater inflater = LayoutInflater.from(ClassSimpleActivity.this);
                view = inflater.inflate(R.layout.class_simple_item, null);
                holder = new ViewHolder();
                holder.thumb = (ImageView) view.findViewById(R.id.iv_thumb);
                holder.title = (TextView) view.findViewById(R.id.tv_title);
                holder.time = (TextView) view.findViewById(R.id.tv_time);
                holder.favorNum = (TextView) view.findViewById(R.id.tv_favor_num);
                holder.deleteButton = (ImageView) view.findViewById(R.id.iv_check_delete);
                // The delete icon is set once at inflation, as it is the same for every row.
                holder.deleteButton.setImageResource(R.drawable.icon_shanch);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            final TypicalFaqListSharedItem item = itemAt(i);
            holder.title.setText(item.getQstnCmmnt());
            holder.time.setText(CommonUtils.formatDate(
                    "yyyy-MM-dd HH:mm", item.getShareTm().getTime()));
            // The favourite count is shown as a whole number followed by the student_favor text.
            holder.favorNum.setText(item.getFavNum().intValue() + getResources().getString(R.string.student_favor));
            ImageLoader.getInstance().displayImage(item.getQstnPctr(), holder.thumb, imageOptions);
            // 点击删除按钮
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds its own service; a successful cancel reloads the list from
                    // the server instead of removing the row locally.
                    ICancelTypicalFaqShared cancelTypicalFaqSharedService = new TalrorelServiceBuilder<>(
                            ICancelTypicalFaqShared.class)
                            .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                            .async(true)
                            .baseUrl("https://api2.teaching-platform.example/platform_api_tchr")
                            .registerCallback(
                                    new ResponseCallback<CancelTypicalFaqSharedRequest, Object>("run", ClassSimpleActivity.this) {
                                        @Override
                                        public void onResponse(Object response, int id) {
                                            loadSharedFaqs();
                                        }
                                    }).build();
                    CancelTypicalFaqSharedRequest cancelTypicalFaqSharedRequest = new CancelTypicalFaqSharedRequest();
                    cancelTypicalFaqSharedRequest.setSession(UserSessionManager.getInstance().getSession());
                    // The share id, not the FAQ id, identifies which share is cancelled.
                    cancelTypicalFaqSharedRequest.setFaqShareId(item.getFaqShareId());
                    // A BusException is swallowed, so the list is not reloaded and the row stays.
                    try {
                        cancelTypicalFaqSharedService.run(cancelTypicalFaqSharedRequest);
                    } catch (BusException e) {
                        // ignore
                    }

                }
            });
            return view;
        }

    }



    /**
     * Fetches the class's shared FAQs asynchronously and rebinds the list on response; called from
     * onResume, pull-down and after a successful delete.
     */
    final void loadSharedFaqs() {
        ITypicalFaq typicalFaqService = new TalrorelServiceBuilder<>(
                ITypicalFaq.class)
                .handler(OkHttpHandler
                        .getInstance(new TalrorelHttpHandler.Option()))
                .async(true)
                .baseUrl("https://api2.teaching-platform.example/platform_api_common")
                .registerCallback(
                        new ResponseCallback<TypicalFaqListSharedRequest, TypicalFaqListSharedResponse>(
                                "listShared", this) {
                            @Override
                            public void onResponse(TypicalFaqListSharedResponse response,
                                                   int id) {
                                // The refresh animation is ended on success here and on error
                                // below, so the pull indicator never stays spinning.
                                refreshListView.onRefreshComplete();
                                // faqItems is replaced before getCount is called, so the
                                // empty-content check sees the new list.
                                faqItems = response.getItems();
                                if (adapter.getCount() > 0) {
                                    findViewById(R.id.iv_no_content).setVisibility(View.INVISIBLE);
                                } else {
                                    findViewById(R.id.iv_no_content).setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                            }

                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // Ends the refresh first, then leaves the rest of the error
                                // handling to ResponseCallback.
                                refreshListView.onRefreshComplete();
                                super.onError(call, e, id);
                            }
                        }).build();
        // One request with a fixed length of 999 and an empty keyword; the list is not paged,
        // matching the disabled pull-up.
        TypicalFaqListSharedRequest req = new TypicalFaqListSharedRequest();
        req.setSession(UserSessionManager.getInstance().getSession());
        req.setClassId(classId);
        req.setIsFromStdnt(false);
        req.setAction(0);
        req.setLength(999);
        req.setKeyword("");
        req.setStartMvtopTm(0L);
        typicalFaqService.listShared(req);
    }
}
