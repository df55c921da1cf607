package com.talrorel.teacher.vender.widget;

import android.view.View;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps rows removed from a wheel in two pools, one for data items and one for empty padding rows,
 * so they can be reused.
 */
public final class ViewRecycler {
	private WheelView wheel;
	/**
	 * Cached views
	 */
	private List<View> itemCache;
	private List<View> emptyCache;

	/**
	 * Constructor
	 * 
	 * @param wheel
	 */
	public ViewRecycler(WheelView wheel) {
		this.wheel = wheel;
	}

	/**
	 * Recycles the items of the specified layout that lie outside the given
	 * range and removes them from the layout.
	 * 
	 * @param layout
	 *            the layout for recycling
	 * @param firstItemPosition
	 *            the position of first item in layout
	 * @param range
	 *            the range of currently visible items
	 * @return the new first item number
	 */
	public final int recycleItems(LinearLayout layout, int firstItemPosition,
			IndexRange range) {
		// index is the item number of child i; index moves on every pass, while i moves only when
		// a child is kept.
		int index = firstItemPosition;
		int i = 0;
		while (i < layout.getChildCount()) {
			if (!range.contains(index)) {
				View view = layout.getChildAt(i);
				int count = wheel.getViewAdapter().getItemsCount();
				// On a non-cyclic wheel, positions outside 0 to count - 1 are padding and go to
				// the empty pool; on a cyclic wheel every removed row goes to the item pool.
				if ((index < 0 || index >= count) && !wheel.cyclic) {
					emptyCache = addToCache(view, emptyCache);
				} else {
					itemCache = addToCache(view, itemCache);
				}

				layout.removeViewAt(i);
				// Only removals at the front shift the first position. Example: first 5, range
				// 7..9, children 5 to 8: 5 and 6 are removed, and 7 is returned.
				if (i == 0) {
					firstItemPosition++;
				}
			} else {
				i++;
			}
			index++;
		}

		return firstItemPosition;
	}

	/**
	 * Gets item view
	 * 
	 * @return the cached view
	 */
	public final View getItemView() {
		return pollFromCache(itemCache);
	}

	/**
	 * Gets empty item view
	 * 
	 * @return the cached empty item view
	 */
	public final View getEmptyView() {
		return pollFromCache(emptyCache);
	}

	/**
	 * Clears all views
	 */
	public final void clearCaches() {
		// Pools are created on first use, so either one may still be null.
		if (itemCache != null) {
			itemCache.clear();
		}
		if (emptyCache != null) {
			emptyCache.clear();
		}
	}

	/**
	 * Adds view to specified cache(new list will be created if specified cache
	 * is null)
	 * 
	 * @param view
	 *            the view(item view or empty item view) to be added to cache
	 * @param cache
	 *            the cache for the specified view
	 * @return the cache
	 */
	private static List<View> addToCache(View view, List<View> cache) {
		if (cache == null) {
			cache = new LinkedList<View>();
		}
		cache.add(view);
		return cache;
	}

	/**
	 * Gets out first view in specified cache(view will be removed from cache)
	 * 
	 * @param cache
	 *            the cache for poll
	 * @return the first view in cache or null
	 */
	private static View pollFromCache(List<View> cache) {
		View view = null;
		// Views are taken from the front, so the oldest cached view is reused first; null means
		// the pool is empty or was never created.
		if (cache != null && cache.size() > 0) {
			view = cache.get(0);
			cache.remove(0);
		}
		return view;
	}
}
