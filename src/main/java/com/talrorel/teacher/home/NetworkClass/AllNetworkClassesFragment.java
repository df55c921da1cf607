/*
 * Shows the teacher's network classes in a pull-to-refresh list and keeps them in sync with the
 * server through ClassApi2. Each response is merged into `classes`, sorted by descending class id,
 * and stripped of classes with status 6 or more. The adapter is then rebuilt from that list
 * through refreshAdapter. onStart and pull-down send refresh requests (type 1) starting just above
 * the newest id, and pull-up sends load-more requests (type 2) starting just below the oldest.
 * Long-press deletes a class after confirmation and then reloads from 0, and a tap opens
 * NetworkClassActivity. isFirstLoad decides when the host activity, which onAttach requires to be
 * a LoadingListener, is told that loading has started.
 */
package com.talrorel.teacher.home.NetworkClass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.TeacherApplication;
import com.talrorel.teacher.common.api.ClassApi2;
import com.talrorel.teacher.common.api.JsonCallback;
import com.talrorel.teacher.common.basewidget.BaseActivity;
import com.talrorel.teacher.common.basewidget.LoadingListener;
import com.talrorel.teacher.common.bean.NetworkClassData;
import com.talrorel.teacher.home.CommentActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AllNetworkClassesFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Copied from the arguments bundle in onCreate; newInstance stores them under the keys
	 * "param1" and "param2".
	 */
	private String param1;
	private String param2;

	/**
	 * Built in onCreateView and read by every getView call: placeholders for loading and failure,
	 * memory and disk caching, RGB_565 bitmaps and rounded corners.
	 */
	private DisplayImageOptions imageOptions;
	PullToRefreshListView listView;
	ClassListAdapter adapter;
	/**
	 * Set by loadClasses to the type of the most recent request. Each response reads its own
	 * request's type, not this field.
	 */
	int pageType;// 判断是数据被刷新还是被加载,1 表示刷新,2 表示加载
	private LoadingListener loadingListener;
	/**
	 * While true, loadClasses and the delete handler tell the listener loading has started; the
	 * first response or onAfter sets it to false.
	 */
	boolean isFirstLoad = true;

	/**
	 * Holds the data the adapter is built from, sorted by descending clsId after each response, so
	 * index 0 is the newest id and the last index the oldest.
	 */
	List<NetworkClassData> classes = new ArrayList<NetworkClassData>();

	public AllNetworkClassesFragment() {
		// Required empty public constructor
	}

	public static AllNetworkClassesFragment newInstance(String param1,
			String param2) {
		AllNetworkClassesFragment fragment = new AllNetworkClassesFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			param1 = getArguments().getString("param1");
			param2 = getArguments().getString("param2");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
				.showImageOnLoading(R.mipmap.ic_picture_loading)
				.showImageOnFail(R.mipmap.ic_picture_loadfailed)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(
						new RoundedBitmapDisplayer(getResources().getDimensionPixelSize(
								R.dimen.round_corner))) // 设置圆角
				.build();
		View view = inflater.inflate(R.layout.fragment_all_class, container,
				false);
		listView = (PullToRefreshListView) view
				.findViewById(R.id.lv_all_classes);

		// Only pull-down is enabled at first; a refresh that returns 15 or more classes switches
		// the list to BOTH so pull-up can load older pages.
		listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Refreshes from one above the newest id, so a newest id of 42 requests from 43;
				// with nothing loaded it refreshes from 0.
				if (classes.size() > 0) {
					NetworkClassData c = classes.get(0);
					loadClasses(1, c.getClsId() + 1);
				} else {
					loadClasses(1, 0);
				}
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if (classes.size() > 0) {
					NetworkClassData c = classes.get(classes.size() - 1);
					// Loads from one below the oldest id, so an oldest id of 30 requests from 29;
					// an oldest id of 0 sends no request and only ends the pull animation.
					if (c.getClsId() != 0) {
						loadClasses(2, c.getClsId() - 1);
					} else {
						listView.onRefreshComplete();
					}
				} else {
					loadClasses(1, 0);
				}

			}
		});
		adapter = new ClassListAdapter(inflater);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, final int position, long id) {
						new AlertDialog.Builder(getActivity())
								.setTitle("温馨提示")
								.setMessage("您确定要删除吗?")
								.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface di,
													int which) {
												di.dismiss();
												// Subtracts one to turn the inner ListView position
												// into an adapter index, which assumes a single
												// header row comes before the items.
												int classId = adapter.getData(
														position - 1).getClsId();
												if (isFirstLoad) {
													onIsloaded(false);
												}
												// On resultCode 0 the list is reloaded from 0, which
												// replaces `classes` outright and removes the
												// deleted class; any other code shows resultMsg, and
												// a null response shows a generic failure toast.
												new ClassApi2().deleteNetClass(
														classId,
														new JsonCallback() {
															@Override
															public void onResponse(
																	Object response,
																	int id) {
																JSONObject obj = (JSONObject) response;
																if (isFirstLoad) {
																	isFirstLoad = !isFirstLoad;
																}
																if (obj != null) {
																	int code = obj
																			.optInt("resultCode");
																	if (code == 0) {
																		loadClasses(1,0);
																	} else {
																		Toast.makeText(
																						TeacherApplication
																								.getInstance(),
																						obj.optString("resultMsg"),
																						Toast.LENGTH_SHORT)
																				.show();
																	}

																} else {
																	Toast.makeText(
																					TeacherApplication
																							.getInstance(),
																					"删除失败",
																					Toast.LENGTH_SHORT)
																			.show();
																}
															}

															@Override
															public void onAfter(
																	int id) {
																// Runs whatever the outcome, so the pull animation
																// stops and the listener hears that loading has
																// finished.
																super.onAfter(id);
																if (isFirstLoad) {
																	isFirstLoad = !isFirstLoad;
																}
																listView
																		.onRefreshComplete();
																onIsloaded(true);
															}
														});
											}
										}).setNegativeButton("取消", null).show();
						return true;
					}
				});
		// When the view is recreated, this fills the new adapter from the classes already held; on
		// the first creation `classes` is still empty.
		refreshAdapter();
		return view;
	}

	@Override
	public void onStart() {
		// Fetches on every start: a refresh above the newest id if data is present, otherwise from
		// 0.
		super.onStart();
		if (classes.size() > 0) {
			loadClasses(1, classes.get(0).getClsId() + 1);
		} else {
			loadClasses(1, 0);
		}
	}

	/**
	 * type 1 means refresh and type 2 means load more; classId is the id the server pages from.
	 * The response is merged, sorted, filtered and pushed to the adapter.
	 */
	private void loadClasses(final int type, int classId) {
		if (isFirstLoad) {
			onIsloaded(false);
		}
		pageType = type;
		// Captured so the response can tell whether this refresh started from 0, which decides
		// between replacing the list and merging into it.
		final int fromId = classId;
		new ClassApi2().listNetClasses(0, type, classId, new JsonCallback() {
			@Override
			public void onResponse(Object response, int id) {
				JSONObject obj = (JSONObject) response;
				if (isFirstLoad) {
					isFirstLoad = !isFirstLoad;
				}
				if (obj != null) {
					if (obj.optInt("resultCode") == 0) {
						JSONObject result = obj.optJSONObject("result");
						if (result != null) {
							JSONArray netClsList = result
									.optJSONArray("netClsList");
							if (netClsList != null) {
								Gson gson = new Gson();
								List<NetworkClassData> list = gson
										.fromJson(
												netClsList.toString(),
												new TypeToken<List<NetworkClassData>>() {
												}.getType());
								// An empty page changes nothing; for a load-more it shows
								// no_more_data, but only while the fragment is still attached to
								// an activity.
								if (list.size() != 0) {
									if (type == 1) {
										// A full refresh page of 15 or more replaces the list and
										// turns on pull-up loading. A shorter page replaces the list
										// when the refresh started from 0, otherwise it is merged
										// into the existing items.
										if (list.size() >= 15) {
											listView.setMode(PullToRefreshBase.Mode.BOTH);
											classes.clear();
											classes.addAll(list);
										} else if (fromId == 0) {
											classes.clear();
											classes.addAll(list);
										} else {
											// New items are placed before the old ones and
											// collapsed through a HashSet, so duplicates are
											// judged by NetworkClassData's equals and hashCode;
											// set order is arbitrary, which is why the sort below
											// follows.
											list.addAll(classes);
											HashSet set = new HashSet(list);
											classes.clear();
											classes.addAll(set);
										}
									} else {
										// Load-more appends the page without de-duplication.
										classes.addAll(list);
									}
									Collections
											.sort(classes,
													new Comparator<NetworkClassData>() {
														public int compare(
																NetworkClassData lhs,
																NetworkClassData rhs) {
															// Descending by id: for ids 10 and 12, 12 - 10 is
															// positive, so 12 sorts first.
															return rhs
																	.getClsId()
																	- lhs.getClsId();
														}
													});
									// Keeps only statuses below 6, so a class with status 6
									// disappears from the list even though onItemClick has a case
									// for it.
									List<NetworkClassData> activeClasses = new ArrayList<NetworkClassData>();
									for (int i = 0; i < classes.size(); i++) {
										NetworkClassData c = classes.get(i);
										if (c.getStatus() < 6) {
											activeClasses.add(c);
										}
									}
									classes.clear();
									classes.addAll(activeClasses);
									if (isFirstLoad) {
										isFirstLoad = false;
										refreshAdapter();
									} else {
										// The adapter keeps its own copy and refreshAdapter only
										// appends, so clearing first keeps every item from showing
										// twice.
										adapter.clear();
										adapter.notifyDataSetChanged();
										refreshAdapter();
									}
								} else {
									if (type == 2 && getActivity() != null) {
										((BaseActivity) getActivity())
												.showMessage(R.string.no_more_data);
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				// Called after the response or a failure. It ends the first-load phase, stops the
				// pull animation and reports loading as finished.
				if (isFirstLoad) {
					isFirstLoad = !isFirstLoad;
				}
				listView.onRefreshComplete();
				onIsloaded(true);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// Reads the item through the list's own adapter, so this position needs no offset, unlike
		// the long-press handler.
		NetworkClassData nc = (NetworkClassData) parent.getAdapter().getItem(
				position);
		intent.setClass(getActivity(), NetworkClassActivity.class);
		intent.putExtra("targetId", nc.getClsId());
		intent.putExtra("title", nc.getClassNm());
		// Statuses 1–3 open the class as not ended and 4–6 as ended, both passed as strings; any
		// other status adds no isEnd extra.
		switch (nc.getStatus()) {
		case 1:
		case 2:
		case 3:
			intent.putExtra("isEnd", "false");
			break;
		case 4:
		case 5:
		case 6:
			intent.putExtra("isEnd", "true");
			break;
		}
		startActivity(intent);
	}

	/**
	 * Holds its own list of items, filled one by one by refreshAdapter through addItem, and each
	 * addItem notifies the list view.
	 */
	final class ClassListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		private ArrayList<NetworkClassData> items = new ArrayList<NetworkClassData>();

		public void addItem(NetworkClassData item) {
			items.add(item);
			notifyDataSetChanged();
		}

		/**
		 * Does not notify; the caller calls notifyDataSetChanged afterwards.
		 */
		public void clear() {
			items.clear();
		}

		public NetworkClassData getData(int position) {
			return items.get(position);
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return getData(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public ClassListAdapter(LayoutInflater inflater) {
			this.inflater = inflater;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row and its ViewHolder only when no recycled row is given; recycled rows
			// reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.widget_all_class_item, null);
				holder = new ViewHolder();
				holder.subject = (TextView) convertView
						.findViewById(R.id.tv_subject);
				holder.thumb = (ImageView) convertView
						.findViewById(R.id.iv_thumb);
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.grade = (TextView) convertView
						.findViewById(R.id.tv_grade);
				holder.status = (TextView) convertView
						.findViewById(R.id.tv_status);
				holder.commentButton = (Button) convertView
						.findViewById(R.id.btn_view_comment);
				holder.instCreatedIcon = (ImageView) convertView
						.findViewById(R.id.iv_inst_create);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.subject.setText(items.get(position).getSbjct());
			holder.name.setText(items.get(position).getClassNm());
			holder.grade.setText(CommonUtils.getGradeName(items.get(position)
					.getGrade()));
			holder.status.setText(CommonUtils.getStatusName(items.get(
					position).getStatus()));

			// Shows the icon only when instCreated is 1; INVISIBLE keeps the icon's space in the
			// layout.
			if (items.get(position).getInstCreated() == 1) {
				holder.instCreatedIcon.setVisibility(View.VISIBLE);
			} else {
				holder.instCreatedIcon.setVisibility(View.INVISIBLE);
			}

			// Status 3 is drawn in red; the else branch resets the color, because a recycled row
			// would otherwise keep red from its previous item.
			if (items.get(position).getStatus() == 3) {
				holder.status.setTextColor(Color.RED);
			} else {
				holder.status.setTextColor(getResources().getColor(
						R.color.edit_text));
			}
			// Only statuses 4 and 5 show the comment button; the click reads items at the captured
			// position when tapped, opening CommentActivity with that class.
			switch (items.get(position).getStatus()) {
			case 4:
			case 5:
				holder.commentButton.setVisibility(View.VISIBLE);
				holder.commentButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent commentIntent = new Intent();
						commentIntent.setClass(getActivity(),
								CommentActivity.class);
						commentIntent.putExtra("classId", items.get(position)
								.getClsId());
						commentIntent.putExtra("classNm", items.get(position)
								.getClassNm());
						startActivity(commentIntent);
					}
				});
				break;
			default:
				holder.commentButton.setVisibility(View.INVISIBLE);
				break;
			}
			ImageLoader.getInstance().displayImage(
					items.get(position).getCoursePictr(), holder.thumb, imageOptions);
			return convertView;
		}
	}

	final class ViewHolder {
		public TextView subject;
		public ImageView thumb;
		public TextView name;
		public TextView grade;
		public TextView status;
		public Button commentButton;
		public ImageView instCreatedIcon;
	}

	/**
	 * Appends each element of `classes` to the adapter without clearing it first, so a caller that
	 * already filled the adapter must clear it beforehand.
	 */
	final void refreshAdapter() {

		Iterator itt = classes.iterator();
		while (itt.hasNext()) {
			NetworkClassData item = (NetworkClassData) itt.next();
			adapter.addItem(item);
		}
	}

	/**
	 * Forwards to the host activity's listener; does nothing once onDetach has cleared it.
	 */
	public void onIsloaded(boolean loaded) {
		if (loadingListener != null) {
			loadingListener.OnFragmentLoadingData(loaded);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement LoadingListener, otherwise attaching fails with a
		// ClassCastException that names the activity.
		try {
			loadingListener = (LoadingListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clears the listener, then uses reflection to set Fragment's private
		// mChildFragmentManager field to null; if the field is missing or cannot be accessed, a
		// RuntimeException is thrown.
		loadingListener = null;
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
