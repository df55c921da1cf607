/*
 * Orders contacts by sort letter so that "#" falls after every letter.
 */
package com.talrorel.teacher.vender.common;

import com.talrorel.teacher.vender.model.ContactModel;

import java.util.Comparator;

/**
 * 联系人按首字母 A-Z 排序，"#" 排在最后
 */
public class ContactComparator implements Comparator<ContactModel> {

	@Override
	public int compare(ContactModel o1, ContactModel o2) {
		String left = o1.getSortLetters();
		String right = o2.getSortLetters();
		// Equal letters, including two "#", return 0 before the "#" checks are reached.
		if (left.equals(right)) {
			return 0;
		} else if (left.equals("#")) {
			return 1;
		} else if (right.equals("#")) {
			return -1;
		}
		// Assumes both sort letters are non-null.
		return left.compareTo(right);
	}
}
