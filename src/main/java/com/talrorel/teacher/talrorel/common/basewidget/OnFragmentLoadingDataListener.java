/*
 * Callback by which a fragment shows or hides its host's loading overlay.
 */
package com.talrorel.teacher.talrorel.common.basewidget;

/**
 * 展示Progress等待View
 */
public interface OnFragmentLoadingDataListener {
    void OnFragmentLoadingData(boolean isLoadSuccess);
}
