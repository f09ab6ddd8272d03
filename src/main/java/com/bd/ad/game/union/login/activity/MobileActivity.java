/*
 * Hosts the login flows in one activity that swaps fragments. Static starters put a flow_type
 * extra (10 LoginSelectFragment, 16 BindGameFragment, 17 BrowserFragment) into the launch, and
 * initViews or onNewIntent read it so handleFlow shows the matching fragment with all intent
 * extras as its arguments. Back presses go first to BackPressHelper, then pop the fragment back
 * stack, and finish the activity with RESULT_OK only once that stack is empty.
 */
package com.bd.ad.game.union.login.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bd.ad.game.union.R;
import com.bd.ad.game.union.config.StatsReporter;
import com.bd.ad.game.union.login.ActivityNavigator;
import com.bd.ad.game.union.login.BackPressHelper;
import com.bd.ad.game.union.login.FragmentLauncher;
import com.bd.ad.game.union.login.fragment.BaseLoginFragment;
import com.bd.ad.game.union.login.fragment.BindGameFragment;
import com.bd.ad.game.union.login.fragment.BrowserFragment;
import com.bd.ad.game.union.login.fragment.LoginBySmsCodeFragment;
import com.bd.ad.game.union.login.fragment.LoginSelectFragment;
import com.bd.ad.game.union.view.StatusBarUtils;
import com.bytedance.common.utility.g;

public class MobileActivity extends BaseActivity {

    public static final String TAG = "MobileActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        StatusBarUtils.setTransparentStatusBar(this);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Maps a tab index to a fragment class: 3, 1 and 10 give their fragments and any other index
     * gives null, so callers must check. These indexes are separate from flow types; tab 10 means
     * BindGameFragment while flow 10 shows LoginSelectFragment.
     */
    public static Class<? extends BaseLoginFragment> getFragmentClass(int tabIndex) {
        Class<? extends BaseLoginFragment> fragmentClass = null;
        switch (tabIndex) {
            case 3:
                fragmentClass = LoginBySmsCodeFragment.class;
                break;
            case 1:
                fragmentClass = LoginSelectFragment.class;
                break;
            case 10:
                fragmentClass = BindGameFragment.class;
                break;
            default:
                break;
        }
        return fragmentClass;
    }

    public static void startWithParams(Activity activity, StatsReporter.LoginSource loginSource, int requestCode) {
        Bundle bundle = new Bundle();
        // The source's value rides along in the extras and reaches LoginSelectFragment's arguments
        // through handleFlow.
        bundle.putInt("login_from_type", loginSource.value);
        startFlow(activity, requestCode, 10, bundle);
    }

    public static void startWithFlow(Activity activity, int requestCode) {
        startFlowWithType(activity, requestCode, 16);
    }

    public static void startWebPage(Activity activity, String url, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_url", url);
        bundle.putString("extra_title", title);
        // Uses flow 17 with the request code fixed at 17, the same number as the flow type.
        ActivityNavigator.ActivityStarter.from(activity).putExtras(bundle).setTargetClass(MobileActivity.class).putInt("flow_type", 17).setRequestCode(17).start();
    }

    /**
     * Create intent of web page.
     */
    public static Intent createWebPageIntent(Context context, String url, String title) {
        // Builds the same extras as startWebPage without launching, so the caller chooses how to
        // start it and with which request code.
        Intent intent = new Intent(context, MobileActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("extra_url", url);
        bundle.putString("extra_title", title);
        bundle.putInt("flow_type", 17);
        intent.putExtras(bundle);
        return intent;
    }

    private static void startFlowWithType(Activity activity, int requestCode, int flowType) {
        startFlow(activity, requestCode, flowType, null);
    }

    private static void startFlow(Activity activity, int requestCode, int flowType, Bundle bundle) {
        ActivityNavigator.ActivityStarter.from(activity).setTargetClass(MobileActivity.class).putInt("flow_type", flowType).putExtras(bundle).setRequestCode(requestCode).start();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Resize mode lets the layout shrink above the soft keyboard so input fields stay visible.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (getIntent().getBooleanExtra("bg_transparent", false)) {
            getWindow().setBackgroundDrawableResource(R.color.transparent);
        }

        // A launch without flow_type falls back to 9, which handleFlow treats as unknown: the
        // activity returns RESULT_OK and finishes at once.
        int flowType = getIntent().getIntExtra("flow_type", 9);
        handleFlow(getIntent(), flowType);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The flow type and the fragment's arguments come from the new intent; setIntent is not
        // called here.
        int flowType = intent.getIntExtra("flow_type", 9);
        handleFlow(intent, flowType);
        g.b(TAG, "inittype:");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void handleFlow(Intent intent, int flowType) {

        // Fragment arguments come from the intent that asked for this flow.
        Bundle arg = null;
        if (intent != null) {
            arg = intent.getExtras();
        }
        // Example: startWithFlow sends flow 16, so BindGameFragment is shown with arguments
        // holding every extra, flow_type 16 included; only LoginSelectFragment also gets
        // action_type.
        switch (flowType) {
            case 10:
                showFragment(FragmentLauncher.builder(LoginSelectFragment.class).
                        putString("action_type", "action_type_login").putAll(arg).build());
                break;
            case 16:
                showFragment(FragmentLauncher.builder(BindGameFragment.class)
                        .putAll(arg).build());
                break;
            case 17:
                showFragment(FragmentLauncher.builder(BrowserFragment.class).putAll(arg).build());
                break;
            default:
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A true result from BackPressHelper means the back press was consumed, so nothing else
        // happens.
        boolean isStop = BackPressHelper.handleBackPress(this);
        if (isStop) {
            return;
        }

        int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
        // With no back-stack entries the current fragment is the one committed without an entry,
        // so back ends the activity with RESULT_OK instead of leaving an empty container.
        if (backStackCount == 0) {
            setResult(RESULT_OK);
            ActivityNavigator.finishActivity(this, true, true);
        } else {
            super.onBackPressed();
        }
    }


    public void showFragment(Fragment fragment) {
        // Passes false, so this never pops and always shows the given fragment.
        showFragmentWithBackStack(fragment, false);
    }

    /**
     * The first branch commits without a back-stack entry, so back from that fragment finishes the
     * activity. The last branch adds an entry. When needPopBackStack is set and the back stack is not empty,
     * the given fragment is not shown and the top entry is popped instead. Fragments are tagged
     * with their simple class name.
     */
    public void showFragmentWithBackStack(Fragment fragment, boolean needPopBackStack) {
        if (getSupportFragmentManager().getFragments() == null || getSupportFragmentManager().getFragments().isEmpty()) {
            beginFragmentTransaction().replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName()
            ).commit();
        } else if (needPopBackStack && getSupportFragmentManager().getBackStackEntryCount() > 0) {
            popBackStack();
        } else {
            beginFragmentTransaction().replace(R.id.fragment_container, fragment, fragment.getClass().getSimpleName()
            ).addToBackStack(null).commit();
        }
    }

    private FragmentTransaction beginFragmentTransaction() {
        // The animations are, in order, enter and exit for a forward replace and enter and exit
        // for a pop, so forward moves slide left and back moves slide right.
        return getSupportFragmentManager().beginTransaction().setCustomAnimations(
                R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void popBackStack() {
        getSupportFragmentManager().popBackStack();
    }

    @Override
    public int getLayoutId() {
        // Overrides the base layout, which BaseActivity.onCreate inflates before initViews; the
        // fragment_container used by showFragmentWithBackStack must be in this layout.
        return R.layout.lg_mobile_activity;
    }


}
