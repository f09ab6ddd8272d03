/*
 * Hosts the two-tab home screen: a ViewPager of two fragments, with two tab views that cross-fade
 * as the user swipes between pages. It also runs startup work: crash reporting, a permission
 * request, badge handling and an update check. A static reference to the latest instance lets
 * other code trigger refreshes, which are passed on to the hosted fragments by type.
 */
package com.bd.ad.game.union;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bd.ad.game.union.adapter.MainPagerAdapter;
import com.bd.ad.game.union.config.LoginEventCenter;
import com.bd.ad.game.union.activity.main.RefreshableFragment;
import com.bd.ad.game.union.activity.main.TabTwoFragment;
import com.bd.ad.game.union.permission.PermissionRequest;
import com.bd.ad.game.union.permission.fragment.CheckPermissionFragment;
import com.bd.ad.game.union.push.badge.BadgeManager;
import com.bd.ad.game.union.update.UpdateManager;
import com.bd.ad.game.union.view.StatusBarUtils;
import com.bd.ad.game.union.view.TabView;
import com.crashlytics.android.Crashlytics;
import com.ss.android.common.applog.y;

import io.fabric.sdk.android.Fabric;

import java.util.List;

public class MainActivity extends AppCompatActivity {

    public static final String TAG = "MainActivity";

    private UpdateManager updateManager;

    /**
     * Set in onCreate and never cleared, so getInstance returns the most recently created
     * activity, or null before the first one.
     */
    private static MainActivity instance;
    private ViewPager viewPager;
    private LinearLayout tabLayout;
    private TabView mainTab;
    private TabView myTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setTransparentStatusBar(this);
        // The layout must be set before initViews, whose findViewById calls would otherwise return
        // null.
        setContentView(R.layout.u_main_activity_layout);
        instance = this;
        initViews();
        initServices();
    }

    public static MainActivity getInstance() {
        return instance;
    }

    private void initServices() {
        // Crashlytics is started here through Fabric, so it begins only once the main screen is
        // created.
        Fabric.with(this, new Crashlytics());
        y.a(this);

        requestPermissions();

        BadgeManager.getInstance().init(this);
        checkUpdate();
    }

    private void checkUpdate() {
        // Created lazily and reused if checkUpdate runs again on this activity.
        if (updateManager == null) {
            updateManager = new UpdateManager();
        }
        updateManager.checkUpdate(this);
    }

    private void requestPermissions() {

        // Requests the phone-state and external-storage write permissions together.
        PermissionRequest request = new PermissionRequest(this);

        request.request(new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        }, new CheckPermissionFragment.OnPermissionResultListener() {
            @Override
            public void onGranted() {

            }

            @Override
            public void onDenied(List<String> list) {

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        BadgeManager.getInstance().onResume();
        y.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BadgeManager.getInstance().onPause();
        y.c(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public void refreshTabOne() {
        // getFragments lists only the fragments currently added to this manager, so a page the
        // pager has not created yet is skipped. Every listed fragment that implements
        // RefreshableFragment gets the call.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof RefreshableFragment) {
                ((RefreshableFragment) fragment).refreshTabOne();
            }
        }
    }

    public void refreshTabTwo() {
        // Same walk as refreshTabOne, but dispatches refreshTabTwo instead.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof RefreshableFragment) {
                ((RefreshableFragment) fragment).refreshTabTwo();
            }
        }
    }

    /**
     * After a login: the main tab reloads through LoginEventCenter, and the my tab reloads the
     * user. It does not go through refreshMainTab, which calls back here.
     */
    public void refreshAfterLogin() {
        LoginEventCenter.getInstance().notifyLogin();
        refreshMyTab();
    }

    public void refreshMyTab() {
        // Matches by concrete type, so only TabTwoFragment instances reload, whatever else
        // implements RefreshableFragment.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof TabTwoFragment) {
                ((TabTwoFragment) fragment).refresh();
            }
        }
    }

    private void initViews() {
        viewPager = findViewById(R.id.view_page);
        tabLayout = findViewById(R.id.tab_layout);
        mainTab = findViewById(R.id.main_tab);
        myTab = findViewById(R.id.my_tab);
        // The main tab starts opaque and the my tab invisible, matching page 0 as the first page
        // shown.
        mainTab.setAlpha(1f);
        myTab.setAlpha(0f);

        // The tab bar background starts fully transparent, and setTabLayoutAlpha changes it later.
        tabLayout.getBackground().setAlpha(0);
        // Tapping a tab moves the pager to that tab's page, 0 or 1, and the scroll listener below
        // then drives the fade.
        mainTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        myTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        viewPager.setAdapter(new MainPagerAdapter(getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // With two pages, position 0 covers the whole swipe between them, so the offset
                // drives a cross-fade. At offset 0.25, for example, the main tab is at 0.75 alpha
                // and the my tab at 0.25.
                if (position == 0) {
                    mainTab.setAlpha(1 - positionOffset);
                    myTab.setAlpha(positionOffset);
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * alpha is a Drawable alpha, from 0 (transparent) to 255 (opaque).
     */
    public void setTabLayoutAlpha(int alpha) {
        tabLayout.getBackground().setAlpha(alpha);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
