/*
 * Adapts rating entries to rows showing the rater's nickname and avatar, the course name, the
 * rating date and a star bar. refreshUserRatingData replaces the whole contents and notifies the
 * list, and getView reuses rows through a holder stored in each view's tag.
 */
package com.talrorel.teacher.home.me;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.common.bean.UserRatingData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public final class UserRatingAdapter extends BaseAdapter {

	public  Context context;
	/**
	 * Starts empty and is refilled in place, so getCount is 0 before the first refresh.
	 */
	private  List<UserRatingData> studentData = new ArrayList<>();
	private DisplayImageOptions imageOptions;

	public UserRatingAdapter(Context context) {
		this.context = context;
		 // Avatars are cached in memory and on disk, decoded as RGB_565, cropped to circles, with
		 // separate placeholders while loading and when the image is missing or fails.
		 imageOptions = new DisplayImageOptions.Builder()
		 .showImageForEmptyUri(R.mipmap.ic_picture_loadfailed)
		 .showImageOnLoading(R.mipmap.ic_picture_loading)
		 .showImageOnFail(R.mipmap.ic_picture_loadfailed)
		 .cacheInMemory(true).cacheOnDisk(true)
		 .bitmapConfig(Bitmap.Config.RGB_565)
		 .displayer(new CircleBitmapDisplayer())
		 .build();
	}

	public final void refreshUserRatingData(
			List<UserRatingData> data) {
		// Copies the items into the adapter's own list, so later changes to the caller's list are
		// not seen until the next refresh; data must not be null, or addAll throws.
		studentData.clear();
		studentData.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public final int getCount() {
		return studentData.size();
	}

	@Override
	public final Object getItem(int position) {
		return studentData.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		RatingViewHolder ratingViewHolder = null;

		// New rows look up their five child views once and keep them in the holder, so recycled
		// rows skip findViewById.
		if (convertView == null) {

			convertView = View.inflate(context,R.layout.adapter_user_rating_list, null);

			ratingViewHolder = new RatingViewHolder();

			ratingViewHolder.nameText = (TextView) convertView.findViewById(R.id.username);

			ratingViewHolder.lessonText = (TextView) convertView.findViewById(R.id.lessonText);

			ratingViewHolder.avatarImage = (ImageView) convertView.findViewById(R.id.avatar);

			ratingViewHolder.ratingText = (TextView) convertView.findViewById(R.id.ratingData);

			ratingViewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingImage);

			convertView.setTag(ratingViewHolder);

		} else {
			ratingViewHolder = (RatingViewHolder) convertView.getTag();
		}

		UserRatingData data = (UserRatingData) getItem(position);

		ratingViewHolder.nameText.setText(data.getNicknm());

		ratingViewHolder.lessonText.setText(data.getCourseName());

		// evDate is turned into a long with Long.valueOf and formatted as yyyy-MM-dd by
		// CommonUtils.formatDate.
		ratingViewHolder.ratingText.setText(CommonUtils.formatDate(
				"yyyy-MM-dd", Long.valueOf(data.getEvDate())));

		ImageLoader.getInstance().displayImage(data.getAvatar(),
				ratingViewHolder.avatarImage, imageOptions);
		// Stars are rounded up to whole values: 3.2 becomes 4.0, while 4.0 stays 4.0.
		ratingViewHolder.ratingBar.setRating((float) Math.ceil(data.getStar()));

		return convertView;
	}

	public final class RatingViewHolder {
		public TextView nameText;
		public TextView lessonText;
		public ImageView avatarImage;
		public TextView ratingText;
		public RatingBar ratingBar;
	}

}
