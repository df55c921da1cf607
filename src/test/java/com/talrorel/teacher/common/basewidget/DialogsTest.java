/*
 * Drives each dialog widget on a real BaseActivity under Robolectric and checks what it shows,
 * which listener calls it makes and whether it stays open. Dialogs are built through
 * DialogFragment.instantiate with an argument Bundle and then shown over the activity. Their
 * listener calls are recorded as strings in one list, so a single assertion checks both content
 * and order. Whether a dialog is still open is read back through the fragment manager after the
 * main looper has run, because show and dismiss are committed as pending fragment transactions.
 */
package com.talrorel.teacher.common.basewidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrorel.api.common.response.ShareClassResponse;
import com.talrorel.api.common.response.UpgradeInfoResponse;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.ShareHelper;
import com.talrorel.teacher.common.UpgradeChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * I5: the dialog widgets the screens show over the V3 base screen: input, prompt, progress,
 * volume, share board and confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    /**
     * Built fresh before each test, so every dialog is shown over a new screen.
     */
    private BaseActivity activity;
    /**
     * Listener calls in arrival order, such as "left" or "text:abcde"; JUnit makes a new test
     * instance per test, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the activity can host fragments before any
        // dialog is shown.
        activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    /**
     * Builds the dialog the way the framework recreates fragments, so the Bundle reaches the
     * dialog through getArguments(); a null Bundle means no arguments.
     */
    private <T extends BaseDialogFragment> T create(Class<T> type, Bundle args) {
        @SuppressWarnings("unchecked")
        T dialog = (T) DialogFragment.instantiate(activity, type.getName(), args);
        return dialog;
    }

    /**
     * Returns the dialog only while it is added; idling first lets pending show or dismiss
     * transactions commit, so a dialog dismissed a moment ago reads as null. The fragment tag
     * looked up is the simple class name.
     */
    private DialogFragment shown(Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(type.getSimpleName());
        return dialog != null && dialog.isAdded() ? dialog : null;
    }

    @Test
    public void inputDialogKeepsTheLengthBetweenMinAndMax() {
        Bundle args = new Bundle();
        args.putString("title", "班级名称");
        args.putInt("min_length", 2);
        args.putInt("max_length", 5);
        InputDialogFragment dialog = create(InputDialogFragment.class, args);
        dialog.setOpClickListener(new InputDialogFragment.OpClickListener() {
            @Override
            public void onLeftClicked(DialogFragment d) {
                calls.add("left");
            }

            @Override
            public void onTextConfirmed(DialogFragment d, String text) {
                calls.add("text:" + text);
            }

            @Override
            public void onEmptyAreaClicked(DialogFragment d) {
                calls.add("empty");
            }
        });
        // getView() is used straight after, so the view must exist once show returns.
        dialog.show(activity);
        EditText edit = (EditText) dialog.getView().findViewById(R.id.etMessage);
        // The expected toast joins three parts; with min_length 2 and max_length 5 the middle part
        // is "2-5".
        String range = activity.getString(R.string.please_input) + "2-5" + activity.getString(R.string.a_string);
        assertEquals("班级名称", ((TextView) dialog.getView().findViewById(R.id.tvTitle)).getText().toString());

        // Too short: only the range is shown, nothing is reported.
        edit.append("a");
        dialog.getView().findViewById(R.id.right_button).performClick();
        assertEquals(range, ShadowToast.getTextOfLatestToast());
        assertTrue(calls.isEmpty());

        // A character typed past the maximum is dropped.
        edit.append("bcde");
        // Cleared so the next assertion proves that the overflow itself raised a toast, not the
        // earlier short-text check.
        ShadowToast.reset();
        edit.append("f");
        // "abcde" already has the maximum of five characters, so the sixth, "f", is not kept.
        assertEquals("abcde", edit.getText().toString());
        assertEquals(range, ShadowToast.getTextOfLatestToast());
        dialog.getView().findViewById(R.id.right_button).performClick();
        assertEquals("text:abcde", calls.get(0));
        // This listener does not dismiss, so a confirmed text leaves the dialog open.
        assertNotNull(shown(InputDialogFragment.class));

        // The left button reports and closes.
        dialog.getView().findViewById(R.id.left_button).performClick();
        assertEquals("left", calls.get(1));
        // The listener only records, so closing after the left button is done by the dialog
        // itself.
        assertNull(shown(InputDialogFragment.class));
    }

    @Test
    public void promptDialogShowsTheNoticeAndReportsItsButton() {
        Bundle args = new Bundle();
        args.putString("title", "提示");
        args.putString("message", "资料已上传");
        PromptDialogFragment dialog = create(PromptDialogFragment.class, args);
        dialog.setOpClickListener(new PromptDialogFragment.OpClickListener() {
            @Override
            public void onPromptClicked(DialogFragment d) {
                calls.add("prompt");
                d.dismiss();
            }

            @Override
            public void onEmptyAreaClicked(DialogFragment d) {
                calls.add("empty");
            }
        });
        dialog.show(activity);
        assertEquals("资料已上传", ((TextView) dialog.getView().findViewById(R.id.tvMessage)).getText().toString());
        // An empty-area click is only reported; the dialog stays open because this listener does
        // not dismiss.
        dialog.getView().findViewById(R.id.dlg_empty_area_btn).performClick();
        assertNotNull(shown(PromptDialogFragment.class));
        dialog.getView().findViewById(R.id.prompt_button).performClick();
        // Order matters: the empty-area click came before the button.
        assertEquals("[empty, prompt]", calls.toString());
        assertNull(shown(PromptDialogFragment.class));
    }

    @Test
    public void progressDialogShowsOnceAndHides() {
        activity.showLoading();
        ProgressDialogFragment first = (ProgressDialogFragment) shown(ProgressDialogFragment.class);
        assertNotNull(first);
        activity.showLoading();
        // A second showLoading reuses the same fragment instead of adding another.
        assertEquals(first, activity.getProgressDialog());
        activity.hideLoading();
        assertNull(shown(ProgressDialogFragment.class));
        // isShowing being false shows the dialog window itself is gone, not just the fragment.
        assertFalse(first.isShowing());
    }

    @Test
    public void volumeDialogShowsTheFrameForTheLevel() {
        VolumeDialogFragment dialog = create(VolumeDialogFragment.class, null);
        // Called before any view exists; the test only needs it not to fail.
        dialog.refrehView(500); // before it is shown: ignored
        dialog.show(activity);
        ImageView volume = (ImageView) dialog.getView().findViewById(R.id.iv_volume);
        dialog.refrehView(500);
        // getCreatedFromResId tells which mipmap frame the ImageView holds; a level of 500 selects
        // frame 03.
        assertEquals(R.mipmap.record_animate_03, shadowOf(volume.getDrawable()).getCreatedFromResId());
        // A large level gives frame 14 and a negative one gives frame 01, the two ends checked
        // here.
        dialog.refrehView(30000);
        assertEquals(R.mipmap.record_animate_14, shadowOf(volume.getDrawable()).getCreatedFromResId());
        dialog.refrehView(-1);
        assertEquals(R.mipmap.record_animate_01, shadowOf(volume.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareBoardCopiesTheClassLinkAndCancels() {
        ShareClassResponse response = new ShareClassResponse();
        response.setClassId(7);
        response.setTitle("数学班");
        response.setShareUrl("http://share.example/class?id=7");
        // shareClass builds the share board from the class response and shows it over the
        // activity.
        ShareHelper.shareClass(activity, response);
        DialogFragment board = shown(ShareDialogFragment.class);
        GridView grid = (GridView) board.getView().findViewById(R.id.gv_share);
        assertEquals(6, grid.getAdapter().getCount());

        // Item 5 is 复制链接.
        grid.performItemClick(null, 4, 4);
        assertNull(shown(ShareDialogFragment.class));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the share URL with eventName and the LINK event type appended, joined
        // with & because the URL already carries a query.
        assertEquals("http://share.example/class?id=7&eventName=teacher_class_share&eventType="
                        + com.talrorel.teacher.common.bean.ShareConfig.EventType.LINK.getType(),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(activity.getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());

        ShareHelper.shareClass(activity, response);
        // A second board is opened to check that the cancel icon alone closes it.
        shown(ShareDialogFragment.class).getView().findViewById(R.id.iv_cancel).performClick();
        assertNull(shown(ShareDialogFragment.class));
    }

    @Test
    public void confirmDialogOfAMandatoryUpgradeOffersExitAndUpdate() {
        UpgradeInfoResponse info = new UpgradeInfoResponse();
        // The test relies on the mandatory flag for the exit label on the left button.
        info.setIsMndtry(true);
        info.setMemo("修复若干问题");
        UpgradeChecker.showUpgradeDialog(activity, info, new ConfirmDialogFragment.ConfirmDialogListener() {
            @Override
            public void onLeftClicked(DialogFragment dialog) {
                calls.add("left");
            }

            @Override
            public void onRightClicked(DialogFragment dialog) {
                calls.add("right");
                // This listener dismisses the dialog itself, which must also fire the separate
                // dismiss listener.
                dialog.dismiss();
            }

            @Override
            public void onEmptyAreaClicked(DialogFragment dialog) {
                calls.add("empty");
            }
        }, new ConfirmDialogFragment.OnDismissListener() {
            @Override
            public void onDismiss() {
                calls.add("dismissed");
            }
        });
        DialogFragment dialog = shown(ConfirmDialogFragment.class);
        assertEquals("修复若干问题", ((TextView) dialog.getView().findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(activity.getString(R.string.exit),
                ((TextView) dialog.getView().findViewById(R.id.left_button)).getText().toString());
        assertEquals(activity.getString(R.string.version_update),
                ((TextView) dialog.getView().findViewById(R.id.right_button)).getText().toString());
        dialog.getView().findViewById(R.id.right_button).performClick();
        // Idling lets the dismissal run, so onDismiss has been called before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // The click is recorded before the dismiss callback.
        assertEquals("[right, dismissed]", calls.toString());
        assertNull(shown(ConfirmDialogFragment.class));
    }
}
