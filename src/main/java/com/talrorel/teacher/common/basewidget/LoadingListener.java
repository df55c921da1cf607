package com.talrorel.teacher.common.basewidget;

/**
 * Interface definition for a callback to be invoked
 * fragment's loading data complate or not
 *
 */

public interface LoadingListener {
  /**
   * Reports whether a fragment's data loading has completed.
   */
  public void OnFragmentLoadingData(boolean isLoadingDataComplate);
}
