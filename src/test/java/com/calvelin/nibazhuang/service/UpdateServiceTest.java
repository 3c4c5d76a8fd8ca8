/*
 * Checks the update flow. When the server reports a newer version, MainActivity shows the update
 * dialog, and accepting it finishes the activity and starts UpdateService with titleId. That
 * service download writes the apk to NiBaConstant.downloadDir and posts a "download done, tap to
 * install" notification; its intent installs the file through a FileProvider content URI. When the
 * local version already matches, a stale apk is deleted and no dialog appears. A download from a
 * missing URL ends with a failure notification and no file. run() drives the service directly and
 * reads its notification with id 1.
 */
package com.calvelin.nibazhuang.service;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.calvelin.nibazhuang.AppTestBase;
import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.activity.MainActivity;
import com.calvelin.nibazhuang.constant.NiBaConstant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpdateServiceTest extends AppTestBase {

    private static File apk() {
        return new File(NiBaConstant.downloadDir, "泥巴装.apk");
    }

    /** Runs the service as started with this intent; returns the text of its last notification. */
    private static String run(Intent intent) {
        // Robolectric calls onCreate and then onStartCommand with flags 0 and start id 1, as the
        // system would for a first start.
        UpdateService service = Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
        // The download finishes asynchronously, so the test waits until the service stops itself;
        // only then is its last notification final.
        idleUntil(() -> shadowOf(service).isStoppedBySelf());
        Notification n = shadowOf(app().getSystemService(NotificationManager.class)).getNotification(1);
        return n.extras.getString(Notification.EXTRA_TEXT);
    }

    private static AlertDialog updateDialog() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Matches on the message text because other dialogs may also be showing;
            // String.valueOf turns a null message into "null", which never matches.
            if (d instanceof AlertDialog && "发现新版本，建议您立即更新使用.".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    @Test
    public void newerVersionIsDownloadedAndOffered() throws IOException {
        MainActivity main = start(MainActivity.class, null);
        idleUntil(() -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
        Intent start = shadowOf(main).getNextStartedService();
        // MainActivity may start other services first, so queued starts are skipped until
        // UpdateService's one.
        while (!start.getComponent().getClassName().equals(UpdateService.class.getName())) {
            start = shadowOf(main).getNextStartedService();
        }
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        assertEquals(R.string.app_name, start.getIntExtra("titleId", 0));

        assertEquals("下载完成，点击安装", run(start));
        // The file must hold exactly the body the server sent.
        assertEquals("NiBaZhuang 1.1.0 apk", Files.readString(apk().toPath()));
        Intent install = shadowOf(shadowOf(app().getSystemService(NotificationManager.class))
                .getNotification(1).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent points to a content URI under the app's fileprovider authority, not
        // to a file path.
        assertEquals("content://com.calvelin.nibazhuang.fileprovider/download/%E6%B3%A5%E5%B7%B4%E8%A3%85.apk",
                install.getData().toString());
    }

    @Test
    public void latestVersionCleansUpAndFailedDownloadSaysSo() throws IOException {
        apk().getParentFile().mkdirs();
        // A stale apk is planted so the test can see that the check deletes it.
        Files.writeString(apk().toPath(), "old");
        // Set to the version the first test downloads, so no newer version exists.
        NiBaConstant.localVersion = "1.1.0";
        start(MainActivity.class, null);
        // The deletion happens after the version check returns, so it is polled.
        idleUntil(() -> !apk().exists());
        assertNull(updateDialog());

        // An intent built by hand, as MainActivity would build it, but with a URL the test expects
        // to fail.
        Intent bad = new Intent().putExtra("titleId", R.string.app_name)
                .putExtra("down_url", NiBaConstant.HOUSE_URL + "missing.apk");
        assertEquals("下载失败", run(bad));
        // A failed download must leave no apk behind, not even a partial one.
        assertFalse(apk().exists());
    }
}
