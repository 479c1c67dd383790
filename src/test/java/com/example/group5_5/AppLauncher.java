/*
 * Starts one activity under Robolectric with an Intent assembled from system properties. The
 * activity class is resolved from its name and each extra is parsed into a typed value; topic,
 * comment and user detail extras are loaded through the app's services before the activity exists.
 * Once the activity is set up, the main looper is pumped for about two seconds. Then every visible
 * text or hint is printed in tree order and the decor view is drawn into a PNG file. The database
 * must be reachable before launch whenever a service-backed extra is used.
 */
package com.example.group5_5;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.group5_5.service.impl.CommentServiceImpl;
import com.example.group5_5.service.impl.TopicServiceImpl;
import com.example.group5_5.service.impl.UserServiceImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's host on this machine: Robolectric starts one activity as a user would (default: the launcher,
 * MainActivity), lets its worker threads finish, prints the texts the screen shows and writes a PNG of it.
 * -Dactivity=TopicShowActivity (simple or full class name), -Dextras="key=value;key=a,b;key=int:3" (also
 * topic:ID, comment:TOPIC_ID (its first comment) and userDetail:UID, read through the app's services),
 * -Dscreenshot=target/screen.png. Run by scripts/start.sh.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h760dp")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // MainActivity is used when no activity property is set.
        String name = System.getProperty("activity", "MainActivity");
        Class<?> type;
        try {
            // A dotted name is taken as-is; otherwise the root package is tried first and then the
            // activity subpackage. "TopicShowActivity" misses
            // com.example.group5_5.TopicShowActivity and is then found as
            // com.example.group5_5.activity.TopicShowActivity. A dotted name that is not found
            // also fails the second lookup, and that exception ends the run.
            type = Class.forName(name.contains(".") ? name : "com.example.group5_5." + name);
        } catch (ClassNotFoundException e) {
            type = Class.forName("com.example.group5_5.activity." + name);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        // An empty property splits into one empty string, which has no "=" and is skipped, so no
        // extras are added.
        for (String extra : System.getProperty("extras", "").split(";")) {
            if (!extra.contains("=")) {
                continue;
            }
            // The split is at the first "=", so the value may contain more of them: "title=a=b"
            // gives key "title" and value "a=b".
            String key = extra.substring(0, extra.indexOf('='));
            String value = extra.substring(extra.indexOf('=') + 1);
            // id is the text after the first ":". For a value without ":", indexOf is -1 and id is
            // the whole value; only the prefixed branches use it.
            String id = value.substring(value.indexOf(':') + 1);
            // Prefixes are checked before commas, so "int:3" gives Integer 3, "a,b" gives
            // String[]{"a","b"} and "hello" stays a String. A non-numeric id throws
            // NumberFormatException and ends the run.
            if (value.startsWith("int:")) {
                intent.putExtra(key, Integer.parseInt(id));
            } else if (value.startsWith("topic:")) {
                intent.putExtra(key, new TopicServiceImpl().getTopicInfoById(Integer.parseInt(id)));
            } else if (value.startsWith("comment:")) {
                // The extra is the first comment that listComments returns. A topic with no
                // comments makes get(0) throw. Comment is Serializable, which lets it be put into
                // the Intent.
                intent.putExtra(key, new CommentServiceImpl().listComments(Integer.parseInt(id)).get(0));
            } else if (value.startsWith("userDetail:")) {
                intent.putExtra(key, new UserServiceImpl().getUserDetailInfo(Integer.parseInt(id)).get(0));
            } else if (value.contains(",")) {
                intent.putExtra(key, value.split(","));
            } else {
                intent.putExtra(key, value);
            }
        }
        // The cast cannot be checked because the class was found by name at run time.
        @SuppressWarnings("unchecked")
        Activity activity = Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
        // 20 rounds of 100 ms make about two seconds. Each sleep lets worker threads progress, and
        // idle() then runs whatever they posted to the main thread.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + type.getSimpleName() + " shows:");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size, set by the w400dp-h760dp qualifier. A
        // zero size would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + file);
    }

    private static void printTexts(View view) {
        // isShown is false for a view that is hidden or has a hidden ancestor, and returning here
        // skips the whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // Text wins; an empty field prints its hint in brackets, and one with neither prints
            // nothing. Buttons and EditTexts are TextViews, so they are included.
            if (text.length() > 0) {
                System.out.println(text);
            } else if (hint != null) {
                System.out.println("[" + hint + "]");
            }
        }
        // Children are visited depth-first in index order, so the printed lines follow the view
        // tree's order.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
