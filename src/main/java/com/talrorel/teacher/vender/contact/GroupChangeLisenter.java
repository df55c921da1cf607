/*
 * Callback the group adapter fires after a timer add or stop request succeeds.
 */
package com.talrorel.teacher.vender.contact;

public interface GroupChangeLisenter {
	public void change();
}
