/*
 * Backs a contact list in which every row shows a name and a round avatar, and the first row for
 * each sort letter also shows that letter as a header. Sections are keyed by the character code of
 * the upper-cased first sort letter. Since the header lookup finds the earliest match in the whole
 * list, contacts sharing a letter sit under one header only when setData receives them next to
 * each other.
 */
package com.talrorel.teacher.vender.contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.vender.model.ContactModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.List;

/*******************************************************************************
 * 联系人列表
 *******************************************************************************/
public final class ContactAdapter extends BaseAdapter implements SectionIndexer {
	private Context context;
	private List<ContactModel> contacts;
	private DisplayImageOptions imageOptions;

	public ContactAdapter(Context mContext) {
		context = mContext;

		// Loading, empty-URI and failure states all show the default avatar; images are cached in
		// memory and on disk, decoded as RGB_565 at two bytes per pixel, and drawn as circles.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.mipmap.avatar)
				.showImageForEmptyUri(R.mipmap.avatar)
				.showImageOnFail(R.mipmap.avatar)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new CircleBitmapDisplayer())
				.build();
	}

	/**
	 * Stores the given list reference and redraws; until this is called the count is zero, so no
	 * rows are requested.
	 */
	public final void setData(List<ContactModel> models) {
		contacts = models;
		notifyDataSetChanged();
	}

	public final int getCount() {
		return (contacts == null) ? 0 : contacts.size();
	}

	public final Object getItem(int position) {
		return contacts.get(position);
	}

	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		ContactViewHolder holder = null;
		if (convertView == null) {
			holder = new ContactViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.adapter_contact, null);
			holder.titleText = (TextView) convertView.findViewById(R.id.contact_title_text);
			holder.layout = (LinearLayout) convertView.findViewById(R.id.contact_layout);
			holder.avatarImage = (ImageView) convertView.findViewById(R.id.contact_head_image);
			holder.nameText = (TextView) convertView.findViewById(R.id.contact_name_text);
			convertView.setTag(holder);
		} else {
			holder = (ContactViewHolder) convertView.getTag();
		}

		// Example with sort letters A, A, B: row 1 has section 65, whose first row is 0, so its
		// header is hidden; row 2 is the first B and shows it. Setting GONE matters because a
		// recycled row may still show an old header.
		int section = getSectionForPosition(position);
		if(position == getPositionForSection(section)){
			holder.titleText.setVisibility(View.VISIBLE);
			holder.titleText.setText(contacts.get(position).getSortLetters());
		}else{
			holder.titleText.setVisibility(View.GONE);
		}

		holder.nameText.setText(contacts.get(position).getName());

		ImageLoader.getInstance().displayImage(contacts.get(position).getAvatar(), holder.avatarImage, imageOptions);

		return convertView;
	}

	final class ContactViewHolder {
		TextView titleText;
		LinearLayout layout;
		ImageView avatarImage;
		TextView nameText;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		for (int i = 0; i < getCount(); i++) {
			char firstChar = contacts.get(i).getSortLetters().toUpperCase().charAt(0);
			if (firstChar == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Requires a non-empty sort-letters string for each contact, since the first character is
		// read directly.
		return contacts.get(position).getSortLetters().toUpperCase().charAt(0);
	}

}
