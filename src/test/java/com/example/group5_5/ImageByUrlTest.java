/*
 * Tests the second tab's image dialog. openDialog opens it from the search title, fetch types an
 * address and taps the load button, and save taps the save button and waits for the expected
 * toast. fetch and save reset ShadowToast first, so each wait matches only a toast from that
 * action. A save is checked through the inserts the content resolver records into MediaStore
 * images.
 */
package com.example.group5_5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The image dialog of the second tab fetches an image by its address, shows it and saves it. */
public class ImageByUrlTest extends ForumTestBase {

    private MainActivity main;
    /**
     * Set by openDialog and used by fetch, title and save, so openDialog must run first.
     */
    private Dialog dialog;

    private void openDialog() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_friend).performClick();
        settle(100);
        main.findViewById(R.id.search_title).performClick();
        dialog = ShadowDialog.getLatestDialog();
    }

    private void fetch(String address) {
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.url_text)).setText(address);
        dialog.findViewById(R.id.get_image_btn).performClick();
    }

    private String title() {
        return ((TextView) dialog.findViewById(R.id.query_image_title)).getText().toString();
    }

    private void save(String expectedToast) {
        ShadowToast.reset();
        dialog.findViewById(R.id.save_image_btn).performClick();
        waitForToast(expectedToast);
    }

    @Test
    public void fetchesShowsAndSavesTheImage() {
        openDialog();
        // http 地址被改成 https：替身服务器只讲 https
        fetch("http://localhost:8443/test-image.png");
        // The title turns to its done text only after the load succeeds.
        waitFor(() -> "加载完成".equals(title()));
        ImageView image = dialog.findViewById(R.id.search_image);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        save("已保存到相册");
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(main.getContentResolver()).getInsertStatements();
        // Exactly one insert: one save stores one image.
        assertEquals(1, inserts.size());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.get(0).getUri());
        // Only the display name's prefix is fixed.
        assertTrue(inserts.get(0).getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME).startsWith("Picture"));
        assertNoWorkerLeftLooping();
    }

    @Test
    public void missingOrUnreachableImageFailsAndLeavesNothingToSave() {
        openDialog();
        // Saving before any load gives the no-image toast.
        save("当前没有图片！");

        fetch("https://localhost:9/test-image.png");
        // Title and toast are waited for together, as they may be set at different moments.
        waitFor(() -> "加载失败！".equals(title()) && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("加载失败!"));

        fetch("https://localhost:8443/test-image.png");
        waitFor(() -> "加载完成".equals(title()));
        fetch("https://localhost:8443/no-such-image.png");
        waitFor(() -> "加载失败！".equals(title()) && ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("加载失败!"));
        // A failed load hides the image view, and the save below shows the earlier image is
        // dropped too.
        assertEquals(View.GONE, dialog.findViewById(R.id.search_image).getVisibility());
        // 失败后旧图片不再可保存
        save("当前没有图片！");
        assertEquals(0, shadowOf(main.getContentResolver()).getInsertStatements().size());

        // 不成网址的输入只有提示，不开始加载
        fetch("不是网址");
        waitForToast("无效的URL地址");
        // After the settle the title still shows the last failure, so the bad input started no
        // load.
        settle(200);
        assertEquals("加载失败！", title());
        assertNoWorkerLeftLooping();
    }
}
