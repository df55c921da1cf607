/*
 * Lets a teacher pick up to four teaching materials from a pull-to-refresh list and share them
 * with one class. The list is fetched from the aid-tool service on each resume and on each
 * pull-down. Each response replaces the materials list that the adapter reads. Taps toggle entries
 * in selectedMaterials, which the adapter also reads to draw check marks. Pressing the share area
 * sends the selected ids to the share service. On success, each selection is posted to a
 * background handler that sends it as a group chat message to the class, and the activity finishes
 * with RESULT_OK.
 */
package com.talrorel.teacher.home.course.rongmessage;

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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.api.common.interfaces.IAidTool;
import com.talrorel.api.common.interfaces.IAidToolShare;
import com.talrorel.api.common.request.AidToolRequest;
import com.talrorel.api.common.request.AidToolShareRequest;
import com.talrorel.api.tchr.response.AidToolInfo;
import com.talrorel.api.tchr.response.AidToolListResponse;
import com.talrorel.common.exception.BusException;
import com.talrorel.sdk.TalrorelServiceBuilder;
import com.talrorel.sdk.handler.http.TalrorelHttpHandler;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.UserSessionManager;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.PromptDialogFragment;
import com.talrorel.teacher.common.util.RapidClickGuard;
import com.talrorel.teacher.net.OkHttpHandler;
import com.talrorel.teacher.net.ResponseCallback;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tendcloud.tenddata.TCAgent;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class ChooseMaterialActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView materialList;
	private MaterialAdapter adapter;
	/**
	 * Replaced wholesale by each successful load; the adapter reads this field directly, so every
	 * replacement must be followed by notifyDataSetChanged.
	 */
	private List<AidToolInfo> materials = new ArrayList<AidToolInfo>();
	private FrameLayout shareLayout;
	/**
	 * Class id from the "id" intent extra, or -1 if absent; it is sent as the share target and
	 * used as the group conversation id.
	 */
	private int classId;

	private DisplayImageOptions imageOptions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_choose_material);

		classId = getIntent().getIntExtra("id", -1);
		
		// Thumbnails are cached in memory and on disk and decoded as RGB_565, which takes two
		// bytes per pixel instead of four; empty or failed URIs show the load-failed image.
		imageOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
				.showImageOnLoading(R.mipmap.ic_picture_loading)
				.showImageOnFail(R.mipmap.ic_picture_loadfailed).build();

		initTitleBar();
		
		setRightButton(R.string.cancel, 0, this);
		setTitle(R.string.select_material);

		
		materialList = (PullToRefreshListView) findViewById(R.id.ptrlv_material);
		

		adapter = new MaterialAdapter(this);
		materialList.setAdapter(adapter);
		
		// Only pull-down is enabled, which is why onPullUpToRefresh is left empty.
		materialList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		materialList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The selection is emptied before reloading, so picks from the old list are not
				// carried into the new one.
				selectedMaterials.clear();
				loadMaterials();
			}

			@Override
			public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

			}
		});

		materialList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The check icon is changed in place here; when the row is recycled, getView
				// redraws it from selectedMaterials.
				ImageView iv = (ImageView) view.findViewById(R.id.iv_share_cancel_check);
				// Selection is capped at four. Below the cap a tap toggles the item. At the cap a
				// tap on a new item shows a prompt instead, while a tap on a selected item still
				// deselects it. With four selected, tapping a fifth leaves the size at four.
				if (selectedMaterials.size() < 4) {
					if (!selectedMaterials.contains(parent.getAdapter().getItem(position))) {
						iv.setImageResource(R.drawable.icon_xuanzhong);
						selectedMaterials.add((AidToolInfo) parent.getAdapter().getItem(position));
					} else {
						iv.setImageResource(R.drawable.icom_weixuanze);
						selectedMaterials.remove((AidToolInfo) parent.getAdapter().getItem(position));
					}
				} else {
					if (!selectedMaterials.contains(parent.getAdapter().getItem(position))) {
						Bundle argsTemp = new Bundle();
						argsTemp.putString("title", getString(R.string.warm_tip));
						// The number 4 formatted into the message matches the cap checked above.
						argsTemp.putString("message", String.format(getString(R.string.you_just_can_share_some_items), 4));

						PromptDialogFragment promptDialogFragment = (PromptDialogFragment) PromptDialogFragment.instantiate(ChooseMaterialActivity.this, PromptDialogFragment.class.getName(), argsTemp);
						promptDialogFragment.setOpClickListener(new PromptDialogFragment.OpClickListener() {

							@Override
							public void onPromptClicked(DialogFragment dialog) {
								dialog.dismiss();
							}

							@Override
							public void onEmptyAreaClicked(DialogFragment dialog) {

							}

						});

						promptDialogFragment.setOnDismissListener(new PromptDialogFragment.DismissListener() {
						});

						promptDialogFragment.show(ChooseMaterialActivity.this);
					} else {
						iv.setImageResource(R.drawable.icom_weixuanze);
						selectedMaterials.remove((AidToolInfo) parent.getAdapter().getItem(position));
					}
				}
			}
		});

		// The share area has no click listener yet; loadMaterials enables it only when the loaded
		// list is non-empty.
		shareLayout = (FrameLayout) findViewById(R.id.fl_share);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page timing is started here and ended in onPause, so each visible period is
		// recorded once.
		TCAgent.onPageStart(ChooseMaterialActivity.this, this.getString(R.string.class_material_share_page));

		// Runs on every resume, including the first one after onCreate, so returning to the screen
		// refetches the list.
		loadMaterials();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TCAgent.onPageEnd(ChooseMaterialActivity.this, this.getString(R.string.class_material_share_page));
	}

	/**
	 * Adapter over the outer materials field, so a position indexes straight into that list.
	 */
	private final class MaterialAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MaterialAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public final int getCount() {
			return materials.size();
		}

		@Override
		public final Object getItem(int position) {
			return getMaterial(position);
		}

		private AidToolInfo getMaterial(int position) {
			return materials.get(position);
		}

		@Override
		public final long getItemId(int position) {
			// Ids are just positions, so they are not stable across reloads.
			return position;
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				// A new row looks up its views once and stores them in a ViewHolder tag; a
				// recycled row reuses that holder.
				convertView = inflater.inflate(R.layout.aid_material_item, null);

				viewHolder = new ViewHolder();

				viewHolder.thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
				viewHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
				viewHolder.favorNum = (TextView) convertView.findViewById(R.id.tv_favor_num);
				viewHolder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
				viewHolder.shareCheck = (ImageView) convertView.findViewById(R.id.iv_share_cancel_check);
				viewHolder.shareCheck.setVisibility(View.VISIBLE);
				viewHolder.shareCheck.setImageResource(R.drawable.icom_weixuanze);

				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();

			AidToolInfo material = getMaterial(position);

			// A recycled row must show this item's own selection state
			viewHolder.shareCheck.setImageResource(selectedMaterials.contains(material)
					? R.drawable.icon_xuanzhong : R.drawable.icom_weixuanze);

			viewHolder.title.setText(material.getToolNm());
			// Shows the favourite count as an integer followed by a localized suffix.
			viewHolder.favorNum.setText(material.getFavNum().intValue() + getResources().getString(R.string.student_favor));

			viewHolder.sizeText.setText(CommonUtils.formatSize("" + material.getSize()));

			// The thumbnail URL is derived from the MIME type alone, so materials of the same type
			// share one image.
			ImageLoader.getInstance().displayImage("" + CommonUtils.getThumbUrl(material.getMimeType()), viewHolder.thumb, imageOptions);

			return convertView;
		}
	}

	final class ViewHolder {
		public ImageView thumb;
		public TextView title;
		public TextView favorNum;
		public TextView sizeText;
		public ImageView shareCheck;
	}

	/**
	 * Builds an async service client whose callback fills the list, then fires the request. The
	 * response, error and BusException paths each call onRefreshComplete, so the pull-down spinner
	 * is stopped whichever way the request ends.
	 */
	final void loadMaterials() {
		IAidTool service = (IAidTool) new TalrorelServiceBuilder(IAidTool.class)
				.handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option())).async(true)
				.baseUrl("https://api2.edubridge.example/edubridge_api_common")
				.registerCallback(new ResponseCallback("getAidToolList", this) {
					@Override
					public final void onResponse(Object o, int id) {
						AidToolListResponse resp = (AidToolListResponse) o;
						materialList.onRefreshComplete();
						materials = resp.getItems();
						// The share area is coloured as active and made clickable only when there
						// is something to pick; otherwise its listener is removed and onClick
						// never receives fl_share.
						if (materials.size() > 0) {
							shareLayout.setBackgroundResource(R.color.main_color);
							shareLayout.setOnClickListener(ChooseMaterialActivity.this);
						} else {
							shareLayout.setBackgroundResource(R.color.edit_text);
							shareLayout.setOnClickListener(null);
						}
						// getCount reads the materials field just reassigned, so this check
						// already reflects the new list before notifyDataSetChanged.
						if (adapter.getCount() > 0) {
							findViewById(R.id.iv_no_content).setVisibility(View.INVISIBLE);
						} else {
							findViewById(R.id.iv_no_content).setVisibility(View.VISIBLE);
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public final void onError(Call call, Exception e, int id) {
						materialList.onRefreshComplete();
						super.onError(call, e, id);
					}
				}).build();
		AidToolRequest aidToolReq = new AidToolRequest();
		aidToolReq.setSession(UserSessionManager.getInstance().getSession());
		try {
			service.getAidToolList(aidToolReq);
		} catch (BusException e) {
			materialList.onRefreshComplete();
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Items the user has ticked, in tap order, at most four. The adapter, the share request and
	 * the send loop all read this list.
	 */
	List<AidToolInfo> selectedMaterials = new ArrayList<AidToolInfo>();

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The right title button, set to "cancel" in onCreate, closes without sharing.
		case R.id.rl_right:
			finish();
			break;

		case R.id.fl_share:
			TCAgent.onEvent(ChooseMaterialActivity.this, this.getString(R.string.class_material_share_page_btnShare_click));
			// The click is logged before the rapid-click guard, so repeated taps are counted but
			// only the first within the guard window proceeds.
			if (RapidClickGuard.isRapidClick()) break;
			if (selectedMaterials.size() <= 0) {
				showMessage(R.string.please_select_one_material);
				return;
			}
			
			showLoading();
			
			// Joins the selected ids with commas and no trailing comma. The loop appends all but
			// the last with a comma, then i is left at iCount - 1 for the last one. Ids 7, 9, 12
			// give "7,9,12". A single id skips the loop, and i stays 0.
			StringBuilder toolIds = new StringBuilder();
			
			int i = 0;
			
			final int iCount = selectedMaterials.size();
			
			for (i = 0; i < iCount - 1; i++) {
				toolIds.append(selectedMaterials.get(i).getId()).append(",");
			}
			toolIds.append(selectedMaterials.get(i).getId());
			
			IAidToolShare service = (IAidToolShare) new TalrorelServiceBuilder(IAidToolShare.class).handler(OkHttpHandler.getInstance(new TalrorelHttpHandler.Option())).async(true).baseUrl("https://api2.edubridge.example/edubridge_api_common")
					.registerCallback(new ResponseCallback("insertAidToolShare", this) {
						@Override
						public final void onResponse(Object o, int id) {
							dismissLoading();
							
							showMessage(R.string.share_to_class_success);
							// A dedicated HandlerThread runs the chat sends off the main thread.
							// The first task is posted with no delay and the rest with 250 ms.
							final HandlerThread handlerThread = new HandlerThread("Edubridge");
							handlerThread.start(); 
							Handler handler = new Handler(handlerThread.getLooper());
							for (int i = 0; i < selectedMaterials.size(); i++) {
								// Each task copies the material's fields into strings when it is
								// posted, so it does not depend on the activity after finish.
								handler.postDelayed(new SendMaterialTask(
										"" + selectedMaterials.get(i).getId(),
										"" + selectedMaterials.get(i).getToolNm(),
										"" + selectedMaterials.get(i).getSize(), 
										"" + CommonUtils.getThumbUrl(selectedMaterials.get(i).getMimeType()), 
										"" + selectedMaterials.get(i).getMimeType()
										), i == 0 ? 0 : 250);
							}
							// Posted last with the same delay, so it runs after every send task.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									handlerThread.quit();
								}
							}, 250);
							
							// The activity finishes at once, while the posted sends keep running
							// on the handler thread until it quits.
							setResult(RESULT_OK);
							finish();
						}
						
						@Override
						public void onAfter(final int id) {
							super.onAfter(id);
							// The loading indicator is dismissed here too, not only in onResponse.
							dismissLoading();
						}
					}).build();
			AidToolShareRequest req = new AidToolShareRequest();
			req.setSession(UserSessionManager.getInstance().getSession());
			req.setToolIds(toolIds.toString());
			// Only the one class from the intent is sent, as a string.
			req.setClassIds("" + classId);
			try {
				service.insertAidToolShare(req);
			} catch (BusException e) {
				dismissLoading();
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Carries one material's fields as strings and, when run, sends them to the class group as a
	 * custom MATERIAL chat message.
	 */
	final class SendMaterialTask implements Runnable {
		private String toolId;
		private String toolName;
		private String toolSize;
		private String thumbUrl;
		private String mimeType;
		
		public SendMaterialTask(String toolId, String toolName, String toolSize, String thumbUrl, String mimeType) {
			super();
			
			this.toolId = toolId;
			this.toolName = toolName;
			this.toolSize = toolSize;
			this.thumbUrl = thumbUrl;
			this.mimeType = mimeType;
		}

		@Override
		public final void run() {
			CustomerMessage msg = CustomerMessage.obtain(toolId, 
					CustomerMessage.MessageType.MATERIAL, toolName, toolSize, thumbUrl, mimeType);
			// Sends only when both the RongIM instance and its client exist; otherwise this
			// material is skipped. All four callbacks are empty, so no send result is reported
			// back.
			if (RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null)
				RongIM.getInstance().getRongIMClient().sendMessage(Conversation.ConversationType.GROUP, 
						String.valueOf(classId),
						msg, null, null, new RongIMClient.SendMessageCallback() {
					@Override
					public void onSuccess(Integer arg0) {
						
					}
					
					@Override
					public void onError(Integer arg0, RongIMClient.ErrorCode arg1) {
						
					}
				}, new RongIMClient.ResultCallback<Message>() {
					@Override
					public void onSuccess(Message arg0) {
						
					}

					@Override
					public void onError(final RongIMClient.ErrorCode e) {
						
					}
				});
		}
	}
}
