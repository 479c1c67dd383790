/*
 * Hosts the app's main screen: a four-page ViewPager2 with a bottom tab bar, where tab clicks and
 * page swipes both go through changeTab to move the highlight and the page. For pages 0, 2 and 3,
 * changeTab also installs a MessageCallBack on that page's fragment. Fragments use it to read the
 * static uid, username or loaded user details, and to show toasts. Identity comes from the
 * "userInfo" intent extra, while the admin flag and the user detail list are loaded on background
 * threads. onCreate must build the tab views before the pager, because changeTab reads currentImg
 * and the icon fields.
 */
package com.example.group5_5;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.example.group5_5.adapter.MyFragmentPagerAdapter;
import com.example.group5_5.entity.UserDetail;
import com.example.group5_5.fragment.DiscussFragment;
import com.example.group5_5.fragment.MeFragment;
import com.example.group5_5.fragment.ModuleFragment;
import com.example.group5_5.fragment.SearchFragment;
import com.example.group5_5.service.UserService;
import com.example.group5_5.service.impl.MessageServiceImpl;
import com.example.group5_5.service.impl.UserServiceImpl;
import com.example.group5_5.utils.MessageCallBack;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener{
    private LinearLayout tabHome;
    private ImageView homeImg;

    private LinearLayout tabFriend;
    private ImageView friendImg;

    private LinearLayout tabMessage;
    private ImageView messageImg;

    private LinearLayout tabMe;
    private ImageView meImg;

    /**
     * Holds the icon that is currently highlighted so changeTab can clear it before highlighting
     * another. It starts as homeImg.
     */
    private ImageView currentImg;

    private ViewPager2 viewPager;
    /**
     * onStart's background thread replaces this list rather than adding to it. Until that load
     * finishes, callers see the initial empty list.
     */
    private List<UserDetail> userDetailInfoList = new ArrayList<>();
    private ModuleFragment moduleFragment;
    private SearchFragment searchFragment;
    private DiscussFragment discussFragment;
    private MeFragment meFragment;
    public static String currentVersion = "1.1";
    /**
     * Static fields stay shared across the whole app process. A uid left at its default 0 means no
     * user info has been read.
     */
    public static boolean isAdmin;

    private List<Fragment> fragmentList;

    public static String username;
    public static int uid;


    private UserService userService;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        initBottomTabView();
        initPager();
        initUserInfo();
        // Runs after initUserInfo because it tests uid, which initUserInfo parses from the intent.
        initIsAdmin();
    }

    private void initIsAdmin() {
        // Skips the admin lookup when no user is known, for example when uid is still 0 because
        // the intent carried no userInfo.
        if (uid < 1) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                isAdmin = new MessageServiceImpl().isAdmin();
            }
        }).start();
    }

    private void initBottomTabView() {
        tabHome = findViewById(R.id.tab_home);
        tabFriend = findViewById(R.id.tab_friend);
        tabMessage = findViewById(R.id.tab_message);
        tabMe = findViewById(R.id.tab_me);

        homeImg = findViewById(R.id.home_img);
        friendImg = findViewById(R.id.friend_img);
        messageImg = findViewById(R.id.message_img);
        meImg = findViewById(R.id.me_img);
        currentImg = homeImg;

        tabHome.setOnClickListener(this);
        tabFriend.setOnClickListener(this);
        tabMessage.setOnClickListener(this);
        tabMe.setOnClickListener(this);

        tabHome.setSelected(true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart follows onCreate, so uid is already parsed here. Each start reloads the detail
        // list off the main thread, and the result is not waited for.
        new Thread(() -> {
            userService = new UserServiceImpl();
            if (uid > 0) {
                userDetailInfoList = userService.getUserDetailInfo(uid);
            }
        }).start();
        initUserInfo();

    }

    private void initPager() {
        fragmentList = new ArrayList<>();

        viewPager = findViewById(R.id.viewpager);
        moduleFragment = ModuleFragment.newInstance("首页");
        searchFragment = SearchFragment.newInstance("联系人/好友");
        discussFragment = DiscussFragment.newInstance("消息");
        meFragment = MeFragment.newInstance("我的");

        fragmentList.add(moduleFragment);
        fragmentList.add(searchFragment);
        fragmentList.add(discussFragment);
        fragmentList.add(meFragment);

        MyFragmentPagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),getLifecycle(),fragmentList);
        viewPager.setAdapter(adapter);
        //viewpager 改变点击事件
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                changeTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }
        });
    }

    /**
     * Accepts either a clicked view id (from onClick) or a page index (from onPageSelected). A
     * view id case moves the pager and then falls through, with no break, into the matching index
     * case, which sets the icon. For example, clicking tab_friend calls setCurrentItem(1) and
     * falls into case 1, which highlights friendImg. This relies on generated resource ids never
     * being 0 to 3.
     */
    private void changeTab(int position) {

        // The old icon is cleared first. A position that matches no case leaves no icon
        // highlighted.
        currentImg.setSelected(false);
        switch (position) {
            case R.id.tab_home:
                viewPager.setCurrentItem(0);
            case 0:
                homeImg.setSelected(true);
                currentImg = homeImg;
                break;
            case R.id.tab_friend:
                viewPager.setCurrentItem(1);
            case 1:
                friendImg.setSelected(true);
                currentImg = friendImg;
                break;
            case R.id.tab_message:
                viewPager.setCurrentItem(2);
            case 2:
                messageImg.setSelected(true);
                currentImg = messageImg;
                break;
            case R.id.tab_me:
                viewPager.setCurrentItem(3);
            case 3:
                meImg.setSelected(true);
                currentImg = meImg;
                break;
        }
        // Callbacks are installed again each time a tab is selected. Page 1 gets none.
        if (position == R.id.tab_home || position == 0) {
            moduleFragment.setMessageCallBack(new MessageCallBack() {
                @Override
                public void fragmentToActivity(String message) {

                }

                @Override
                public void fragmentToActivityByUserDetail(UserDetail userDetailInfo) {

                }

                @Override
                public String activityToFragment() {
                    // The home page receives the uid as a decimal string, for example 42 becomes
                    // "42".
                    return String.valueOf(uid);
                }

                @Override
                public List<UserDetail> activityToFragmentByUserDetail() {
                    // The home page callback supplies no detail list and returns null.
                    return null;
                }
            });
        }
        if (position == R.id.tab_message || position == 2) {
            discussFragment.setMessageCallBack(new MessageCallBack() {
                @Override
                public void fragmentToActivity(String message) {
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void fragmentToActivityByUserDetail(UserDetail userDetailInfo) {

                }

                @Override
                public String activityToFragment() {
                    return String.valueOf(uid);
                }

                @Override
                public List<UserDetail> activityToFragmentByUserDetail() {
                    return null;
                }
            });
        }
        if (position == R.id.tab_me || position == 3) {
            meFragment.setMessageCallBack(new MessageCallBack() {
                @Override
                public void fragmentToActivity(String message) {
                    Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void fragmentToActivityByUserDetail(UserDetail userDetailInfo) {

                }

                @Override
                public String activityToFragment() {
                    // Unlike the other pages, the Me page receives the username rather than the
                    // uid.
                    return username;
                }

                @Override
                public List<UserDetail> activityToFragmentByUserDetail() {
                    // Returns whatever list reference onStart's thread has stored so far, possibly
                    // still the initial empty list.
                    return userDetailInfoList;
                }
            });
            // Re-reads username and uid from the intent whenever the Me page is selected.
            initUserInfo();
        }

    }


    @Override
    public void onClick(View view) {
            // The view id is passed as the position, which selects the view id branch in
            // changeTab.
            changeTab(view.getId());
    }

    private void initUserInfo() {
        Intent intent = getIntent();
        // Expects index 0 to hold the username and index 1 to hold a numeric uid. A non-numeric
        // uid makes parseInt throw NumberFormatException.
        String[] userInfo=intent.getStringArrayExtra("userInfo");
        if (userInfo == null) {
            // Without the extra, the static username and uid keep their previous values.
            return;
        }
        username=userInfo[0];
        uid=Integer.parseInt(userInfo[1]);

    }
}
