/*
 * Feeds a pinned-section list from a flat list of SectionItem rows. Section rows show a title and
 * a footer that opens UserClassPraiseListActivity for that section's id, while other rows show
 * only their text. One row layout holds both variants, and getView toggles which parts are
 * visible. getItemViewType and isItemPinned tell the list which rows stick at the top, and setList
 * or addList load rows and trigger a redraw.
 */
package com.talrorel.teacher.vender.user;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.PinnedSectionListView.PinnedSectionAdapter;

import java.util.ArrayList;
import java.util.Map;

public final class PraiseSectionAdapter extends BaseAdapter implements
		PinnedSectionAdapter {
	/**
	 * Null until setList or addList is first called; getCount reports zero while it is null.
	 */
	private ArrayList<SectionItem> items;
	private Context context;

	public PraiseSectionAdapter(Context context) {
		this.context = context;
	}

	public final void setList(ArrayList<SectionItem> list) {
		this.items = list;
		notifyDataSetChanged();
	}

	/**
	 * Appends into the list object stored by setList, so the caller's original list is mutated
	 * too; with nothing set yet, the given list becomes the backing list.
	 */
	public final void addList(ArrayList<SectionItem> list) {
		if (items == null) {
			setList(list);
		} else {
			items.addAll(list);
			notifyDataSetChanged();
		}
	}

	@Override
	public final int getCount() {
		return items == null ? 0 : items.size();
	}

	private SectionItem getEntry(int position) {
		return items.get(position);
	}

	@Override
	public final Object getItem(int position) {
		return getEntry(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		SectionHolder holder;
		if (convertView == null) {
			holder = new SectionHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.adapter_class_praise, null);
			holder.sectionTop = (LinearLayout) convertView
					.findViewById(R.id.section_top);
			holder.sectionContent = (LinearLayout) convertView
					.findViewById(R.id.section_content);
			holder.sectionBottom = (LinearLayout) convertView
					.findViewById(R.id.section_bottom);
			holder.topTitleText = (TextView) convertView
					.findViewById(R.id.top_title_text);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.content_text);
			convertView.setTag(holder);
		} else {
			holder = (SectionHolder) convertView.getTag();
		}
		// Because the layout is shared, each branch sets all three container visibilities, or a
		// recycled view would keep the other variant's parts.
		final SectionItem item = getEntry(position);
		if (item.type == SectionItem.SECTION) {
			holder.topTitleText.setText(item.text);
			holder.sectionBottom.setVisibility(View.VISIBLE);
			holder.sectionTop.setVisibility(View.VISIBLE);
			holder.sectionContent.setVisibility(View.GONE);
			// A new listener is set on every bind so the footer opens the id of the item now
			// shown, not the row the view was created for.
			holder.sectionBottom.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					Intent intent = new Intent(context,
							UserClassPraiseListActivity.class);
					intent.putExtra("id", "" + item.data.get("id"));
					context.startActivity(intent);
				}
			});
		} else {
			holder.contentText.setText(item.text);
			holder.sectionBottom.setVisibility(View.GONE);
			holder.sectionTop.setVisibility(View.GONE);
			holder.sectionContent.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public final boolean isItemPinned(int viewType) {
		// Section rows are pinned.
		return viewType == SectionItem.SECTION;
	}

	@Override
	public final int getItemViewType(int position) {
		return getEntry(position).type;
	}

	@Override
	public final int getViewTypeCount() {
		// The list expects getItemViewType to return 0 or 1 here; SECTION is 1 and comment rows
		// use 0.
		return 2;
	}

	final class SectionHolder {
		LinearLayout sectionTop;
		LinearLayout sectionContent;
		LinearLayout sectionBottom;
		TextView topTitleText;
		TextView contentText;
	}

	static final class SectionItem {
		public final static int SECTION = 0x00000001;
		public final int type;
		public final String text;
		public final Map<String, Object> data;

		public SectionItem(String text, Map<String, Object> data) {
			this.type = SECTION;
			this.text = text;
			this.data = data;
		}

		/**
		 * A comment row is type 0.
		 */
		public SectionItem(int type, String text, Map<String, Object> data) {
			this.type = type;
			this.text = text;
			this.data = data;
		}
	}
}
