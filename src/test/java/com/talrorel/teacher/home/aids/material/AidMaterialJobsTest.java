/*
 * A Robolectric test runs the material screen against a TestBackend server that serves files
 * written into a temporary directory. It covers list display, a rejected address, download and
 * open, share, and delete, all in one sequence. State carries from step to step: the downloaded
 * file must exist before it can be opened, and it is expected to be gone after the delete. Pauses
 * of 600 ms separate the taps on rows.
 */
package com.talrorel.teacher.home.aids.material;

import static com.talrorel.TestBackend.awaitRequest;
import static com.talrorel.TestBackend.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrorel.TestBackend;
import com.talrorel.server.StandInServer;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.CommonUtils;
import com.talrorel.teacher.home.aids.ChooseClassesActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class AidMaterialJobsTest {

    private StandInServer server;

    @Before
    public void logIn() {
        TestBackend.logIn(null, "tchr-7", 0);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Writes each response, including the downloadable file's body, as path plus .json under the
     * directory the server was started on, creating parent folders as needed.
     */
    private static void write(Path data, String path, String body) throws Exception {
        Path file = data.resolve(path + ".json");
        Files.createDirectories(file.getParent());
        Files.write(file, body.getBytes("UTF-8"));
    }

    /**
     * Presses the right button of the dialog shown under the tag ConfirmDialogFragment; here that
     * confirms the download.
     */
    private static void clickDialogRight(android.app.Activity activity) {
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("ConfirmDialogFragment");
        dialog.getView().findViewById(R.id.right_button).performClick();
    }

    /** D10: materials are listed with their size; a file is downloaded into the download folder and then opened;
     *  a broken address is refused; a row is shared to classes and deleted on the server. */
    @Test
    public void listDownloadOpenShareAndDeleteMaterials() throws Exception {
        Path data = Files.createTempDirectory("materials");
        server = TestBackend.startOn(data.toString());
        // The first item's address is built from the server's own url, so the download reaches the
        // file written just after.
        String url = server.url() + "/files/notes.txt";
        write(data, "files/notes.txt", "浮力等于排开液体的重力");
        write(data, "api_common/aidTool/delete", "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":null}");
        // The second item's address, not a url, is there to hit the wrong-address path.
        write(data, "api_common/aidTool/list", "{\"resultCode\":\"0\",\"resultMsg\":\"ok\",\"result\":{\"items\":["
                + "{\"id\":5,\"toolNm\":\"浮力讲义\",\"fileNm\":\"buoyancy.txt\",\"url\":\"" + url + "\",\"mimeType\":\"text/plain\",\"size\":1536,\"favNum\":3},"
                + "{\"id\":6,\"toolNm\":\"坏链接\",\"fileNm\":\"bad.txt\",\"url\":\"not a url\",\"mimeType\":\"text/plain\",\"size\":512,\"favNum\":0}]}}");

        AidMaterialActivity activity = Robolectric.buildActivity(AidMaterialActivity.class).setup().get();
        awaitRequest(server, "/api_common/aidTool/list", 1);
        final ViewGroup list = (ViewGroup) activity.findViewById(R.id.llv_material);
        idleUntil(() -> list.getChildCount() == 2);
        View row = list.getChildAt(0);
        assertEquals("浮力讲义", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        // Size 1536 divided by 1024 gives 1.5, shown as 1.5KB, while 512 is below 1024 and stays
        // in bytes as 512B.
        assertEquals("1.5KB", ((TextView) row.findViewById(R.id.tv_size)).getText().toString());
        assertEquals("512B", ((TextView) list.getChildAt(1).findViewById(R.id.tv_size)).getText().toString());

        // a material with a broken address is not downloaded
        list.getChildAt(1).performClick();
        assertEquals(activity.getString(R.string.wrong_url), ShadowToast.getTextOfLatestToast());

        // download, then open the downloaded file
        Thread.sleep(600); // the screen ignores rapid repeated taps
        row.performClick();
        // The download starts only after the confirm dialog's right button is pressed.
        clickDialogRight(activity);
        // The saved file takes the item's fileNm, buoyancy.txt, not the served name notes.txt.
        final File dest = new File(CommonUtils.getDownloadDir(), "buoyancy.txt");
        idleUntil(() -> dest.exists() && dest.length() > 0);
        assertEquals("浮力等于排开液体的重力", new String(Files.readAllBytes(dest.toPath()), "UTF-8"));
        // Taps the row again after each 600 ms pause until a view intent for the saved file is
        // seen.
        idleUntil(() -> {
            Thread.sleep(600);
            list.getChildAt(0).performClick();
            // The open intent is looked for on the application rather than on the activity.
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return open != null && Intent.ACTION_VIEW.equals(open.getAction()) && dest.getPath().equals(open.getData().getPath());
        });

        // share one material to my classes
        Thread.sleep(600);
        list.getChildAt(0).findViewById(R.id.iv_share_cancel_check).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChooseClassesActivity.class.getName(), share.getComponent().getClassName());
        // The materials extra itself is the failure message, so a mismatch shows the whole JSON.
        assertTrue(share.getStringExtra("materials"), share.getStringExtra("materials").contains("\"id\":5"));

        // delete it: the server is told and the downloaded copy goes too
        Thread.sleep(600);
        list.getChildAt(0).findViewById(R.id.iv_delete_redl).performClick();
        // The deleted row's id goes out as the ids parameter, 5.
        assertEquals("5", awaitRequest(server, "/api_common/aidTool/delete", 1).params.get("ids"));
        idleUntil(() -> !dest.exists());
    }
}
