/*
 * Drives the me tab's feedback dialog under Robolectric. Each test logs a user in, starts
 * MainActivity, opens the dialog through openFeedback, then types into its fields and runs the
 * main looper until the worker thread's toast, row or dialog appears. Version checks swap
 * MeFragment's static version-info address by reflection for one click, and restore it in a
 * finally block so later tests see the old value. Results are read from the feedback table, the
 * latest toast, the latest dialog and the next started activity.
 */
package com.example.group5_5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.group5_5.fragment.MeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The me tab's feedback dialog, and its version check against the stand-in. */
public class FeedbackTest extends ForumTestBase {

    /**
     * Set by openFeedback and later read by nextStarted and shadowOf, so each test must call
     * openFeedback before it touches main.
     */
    private MainActivity main;

    /** Logged in, the me tab's feedback button tapped: gives the feedback dialog. */
    private Dialog openFeedback() {
        loginAs("alice", addUser("alice", "pw123"));
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        // Runs the main looper for about 200 ms so the me tab's views are in place before the
        // feedback button is looked up.
        settle(200);
        main.findViewById(R.id.feedback).performClick();
        // The latest dialog is the one the click opened; the assertion fails the test at once if
        // it did not show.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Fills both fields and taps submit without waiting, so callers must wait for a toast or
     * settle before they check anything.
     */
    private static void submit(Dialog dialog, String content, String contact) {
        ((EditText) dialog.findViewById(R.id.feedback_content)).setText(content);
        ((EditText) dialog.findViewById(R.id.user_contact_way)).setText(contact);
        dialog.findViewById(R.id.submit_feedback).performClick();
    }

    /** Taps btn_update_version with the version info read from url, then checks what follows. */
    private static void checkVersion(Dialog feedback, String url, Runnable then) {
        // The old value is kept because the field is static and outlives this test; the finally
        // block puts it back even when then fails.
        String old = ReflectionHelpers.getStaticField(MeFragment.class, "newVersionInfoURL");
        ReflectionHelpers.setStaticField(MeFragment.class, "newVersionInfoURL", url);
        try {
            feedback.findViewById(R.id.btn_update_version).performClick();
            // then runs inside the try so the swapped address is still in place while the worker
            // thread reads it and posts its result.
            then.run();
        } finally {
            ReflectionHelpers.setStaticField(MeFragment.class, "newVersionInfoURL", old);
        }
    }

    private static String stub(String file) {
        // Keeps the property's address up to and including its last slash and appends file, so
        // "a/b/info.txt" with "x.txt" gives "a/b/x.txt"; an unset property makes url null and
        // throws.
        String url = System.getProperty("group5_5.versionInfoUrl");
        return url.substring(0, url.lastIndexOf('/') + 1) + file;
    }

    /** Waits for the update dialog shown after the feedback dialog. */
    private static AlertDialog updateDialog(Dialog feedback) {
        // The identity check stops the still-showing feedback dialog from being taken for the
        // update dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != feedback && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void feedbackIsStored() {
        Dialog dialog = openFeedback();
        submit(dialog, "希望增加夜间模式", "alice@example.com");
        waitForToast("提交成功!感谢您的反馈~");
        // The created_time condition also checks that the app stamps the time when it stores the
        // row.
        assertEquals(1, count("select count(1) from feedback where content=? and contact_way=? and created_time is not null",
                "希望增加夜间模式", "alice@example.com"));
        // A stored feedback closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void feedbackNeedsContentAndContactAndReportsNoDatabase() {
        Dialog dialog = openFeedback();
        // Content made only of spaces counts as missing: no row is expected from it.
        submit(dialog, "  ", "alice@example.com");
        settle(300); // the worker reads both fields: let it finish before they change
        submit(dialog, "内容", " ");
        settle(500);
        assertEquals(0, count("select count(1) from feedback"));
        // Neither blank submit stored a row or closed the dialog.
        assertTrue(dialog.isShowing());

        // With the database unreachable the submit ends in its error toast and still stores
        // nothing.
        withDatabaseDown(() -> {
            submit(dialog, "内容", "alice@example.com");
            waitForToast("未登录 或 网络连接失败！");
        });
        assertEquals(0, count("select count(1) from feedback"));
    }

    @Test
    public void newerVersionShowsUpdateDialogThatOpensDownload() {
        Dialog feedback = openFeedback();
        AlertDialog[] shown = new AlertDialog[1];
        // The one-element array lets the lambda hand the update dialog back out of checkVersion.
        checkVersion(feedback, stub("new-version-info-newer.txt"), () -> shown[0] = updateDialog(feedback));
        AlertDialog update = shown[0];
        String message = ((TextView) update.findViewById(android.R.id.message)).getText().toString();
        // The message is the assertion text, so a failure shows what the dialog really said.
        assertTrue(message, message.contains("版本：1.2") && message.contains("发现新版本，建议更新")
                && message.contains("1. 优化使用体验") && message.contains("发布时间:2024-01-01 08:00:00"));

        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent started = nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://localhost:8443/download/app-1.2.apk"), started.getData());
        assertNoWorkerLeftLooping();
    }

    @Test
    public void versionCheckSameVersionUnreleasedAndUnreachable() {
        Dialog feedback = openFeedback();
        checkVersion(feedback, stub("new-version-info.txt"), () -> waitForToast("当前APP已是最新版本！"));
        // An equal version only toasts: no new dialog is shown over the feedback dialog.
        assertEquals(feedback, ShadowDialog.getLatestDialog());

        AlertDialog[] shown = new AlertDialog[1];
        checkVersion(feedback, stub("new-version-info-unreleased.txt"), () -> shown[0] = updateDialog(feedback));
        AlertDialog update = shown[0];
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("还没到新版本的发布时间，无法下载哦！");
        settle(200);
        // An unreleased version refuses the download, so no activity is started.
        assertNull(shadowOf(main).getNextStartedActivity());

        // The closed port makes the fetch fail; only the toast's prefix is checked, since the text
        // after it is not fixed here.
        checkVersion(feedback, "https://localhost:9/new-version-info.txt", () -> waitFor(() ->
                String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("检测版本失败，请稍后再试")));
        assertNoWorkerLeftLooping();
    }
}
