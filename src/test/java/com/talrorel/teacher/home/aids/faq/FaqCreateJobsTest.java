/*
 * Tests creating a FAQ: picking the question and answer pictures from a gallery content provider,
 * cropping them, recording voice clips on an answer picture, and the create screen with its checks
 * and previews. setUp writes two small JPEG files into the cache dir and registers their paths
 * with the Gallery provider so the pickers list them; tearDown clears those static paths and stops
 * the server. Screens started by the code under test are mostly not run: a test reads the started
 * intent and feeds a result back with receiveResult, and crop plays the crop screen by copying the
 * source file to the requested output. Preview screens are built from their intents and their
 * result intents are passed back to the create screen.
 */
package com.talrorel.teacher.home.aids.faq;

import static com.talrorel.TestBackend.awaitRequest;
import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrorel.Gallery;
import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.pickimage.CropPictureActivity;
import com.talrorel.teacher.home.PreviewAnswerActivity;
import com.talrorel.teacher.home.PreviewQuestionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class FaqCreateJobsTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Gallery.paths is static and keeps this order, a.jpg at index 0 and b.jpg at index 1, for
        // every test.
        TestBackend.logIn(null, "tchr-7", 0);
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery/Camera");
        dir.mkdirs();
        Gallery.paths.add(picture(new File(dir, "a.jpg")));
        Gallery.paths.add(picture(new File(dir, "b.jpg")));
        // Registers Gallery as the content provider for the media authority so the picker screens
        // query these two files.
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    @After
    public void tearDown() {
        // Cleared so the next test's setUp starts from an empty list rather than four paths.
        Gallery.paths.clear();
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Writes a 40 by 30 bitmap as a JPEG at quality 90, so the file is non-empty, and returns its
     * absolute path; the stream is closed by try-with-resources.
     */
    private static String picture(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    /**
     * Clicks the check icon inside a freshly built cell view rather than the cell itself.
     */
    private static void pick(Activity activity, int cell) {
        GridView grid = (GridView) activity.findViewById(R.id.gridview);
        grid.getAdapter().getView(cell, null, grid).findViewById(R.id.iv_check).performClick();
    }

    /** Plays the crop screen: writes the cropped picture where it was asked to and returns OK. */
    private static void crop(Activity activity) throws Exception {
        // Consumes the next started intent, so it must be the crop request.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropPictureActivity.class.getName(), crop.getComponent().getClassName());
        Uri out = crop.getParcelableExtra("output_path");
        // The cropped picture is just a copy of the source file named by the intent's data,
        // written to the output path the screen chose.
        Files.copy(new File(crop.getData().getPath()).toPath(), new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // An empty OK result is enough; the screen reads the picture from the output path it asked
        // for.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** D5: the question picture is picked from the gallery (one at most), cropped, and its path returned. */
    @Test
    public void pickQuestionPicture() throws Exception {
        // A maximum of one makes a second pick hit the limit.
        AddQuestionActivity activity = Robolectric.buildActivity(AddQuestionActivity.class,
                new Intent().putExtra("intent_max_num", 1)).setup().get();
        // Confirming with nothing picked gives a toast and starts nothing.
        activity.findViewById(R.id.rl_right).performClick();
        assertEquals(activity.getString(R.string.rc_notice_select_one_picture_at_last), ShadowToast.getTextOfLatestToast());

        // Cell 1 holds the first gallery path, as the crop intent's data shows below.
        pick(activity, 1);
        assertEquals("1/1", ((TextView) activity.findViewById(R.id.tv_count)).getText().toString());
        // Picking past the maximum shows the limit message formatted with 1.
        pick(activity, 2);
        assertEquals(String.format(activity.getString(R.string.you_just_can_select_less_than), 1), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.rl_right).performClick();
        // Peeked rather than taken, so crop can still consume the same intent.
        Intent crop = shadowOf(activity).peekNextStartedActivity();
        assertEquals(Gallery.paths.get(0), crop.getData().getPath());
        crop(activity);
        assertTrue(activity.isFinishing());
        String path = shadowOf(activity).getResultIntent().getStringExtra("intent_add_question");
        // The returned path is the crop output path, which the copy in crop has filled.
        assertEquals(((Uri) crop.getParcelableExtra("output_path")).getPath(), path);
        assertTrue(new File(path).length() > 0);
    }

    /** D6: an answer picture is picked and cropped, then goes on to the voice step; its answer JSON is returned. */
    @Test
    public void pickAnswerPictureThenVoice() throws Exception {
        AddAnswerActivity activity = Robolectric.buildActivity(AddAnswerActivity.class,
                new Intent().putExtra("intent_max_num", 1)).setup().get();
        activity.findViewById(R.id.rl_right).performClick();
        assertEquals(activity.getString(R.string.rc_notice_select_one_picture_at_last), ShadowToast.getTextOfLatestToast());
        pick(activity, 2);
        activity.findViewById(R.id.rl_right).performClick();
        crop(activity);

        // Once cropped, the picture goes straight on to the voice step, passed as answerPic.
        Intent voice = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddAnswerAudiosActivity.class.getName(), voice.getComponent().getClassName());
        String pic = voice.getStringExtra("answerPic");
        assertTrue(new File(pic).length() > 0);
        // The test builds the voice step's result itself; the screen is expected to pass it back
        // unchanged.
        String answer = "{\"picUrl\":\"" + pic + "\",\"audioList\":[]}";
        shadowOf(activity).receiveResult(voice, Activity.RESULT_OK, new Intent().putExtra("answer", answer));
        assertTrue(activity.isFinishing());
        assertEquals(answer, shadowOf(activity).getResultIntent().getStringExtra("intent_add_answer"));
    }

    /**
     * Sends one event at (10, 10) with the same down and event time, then recycles it.
     */
    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, 10, 10, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /** D7: press-to-record adds a teacher clip on the picture (a too-short press is dropped); the answer JSON keeps the
     *  original student clip and places the new one as fractions of the picture. */
    @Test
    public void recordVoiceOnAnswerPicture() throws Exception {
        // One question picture holding a single student clip at x 0.25, y 0.5.
        String question = "[{\"picUrl\":\"http://files.example/q.png\",\"audioList\":[{\"audioUrl\":\"http://files.example/s.aac\","
                + "\"audioNum\":\"1\",\"audioType\":\"student\",\"x\":0.25,\"y\":0.5}]}]";
        AddAnswerAudiosActivity activity = Robolectric.buildActivity(AddAnswerAudiosActivity.class,
                new Intent().putExtra("answerPic", Gallery.paths.get(0)).putExtra("question", question)).setup().get();
        FrameLayout layout = (FrameLayout) activity.findViewById(R.id.fl_answer);
        // Children already in the layout, the picture and existing markers, so added markers can
        // be counted.
        int before = layout.getChildCount();
        View record = activity.findViewById(R.id.tv_record);

        // Pressing shows the volume dialog fragment while recording.
        touch(record, MotionEvent.ACTION_DOWN);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("VolumeDialogFragment"));
        // An immediate release is too short: a toast, and no marker is added.
        touch(record, MotionEvent.ACTION_UP);
        assertEquals(activity.getString(R.string.audio_is_too_short), ShadowToast.getTextOfLatestToast());
        assertEquals(before, layout.getChildCount());

        touch(record, MotionEvent.ACTION_DOWN);
        // Holding for 1.1 s is long enough for the clip to be kept, so the release adds one
        // marker.
        Thread.sleep(1100);
        touch(record, MotionEvent.ACTION_UP);
        assertEquals(before + 1, layout.getChildCount());
        // Runs work posted after recording before finishing.
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.tv_finish).performClick();
        assertTrue(activity.isFinishing());
        // The answer keeps the local picture path, the student clip first and the new teacher clip
        // second, with audioNum 1, an .aac url and an x position that is a fraction strictly
        // between 0 and 1.
        JsonObject answer = JsonParser.parseString(shadowOf(activity).getResultIntent().getStringExtra("answer")).getAsJsonObject();
        assertEquals(Gallery.paths.get(0), answer.get("picUrl").getAsString());
        JsonArray audios = answer.getAsJsonArray("audioList");
        assertEquals(2, audios.size());
        assertEquals("student", audios.get(0).getAsJsonObject().get("audioType").getAsString());
        assertEquals(0.25, audios.get(0).getAsJsonObject().get("x").getAsDouble(), 1e-9);
        JsonObject clip = audios.get(1).getAsJsonObject();
        assertEquals("teacher", clip.get("audioType").getAsString());
        assertEquals("1", clip.get("audioNum").getAsString());
        assertTrue(clip.get("audioUrl").getAsString().endsWith(".aac"));
        double x = clip.get("x").getAsDouble();
        assertTrue("x=" + x, x > 0 && x < 1);
    }

    /** D7: after one clip was tapped and then another, pressing record still starts recording. */
    @Test
    public void recordAfterTappingTwoClips() throws Exception {
        // Two student clips so two different markers can be tapped.
        String question = "[{\"picUrl\":\"http://files.example/q.png\",\"audioList\":["
                + "{\"audioUrl\":\"http://files.example/s1.aac\",\"audioNum\":\"1\",\"audioType\":\"student\",\"x\":0.25,\"y\":0.5},"
                + "{\"audioUrl\":\"http://files.example/s2.aac\",\"audioNum\":\"2\",\"audioType\":\"student\",\"x\":0.75,\"y\":0.5}]}]";
        AddAnswerAudiosActivity activity = Robolectric.buildActivity(AddAnswerAudiosActivity.class,
                new Intent().putExtra("answerPic", Gallery.paths.get(0)).putExtra("question", question)).setup().get();
        FrameLayout layout = (FrameLayout) activity.findViewById(R.id.fl_answer);
        // The markers are found by view ids 0 and 1; recording must still start after both taps,
        // shown by the dialog and the too-short toast.
        layout.findViewById(0).performClick();
        layout.findViewById(1).performClick();

        View record = activity.findViewById(R.id.tv_record);
        touch(record, MotionEvent.ACTION_DOWN);
        assertNotNull(activity.getFragmentManager().findFragmentByTag("VolumeDialogFragment"));
        touch(record, MotionEvent.ACTION_UP);
        assertEquals(activity.getString(R.string.audio_is_too_short), ShadowToast.getTextOfLatestToast());
    }

    /** D4 + D8: creating a FAQ checks question, title length and answers; pictures come back from the pickers and
     *  previews (with their voice markers) can delete them. */
    @Test
    public void createFaqWithQuestionAndAnswerPictures() throws Exception {
        // No routes are registered; the screen asks for an upload token on setup with buckets set
        // to channel.
        server = TestBackend.start();
        FAQCreateActivity activity = Robolectric.buildActivity(FAQCreateActivity.class).setup().get();
        StandInServer.Request token = awaitRequest(server, "/talrorel_api/qiniu/getToken", 1);
        assertEquals("channel", token.params.get("buckets"));

        // Submitting with no question text gives the first check's toast.
        activity.findViewById(R.id.rl_right).performClick();
        assertEquals(activity.getString(R.string.please_input_question), ShadowToast.getTextOfLatestToast());
        EditText title = (EditText) activity.findViewById(R.id.et_question_title);
        // 31 characters are set and the field keeps only the first 30.
        title.setText("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一");
        assertEquals(30, title.getText().length()); // the question text holds 30 characters at most
        title.setText("浮力和什么有关");

        View questionImage = activity.findViewById(R.id.iv_question_image);
        questionImage.performClick();
        Intent pickQuestion = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddQuestionActivity.class.getName(), pickQuestion.getComponent().getClassName());
        assertEquals(1, pickQuestion.getIntExtra("intent_max_num", 0));
        // Returns the first gallery path as the question picture.
        shadowOf(activity).receiveResult(pickQuestion, Activity.RESULT_OK, new Intent().putExtra("intent_add_question", Gallery.paths.get(0)));

        // With text and a picture but no answers, the answers check gives its toast.
        activity.findViewById(R.id.rl_right).performClick();
        assertEquals(activity.getString(R.string.please_input_answers), ShadowToast.getTextOfLatestToast());

        GridView answers = (GridView) activity.findViewById(R.id.dgv_answers);
        // With no answers, position 0 is the add cell, which opens the answer picker.
        answers.performItemClick(answers.getAdapter().getView(0, null, answers), 0, 0);
        Intent pickAnswer = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddAnswerActivity.class.getName(), pickAnswer.getComponent().getClassName());
        String answer = "{\"picUrl\":\"" + Gallery.paths.get(1) + "\",\"audioList\":[{\"audioUrl\":\"/x/1.aac\",\"audioNum\":\"1\","
                + "\"audioType\":\"teacher\",\"x\":0.5,\"y\":0.5},{\"audioUrl\":\"/x/2.aac\",\"audioType\":\"\",\"x\":0.2,\"y\":0.2}]}";
        shadowOf(activity).receiveResult(pickAnswer, Activity.RESULT_OK, new Intent().putExtra("intent_add_answer", answer));
        // Two cells now: the new answer and the add cell.
        assertEquals(2, answers.getAdapter().getCount());

        // D8: the answer preview shows the picture with its two markers and can delete it
        answers.performItemClick(answers.getAdapter().getView(0, null, answers), 0, 0);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewAnswerActivity.class.getName(), preview.getComponent().getClassName());
        PreviewAnswerActivity previewAnswer = Robolectric.buildActivity(PreviewAnswerActivity.class, preview).setup().get();
        // The picture plus one view for each of the two markers.
        assertEquals(1 + 2, ((FrameLayout) previewAnswer.findViewById(R.id.fl_answer)).getChildCount());
        previewAnswer.findViewById(R.id.rl_right).performClick();
        Intent deleted = shadowOf(previewAnswer).getResultIntent();
        // Flag 101 tells the create screen an answer was deleted.
        assertEquals(101, deleted.getIntExtra("intent_flag", 0));
        shadowOf(activity).receiveResult(preview, Activity.RESULT_OK, deleted);
        // Only the add cell is left after the deletion.
        assertEquals(1, answers.getAdapter().getCount());

        // D8: the question preview deletes the question picture; a tap then picks a new one
        questionImage.performClick();
        Intent previewQ = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewQuestionActivity.class.getName(), previewQ.getComponent().getClassName());
        // The question preview gets the question picture path as quizPic.
        assertEquals(Gallery.paths.get(0), previewQ.getStringExtra("quizPic"));
        PreviewQuestionActivity previewQuestion = Robolectric.buildActivity(PreviewQuestionActivity.class, previewQ).setup().get();
        previewQuestion.findViewById(R.id.rl_right).performClick();
        Intent removed = shadowOf(previewQuestion).getResultIntent();
        // Flag 100 tells the create screen the question picture was deleted.
        assertEquals(100, removed.getIntExtra("intent_flag", 0));
        shadowOf(activity).receiveResult(previewQ, Activity.RESULT_OK, removed);
        // With the picture gone, a tap opens the picker again instead of the preview.
        questionImage.performClick();
        assertEquals(AddQuestionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
