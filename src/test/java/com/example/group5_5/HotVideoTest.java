/*
 * Tests the third tab's hot-videos dialog. openHotVideos starts MainActivity, switches tabs and,
 * given an address, overwrites DiscussFragment's private url field by reflection before the button
 * click starts loading. The list and its thumbnails arrive from worker threads, so each check
 * waits on the main looper. One test follows the popular list from its rows to the view intent a
 * row starts, including a thumbnail that arrives after its row was laid out; the other checks the
 * toast and title for a path the server lacks and for a closed port.
 */
package com.example.group5_5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.group5_5.entity.HotInfo;
import com.example.group5_5.fragment.DiscussFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The hot-videos dialog of the third tab, fed by the stand-in's popular list. */
public class HotVideoTest extends ForumTestBase {

    /**
     * Set by openHotVideos and read afterwards for the fragment field and the started activity.
     */
    private MainActivity main;

    /** Opens the third tab; a non-null url replaces the fragment's address before the dialog opens. */
    private Dialog openHotVideos(String url) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_message).performClick();
        settle(200);
        if (url != null) {
            // The field must be set before the click, since the click starts the fetch that reads
            // it.
            DiscussFragment fragment = ReflectionHelpers.getField(main, "discussFragment");
            ReflectionHelpers.setField(fragment, "url", url);
        }
        main.findViewById(R.id.btn_hot_info).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** The thumbnail that the list's first row shows. */
    private static Bitmap shownImage(ListView list) {
        // Goes through row, which lays the list out, so this is the bitmap the visible first row
        // shows rather than a freshly built view.
        return ((BitmapDrawable) ((ImageView) row(list, 0).findViewById(R.id.hot_image)).getDrawable()).getBitmap();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.hot_info_title)).getText().toString();
    }

    @Test
    public void listsPopularVideosByViewsAndARowOpensItsLink() {
        Dialog dialog = openHotVideos(null);
        waitFor(() -> "B站实时热门视频".equals(title(dialog)));
        ListView list = dialog.findViewById(R.id.hot_info_list);
        // The served list gives six entries.
        assertEquals(6, list.getAdapter().getCount());
        // 缩略图由各自的线程取回
        waitFor(() -> {
            for (int i = 0; i < 6; i++) {
                // Every item must have its thumbnail before rows are checked, since each is
                // fetched by its own thread.
                if (((HotInfo) list.getAdapter().getItem(i)).getImg() == null) return false;
            }
            return true;
        });
        // getView with a null convertView builds a fresh row from the adapter's current data.
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("橘猫日记: 猫咪第一次见到雪", ((TextView) first.findViewById(R.id.hot_title)).getText().toString());
        // Plays, coins and comments take a line each; likes and favorites share the last line, two
        // spaces apart.
        assertEquals("播放量：1203345\n投币量：40210\n评论量：9820\n点赞量：150233  收藏量：30215",
                ((TextView) first.findViewById(R.id.hot_desc)).getText().toString());
        assertNotNull(((BitmapDrawable) ((ImageView) first.findViewById(R.id.hot_image)).getDrawable()).getBitmap());
        View second = list.getAdapter().getView(1, null, list);
        assertEquals("代码课堂: 十分钟看懂 Java 多线程", ((TextView) second.findViewById(R.id.hot_title)).getText().toString());

        // 行已显示之后才到的缩略图也显示在该行上
        HotInfo hot = (HotInfo) list.getAdapter().getItem(0);
        Bitmap before = hot.getImg();
        assertSame(before, shownImage(list));
        // Calls the fragment's private getImg on the first item with another thumbnail address, so
        // a new bitmap replaces the one already shown.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(main, "discussFragment"), "getImg",
                ClassParameter.from(HotInfo.class, hot), ClassParameter.from(String.class, "https://localhost:8443/thumbs/2.png"));
        waitFor(() -> hot.getImg() != before);
        // The first wait shows the item got the new bitmap; this one shows the laid-out row was
        // refreshed to show it.
        waitFor(() -> hot.getImg() == shownImage(list));

        // Position 1 is the second item, whose link the view intent must carry.
        list.performItemClick(null, 1, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://localhost:8443/video/2", intent.getDataString());
    }

    @Test
    public void failuresShowTheirToast() {
        Dialog missing = openHotVideos("https://localhost:8443/x/web-interface/none");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("热门信息获取失败！"));
        waitFor(() -> "获取状态异常！".equals(title(missing)));

        // Reset so the first case's toast cannot satisfy the next wait.
        ShadowToast.reset();
        Dialog closed = openHotVideos("https://localhost:9/x/web-interface/popular?ps=15&pn=1");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("热门信息获取失败！"));
        // When the server cannot be reached the title keeps its loading text.
        assertEquals("加载中...", title(closed));
        assertNoWorkerLeftLooping();
    }
}
