/*
 * Shows a share dialog whose grid of share targets comes from a JSON list passed in the fragment
 * arguments under "configs". onCreateView parses that list with Gson, hands it to the inner
 * adapter, and wires the grid, the cancel icon and the empty-area button back to this fragment.
 * Clicks go to the ShareActionListener given through setOpClickListener, which receives the dialog
 * so it can decide whether to dismiss it; if no listener is set, clicks do nothing.
 */
package com.talrorel.teacher.common.basewidget;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.bean.ShareConfig;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 *@Description : 分享的dialog构建类
 */
public class ShareDialogFragment extends BaseDialogFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ShareActionListener actionListener;

	private DismissCallback dismissCallback;

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void dismissAllowingStateLoss() {
		super.dismissAllowingStateLoss();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// setStatusBarColor exists only from Lollipop on, so older devices keep the default status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getDialog().getWindow().setStatusBarColor(
					getResources().getColor(R.color.transparent));
		}
		getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.dialog_fragment_share, container,
				false);
		GridView gvShare = (GridView) view.findViewById(R.id.gv_share);
		ImageView ivCancel = (ImageView) view.findViewById(R.id.iv_cancel);
		// The fragment must be created with an arguments Bundle, or this throws; a missing or
		// blank "configs" string gives an empty grid instead of being parsed.
		String strShareConfigs = this.getArguments().getString("configs");
		// The TypeToken keeps the generic element type, so Gson builds ShareConfig objects for
		// each JSON element.
		List<ShareConfig> configs = StringUtils.isBlank(strShareConfigs) ? new ArrayList<ShareConfig>()
				: (List<ShareConfig>) new Gson().fromJson(
						strShareConfigs,
						new TypeToken<List<ShareConfig>>() {
						}.getType());
		gvShare.setAdapter(new ShareAdapter(inflater, configs));
		gvShare.setOnItemClickListener(this);
		ivCancel.setOnClickListener(this);
		view.findViewById(R.id.dlg_empty_area_btn).setOnClickListener(this);
		// A touch outside the dialog cancels it directly; the action listener is not told.
		getDialog().setCanceledOnTouchOutside(true);
		return view;
	}

	public void setOpClickListener(ShareActionListener actionListener) {
		this.actionListener = actionListener;
	}

	public void setOnDismissListener(DismissCallback dismissCallback) {
		this.dismissCallback = dismissCallback;
	}

	@Override
	public void onClick(View v) {
		// The cancel and empty-area clicks do not dismiss anything here; dismissal is left to the
		// listener.
		switch (v.getId()) {
		case R.id.iv_cancel:
			if (actionListener != null) {
				actionListener.onCancelClicked(this);
			}
			break;
		case R.id.dlg_empty_area_btn:
			if (actionListener != null) {
				actionListener.onEmptyAreaClicked(this);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes the same parsed list the adapter holds, so the config matches the
		// tapped cell.
		ShareConfig config = (ShareConfig) parent.getAdapter().getItem(position);
		if (actionListener != null) {
			actionListener.onShareItemSelected(this, config);
		}
	}

	public interface DismissCallback {

    }
    //分享事件监听
	public interface ShareActionListener {

    //item点击监听
		void onShareItemSelected(DialogFragment dialog, ShareConfig config);

    //空白区域点击触发
		void onEmptyAreaClicked(DialogFragment dialog);

    //取消按钮点击触发
		void onCancelClicked(DialogFragment dialog);
	}

	/**
	 * Serves the grid from the list parsed in onCreateView, one ShareConfig per cell.
	 */
	private final class ShareAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		private final List<ShareConfig> configs;

		public ShareAdapter(LayoutInflater inflater, List<ShareConfig> configs) {
			this.inflater = inflater;
			this.configs = configs;
		}

		@Override
		public final int getCount() {
			return configs.size();
		}

		@Override
		public final Object getItem(int position) {
			return configs.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		/**
		 *@Description : getView 绘制；最后一行隐藏分隔线
		 */
		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.share_class_item, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
				holder.divider = convertView.findViewById(R.id.v_sep);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Treats the grid as four columns and hides the divider for every cell in the last
			// row: with 6 configs the last row is ceil(6/4)=2, so position 4 gives ceil(5/4)=2 and
			// is hidden, while position 3 gives ceil(4/4)=1 and stays visible. Both branches set
			// visibility because recycled views keep their old state.
			boolean needHideLine = Math.ceil((position + 1) / 4f) == Math
					.ceil(configs.size() / 4f) ? true : false;
			if (needHideLine) {
				holder.divider.setVisibility(View.INVISIBLE);
			} else {
				holder.divider.setVisibility(View.VISIBLE);
			}
			ImageLoader.getInstance().displayImage(
					"drawable://" + configs.get(position).getIcon(),
					holder.icon);
			return convertView;
		}

	}

	/**
	 * Stored in each row view's tag so recycled rows skip the findViewById lookups.
	 */
	private final class ViewHolder {

		ImageView icon;

		View divider;

	}

}
