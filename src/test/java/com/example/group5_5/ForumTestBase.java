package com.example.group5_5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.example.group5_5.utils.MyJDBCUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * Shared by the tests: an empty database and a logged-out app before each test, and waits for the app's worker
 * threads (real threads that post back with runOnUiThread) while the main looper runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ForumTestBase {

    private static final String[] TABLES = {"comment_child", "comment", "user_favorite", "topic", "module",
            "file_info", "message_info", "course_discuss", "admin_info", "user_friend", "user_detail", "feedback",
            "user_info"};

    private Set<Thread> threadsAtStart;

    @Before
    public void resetAppState() {
        threadsAtStart = Thread.getAllStackTraces().keySet();
        MainActivity.username = null;
        MainActivity.uid = 0;
        MainActivity.isAdmin = false;
        for (String table : TABLES) {
            MyJDBCUtil.execute("delete from " + table, null);
        }
    }

    /** Inserts one row and gives its id (the largest id of the table). */
    protected static int insert(String table, String columns, Object... values) {
        String marks = String.join(",", java.util.Collections.nCopies(values.length, "?"));
        MyJDBCUtil.execute("insert into " + table + "(" + columns + ") values(" + marks + ")", values);
        return MyJDBCUtil.getSingleNum("select max(id) from " + table, null);
    }

    /** A user as registration leaves it: user_info and a default user_detail. Gives the uid. */
    protected static int addUser(String username, String password) {
        int uid = insert("user_info", "username,password", username, password);
        insert("user_detail", "uid,user_brief,gender", uid, "这个人很懒", 0);
        return uid;
    }

    protected static void loginAs(String username, int uid) {
        MainActivity.username = username;
        MainActivity.uid = uid;
    }

    protected static int count(String sql, Object... params) {
        return MyJDBCUtil.getSingleNum(sql, params);
    }

    /** Runs the action with MyJDBCUtil's url on a closed port, as if the database were unreachable. */
    protected static void withDatabaseDown(Runnable action) {
        Properties props = ReflectionHelpers.getStaticField(MyJDBCUtil.class, "PROPS");
        String url = props.getProperty("url");
        props.setProperty("url", "jdbc:mariadb://127.0.0.1:9/group5_5");
        try {
            action.run();
        } finally {
            props.setProperty("url", url);
        }
    }

    /** Taps a me-tab button of the launcher and starts the screen it asks for. */
    protected static <T extends Activity> T openFromMeTab(int buttonId, Class<T> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_me).performClick();
        settle(200);
        main.findViewById(buttonId).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits for the next activity the given one starts (from a worker thread) and gives its intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertNotNull(started[0]);
        return started[0];
    }

    protected static void clickButton(Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        views.removeIf(v -> !(v instanceof Button) || !text.contentEquals(((Button) v).getText()));
        assertTrue("no button " + text, views.size() == 1 && views.get(0).performClick());
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row the list shows at the position, laid out first. */
    protected static View row(ListView list, int position) {
        shadowOf(list).populateItems();
        return list.getChildAt(position);
    }

    protected static String rowText(ListView list, int position, int viewId) {
        return ((TextView) row(list, position).findViewById(viewId)).getText().toString();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
            sleep(25);
        }
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lets worker threads run for a while, for checks that something did not happen. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(25);
        }
    }

    /** Collects each text the view is given off the main thread, which a device refuses with an exception. */
    protected static List<String> offMainThread(TextView view) {
        List<String> texts = new CopyOnWriteArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    texts.add(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return texts;
    }

    /** Fails if a thread started in this test still sits in a Looper.loop() that the app's code entered. */
    protected void assertNoWorkerLeftLooping() {
        settle(200);
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] stack = thread.getValue();
            for (int i = 0; i + 1 < stack.length && !threadsAtStart.contains(thread.getKey()); i++) {
                if ("android.os.Looper".equals(stack[i].getClassName()) && "loop".equals(stack[i].getMethodName())
                        && stack[i + 1].getClassName().startsWith("com.example.group5_5.")) {
                    fail(thread.getKey().getName() + " never leaves Looper.loop() at " + stack[i + 1]);
                }
            }
        }
    }

    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
