package com.talrorel.teacher.vender.widget;

/**
 * A run of count consecutive indexes beginning at start, with an inclusive end.
 */
public final class IndexRange {
	private int start;
	private int count;

	/**
	 * Constructor
	 * 
	 */
	public IndexRange() {
		this(0, 0);
	}

	/**
	 * Constructor
	 * 
	 * @param start
	 * @param count
	 */
	public IndexRange(int start, int count) {
		this.start = start;
		this.count = count;
	}

	/**
	 * Get start index
	 * 
	 * @return start
	 */
	public final int getStart() {
		return start;
	}

	/**
	 * Get end index
	 * 
	 * @return end
	 */
	public final int getEnd() {
		// Start 3 and count 4 give 6. A count of 0 gives start - 1, so contains then returns false
		// for every value.
		return start + count - 1;
	}

	/**
	 * Get count
	 * 
	 * @return count
	 */
	public final int getCount() {
		return count;
	}

	/**
	 * Check if value is contained by range
	 * 
	 * @param value
	 * @return true - inside the bound, false otherwise
	 */
	public final boolean contains(int value) {
		return value >= start && value <= getEnd();
	}

}
