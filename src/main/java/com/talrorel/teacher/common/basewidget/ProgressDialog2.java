/*
 * Dialog that applies the DimPanel style when it is constructed and sets dialog_fragment_progress
 * as its content in onCreate. It holds no progress value or message of its own.
 */
package com.talrorel.teacher.common.basewidget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.talrorel.teacher.R;

/**
 * 进度窗口.
 *
 */
public final class ProgressDialog2 extends Dialog {

  public ProgressDialog2(final Context _context) {

    super(_context, R.style.DimPanel);
  }

  @Override
  protected final void onCreate(final Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    this.setContentView(R.layout.dialog_fragment_progress);
  }
}
