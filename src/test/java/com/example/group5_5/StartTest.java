/*
 * Launches the main activity and checks that the four tabs and the pager stay in step. A tap on
 * the last tab moves the pager, and moving the pager moves the selected tab icon.
 */
package com.example.group5_5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The launcher opens with four tabs that switch the pages by tap and by swipe. */
public class StartTest extends ForumTestBase {

    @Test
    public void tabsSwitchPagesByTapAndSwipe() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.viewpager);
        View homeImg = activity.findViewById(R.id.home_img);
        View meImg = activity.findViewById(R.id.me_img);

        activity.findViewById(R.id.tab_me).performClick();
        settle(200);
        // Pages count from 0, so the last of four tabs is page 3.
        assertEquals(3, pager.getCurrentItem());
        assertTrue(meImg.isSelected());
        assertFalse(homeImg.isSelected());

        // Setting the pager directly, as a swipe would, must select the second tab's icon and
        // clear the last one's.
        pager.setCurrentItem(1);
        settle(200);
        assertTrue(activity.findViewById(R.id.friend_img).isSelected());
        assertFalse(meImg.isSelected());
    }
}
