/*
 * Shows one frequently asked question in detail. onCreate reads the FAQ id and source from the
 * launching Intent, builds the views, and sends an asynchronous detail request. That request's
 * callback fills the shared faqData bean and refreshes every view. AnswerAdapter reads faqData's
 * answer list directly, so the list starts empty and is replaced when the response arrives, after
 * which notifyDataSetChanged redraws the grid. Tapping the question picture opens a question
 * preview and tapping a grid cell opens an answer preview. The share button, hidden when the
 * source is 1, passes the question text and id to a class chooser.
 */
package com.talrorel.teacher.home.aids.faq;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.api.common.interfaces.ITypicalFaq;
import com.talrorel.api.common.request.TypicalFaqDetailRequest;
import com.talrorel.api.common.response.TypicalFaqDetailResponse;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.bean.FAQData;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.home.PreviewAnswerActivity;
import com.talrorel.teacher.home.PreviewQuestionActivity;
import com.talrorel.teacher.home.aids.ChooseClassesActivity;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tendcloud.tenddata.TCAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class FAQDetailActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
	TextView questionText;
    TextView questionDate;
    TextView answerText;
	ImageView questionImage;
    private GridView answerGrid;
	AnswerAdapter answerAdapter;
    /**
     * One set of options serves both the question picture and every grid cell: memory and disk
     * caching, exact scaling, RGB_565 bitmaps, and the failure image shown for an empty or failed
     * URL.
     */
    DisplayImageOptions imageOptions;
    /**
     * Shared by the response callback, both click handlers and AnswerAdapter; it holds nothing
     * from the server until the detail response arrives.
     */
    FAQData faqData;
    private int faqId;//常见疑问 ID
    private int source;//来源

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing "id" extra yields 0, and that 0 is still sent as the FAQ id in the request
        // below.
        faqId = getIntent().getIntExtra("id", 0);
        source = getIntent().getIntExtra("from", 0);
        setContentView(R.layout.activity_faq_detail);
		setTitle(R.string.faq_detail);
		showBackButton();

		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.ic_picture_loading)
				.showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
				.showImageOnFail(R.mipmap.ic_picture_loadfailed)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
        // The answer list must be non-null before the adapter is attached, because getCount calls
        // size() on it as soon as the grid lays out.
        faqData = new FAQData();
        List<FAQData.Answer> answers = new ArrayList<FAQData.Answer>();
		faqData.setAnswerList(answers);

		questionText = (TextView)findViewById(R.id.tv_question_cmmnt);
        answerText = (TextView)findViewById(R.id.tv_answer_cmmnt);

		answerGrid = (GridView)findViewById(R.id.gv_answers);
        questionImage = (ImageView)findViewById(R.id.iv_question_image);
        answerAdapter = new AnswerAdapter(this);
		answerGrid.setAdapter(answerAdapter);
		answerGrid.setOnItemClickListener(this);
        questionImage.setOnClickListener(this);

        // A source of 1 hides the share button without registering a listener; any other value,
        // including a missing extra (0), enables sharing.
        if (source != 1) {
            findViewById(R.id.btn_share).setOnClickListener(this);
        } else {
            findViewById(R.id.btn_share).setVisibility(View.GONE);
        }
        questionDate = (TextView)findViewById(R.id.tv_question_data);

        // The service is asynchronous, so detail() below returns at once and onResponse later
        // receives the response object, which it casts to the detail response type.
        ITypicalFaq faqApi = new TalrorelServiceBuilder<ITypicalFaq>(
                ITypicalFaq.class)
                .handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option()))
                .async(true).baseUrl("https://api.edu-platform.example/common_api")
                .registerCallback(new ResponseCallback("detail", this) {

                    @Override
                    public void onResponse(Object response, int requestId) {
                        TypicalFaqDetailResponse resp =(TypicalFaqDetailResponse)response;
                        faqData.setFaqId(resp.getId());
                        faqData.setQstnCmmnt(resp.getQstnCmmnt());
                        faqData.setQstnPctr(resp.getQstnPctr());
                        faqData.setQuizJson(resp.getQuizJson());
                        faqData.setAnsCmmnt(resp.getAnsCmmnt());
                        faqData.setAnsJson(resp.getAnsJson());
                        faqData.setInsrtTmstmp(resp.getCreateTm());
                        Gson gson = new Gson();
                        // The answer JSON is unescaped from Java escapes before Gson parses it,
                        // and a null result is replaced by an empty list so the adapter's size()
                        // and get() calls stay valid.
                        List<FAQData.Answer> answers = gson.fromJson(StringEscapeUtils.unescapeJava(resp.getAnsJson()), new TypeToken<List<FAQData.Answer>>() {
						}.getType());
                        faqData.setAnswerList(answers != null ? answers : new ArrayList<FAQData.Answer>());

                        List<FAQData.Answer> quizs = gson.fromJson(StringEscapeUtils.unescapeJava(resp.getQuizJson()), new TypeToken<List<FAQData.Answer>>() {
						}.getType());
                        // The quiz list may be stored as null here; onClick checks for null and
                        // emptiness before reading it.
                        faqData.setQuizList(quizs);

						// A blank question comment falls back to the generic question string
						// resource.
						questionText.setText(StringUtils.isBlank(faqData.getQstnCmmnt())?getResources().getString(R.string.question):
                                faqData.getQstnCmmnt());

                        // A blank answer comment clears and hides the answer text, so no empty row
                        // takes space.
                        if (StringUtils.isBlank(faqData.getAnsCmmnt())) {
                            answerText.setText("");
                            answerText.setVisibility(View.GONE);
                        } else {
                            answerText.setText(faqData.getAnsCmmnt());
                            answerText.setVisibility(View.VISIBLE);
                        }
						ImageLoader.getInstance().displayImage(faqData.getQstnPctr(), questionImage, imageOptions);
                        questionDate.setText(CommonUtils.formatDate("yyyy-MM-dd", faqData.getInsrtTmstmp()));
                        // Must follow the list replacement above so the grid re-reads the new
                        // answers.
                        answerAdapter.notifyDataSetChanged();
                    }
                }).build();

        TypicalFaqDetailRequest request = new TypicalFaqDetailRequest();
        request.setSession(UserSessionManager.getInstance().getSession());
        request.setFaqId(faqId);
        faqApi.detail(request);
	}

    @Override
    protected void onPause() {
        super.onPause();
        // Page end and page start use the same string, so the analytics agent pairs each visible
        // period of this screen.
        TCAgent.onPageEnd(this,this.getString(R.string.class_simple_detail_page));
    }

    @Override
    protected void onResume() {
        super.onResume();
        TCAgent.onPageStart(this,this.getString(R.string.class_simple_detail_page));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


@Override
public void onClick(View view) {
	Intent intent = null;
	switch (view.getId()) {
	case R.id.btn_share:
		Intent shareIntent = new Intent();
		shareIntent.setClass(this, ChooseClassesActivity.class);
        shareIntent.putExtra("faqCmmnts", faqData.getQstnCmmnt());
        // The id is sent as a string through concatenation, for example 42 becomes "42".
        shareIntent.putExtra("faqIds", (faqData.getFaqId()+""));
        this.startActivityForResult(shareIntent, 104);
		break;
	case R.id.iv_question_image:
        // Repeated quick taps are ignored so only one preview screen opens.
        if (!RapidClickGuard.isRapidClick()) {
            intent = new Intent();
            intent.setClass(this, PreviewQuestionActivity.class);
            intent.putExtra("type", 1);
            intent.putExtra("quizPic",faqData.getQstnPctr());

            // Only the first quiz entry, serialized to JSON, is passed to the preview; with no
            // quizzes only the picture URL is sent.
            if (faqData.getQuizList()!=null&&faqData.getQuizList().size()>0) {
                intent.putExtra("question", new Gson().toJson(faqData.getQuizList().get(0)));
            }
            this.startActivity(intent);
        }
		break;
	default:
		break;
	}
}

@Override
public void onItemClick(AdapterView<?> adapterView, View view, int position,
			long id) {
    Intent intent = new Intent();
    // The clicked position indexes the same list the adapter draws from, so each cell maps to its
    // own answer.
    intent.putExtra("answer", new Gson().toJson(faqData.getAnswerList().get(position)));
    intent.putExtra("type", 1);
    intent.setClass(this, PreviewAnswerActivity.class);
    this.startActivity(intent);
}

/**
 * Every method reads faqData's current answer list on each call, so there is no copy to keep in
 * sync after the list is replaced.
 */
private final class AnswerAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public AnswerAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public final int getCount() {
			return faqData.getAnswerList().size();
		}

		@Override
		public final Object getItem(final int position) {
			return faqData.getAnswerList().get(position);
		}

		@Override
		public final long getItemId(final int position) {
			return position;
		}

		@Override
		public final View getView(final int position, final View convertView,
								  final ViewGroup parent) {
			View view;
			ViewHolder holder = null;
			// Recycled cells reuse the ImageView stored in their tag, so only new cells are
			// inflated.
			if (convertView == null) {
				view = inflater.inflate(R.layout.grid_item_preview_answer, null);
				holder = new ViewHolder();
				holder.image = ((ImageView) view.findViewById(R.id.iv_answer_image));
				view.setTag(holder);
			} else {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			}
			// The image loader rebinds a recycled ImageView to the URL for its new position, and
			// uses the shared options for the placeholder and the failure image.
			ImageLoader.getInstance().displayImage(faqData.getAnswerList().get(position).getPicUrl(), holder.image, imageOptions);
			return view;
		}
	}

	final class ViewHolder {
		public ImageView image;
	}
}
