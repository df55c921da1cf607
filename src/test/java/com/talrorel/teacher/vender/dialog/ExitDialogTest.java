/*
 * Shows an ExitDialog over a bare BaseActivity, sets its title and tip text and both listeners
 * after show(), then clicks confirm and cancel. It checks that each listener runs once in that
 * order, and that the dialog is closed after the cancel listener calls dismiss().
 */
package com.talrorel.teacher.vender.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.talrorel.teacher.R;
import com.talrorel.teacher.common.basewidget.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** I5: the vender exit/confirm dialog, shown and answered the way the vender screens do. */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    @Test
    public void exitDialogShowsItsTextAndReportsBothButtons() {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        final List<String> calls = new ArrayList<>();
        final ExitDialog dialog = new ExitDialog(host);
        // show() comes first; the text views and listeners are set afterwards through the dialog's
        // getters and setters.
        dialog.show();
        dialog.getTvTitle().setText("温馨提示");
        dialog.getTvTips().setText("确定退出吗？");
        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener only records the click; dismissing is left to the cancel listener.
                calls.add("confirm");
            }
        });
        dialog.setCancelListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                calls.add("cancel");
                dialog.dismiss();
            }
        });
        assertTrue(dialog.isShowing());
        assertEquals("确定退出吗？", dialog.getTvTips().getText().toString());
        // The buttons are found by id in the dialog's own content.
        dialog.findViewById(R.id.btn_confirm).performClick();
        dialog.findViewById(R.id.btn_cancel).performClick();
        // The recorded order shows each button reaches its own listener exactly once.
        assertEquals("[confirm, cancel]", calls.toString());
        // The dialog is closed by the dismiss() call in the cancel listener.
        assertFalse(dialog.isShowing());
    }
}
