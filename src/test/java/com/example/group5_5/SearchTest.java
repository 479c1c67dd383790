/*
 * Drives the search on the main screen's second tab with Robolectric. It then opens the result
 * screen from the intent that search produced and checks its counts, its rows, and what a row
 * click opens. Each test first seeds users, modules and topics straight into the database, so the
 * screens read them when they load. search builds a fresh MainActivity on every call and returns
 * null when no activity was started, which the blank-input case relies on. showResult blocks until
 * the head title is filled, so the tests read counts and lists only after that.
 */
package com.example.group5_5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.group5_5.activity.SearchResultActivity;
import com.example.group5_5.activity.TopicDetailActivity;
import com.example.group5_5.entity.Topic;
import com.example.group5_5.utils.MyJDBCUtil;

import org.junit.Test;
import java.sql.Timestamp;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The second tab's search, its result screen, and the rows that open a profile or a topic. */
public class SearchTest extends ForumTestBase {
    /**
     * One timestamp, taken when the class loads, fills created_time for every topic seeded here.
     */
    private static final Timestamp NOW = new Timestamp(System.currentTimeMillis());

    /** Types the keyword on the second tab and presses search; gives the started intent or null. */
    private static Intent search(String keyword) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_friend).performClick();
        // Gives the tab switch time to run before the search field on that page is filled.
        settle(100);
        ((EditText) main.findViewById(R.id.search_info)).setText(keyword);
        main.findViewById(R.id.btn_search).performClick();
        // Robolectric gives null when nothing was started, so a refused search shows up here as a
        // null return.
        return shadowOf(main).getNextStartedActivity();
    }

    private static SearchResultActivity showResult(Intent intent) {
        SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        // Polls until the head title ends with this suffix. The tests read the counts and lists
        // only after this point.
        waitFor(() -> text(result.findViewById(R.id.search_head_title)).endsWith("的查询结果"));
        return result;
    }

    @Test
    public void keywordListsMatchingUsersAndTopicsAndRowsOpenThem() {
        // Two of the three user names contain 小明 and one does not, so the user title below expects
        // 2.
        int alice = addUser("小明同学", "pw123456");
        // The real name and gender 1 set here are what the profile dialog later shows as 王小明 and
        // 男.
        MyJDBCUtil.execute("update user_detail set real_name=?,gender=? where uid=?", new Object[]{"王小明", 1, alice});
        addUser("小明", "pw123456");
        addUser("老王", "pw123456");
        int module = insert("module", "master_uid,module_name", alice, "读书吧");
        String columns = "module_id,title,content,like_num,publisher,created_time";
        // Of the three topics, the first matches by title, the second only by content and the
        // third not at all, so 2 topics are expected.
        insert("topic", columns, module, "小明的书单", "十本书", "0", "小明同学", NOW);
        insert("topic", columns, module, "周末", "和小明去爬山", "0", "老王", NOW);
        insert("topic", columns, module, "天气", "晴", "0", "老王", NOW);

        // The keyword is padded with spaces, and the searchInfo extra must carry it trimmed to 小明.
        Intent intent = search("  小明 ");
        assertEquals("小明", intent.getStringExtra("searchInfo"));

        SearchResultActivity result = showResult(intent);
        assertEquals("搜索到了2位用户：", text(result.findViewById(R.id.search_user_title)));
        assertEquals("搜索到了2条帖子：", text(result.findViewById(R.id.search_topic_title)));
        ListView users = result.findViewById(R.id.search_user_list);
        ListView topics = result.findViewById(R.id.search_topic_list);
        // User rows are expected in the order the users were added: 小明同学 first, then 小明.
        assertEquals("小明同学", rowText(users, 0, R.id.user_item_username));
        assertEquals("小明", rowText(users, 1, R.id.user_item_username));
        assertEquals("小明的书单", rowText(topics, 0, R.id.topic_title));
        assertEquals("和小明去爬山", rowText(topics, 1, R.id.topic_content));
        // The publisher name is shown with a full-width colon appended.
        assertEquals("老王：", rowText(topics, 1, R.id.publisher));

        // 用户行：资料对话框
        users.performItemClick(null, 0, 0);
        // The latest dialog is the one the row click opened. Its head is polled because it need
        // not be filled when the click returns.
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> "小明同学 的资料".equals(text(dialog.findViewById(R.id.dialog_head))));
        assertEquals("真实姓名：王小明", text(dialog.findViewById(R.id.dialog_username)));
        assertEquals("性别：男", text(dialog.findViewById(R.id.dialog_user_gender)));

        // 帖子行：帖子详情
        topics.performItemClick(null, 1, 0);
        // Waits until the result screen has started an activity, then takes that intent.
        waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
        Intent detail = shadowOf(result).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Row 1 is the topic that matched only by content, and the whole Topic travels as the
        // serializable topic extra.
        assertEquals("周末", ((Topic) detail.getSerializableExtra("topic")).getTitle());
    }

    @Test
    public void noMatchShowsEmptyImagesAndBlankInputStartsNothing() {
        // A user exists, but no name or topic contains the keyword, so both titles must report no
        // match and both empty images must be visible.
        addUser("老王", "pw123456");
        SearchResultActivity result = showResult(search("不存在的词"));
        assertEquals("没有查到符合此条件的 用户...", text(result.findViewById(R.id.search_user_title)));
        assertEquals("没有查到符合此条件的 帖子...", text(result.findViewById(R.id.search_topic_title)));
        assertEquals(View.VISIBLE, result.findViewById(R.id.search_user_empty).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.search_topic_empty).getVisibility());

        // Whitespace alone trims to an empty keyword, and the main screen must then start nothing.
        assertNull(search("   "));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
