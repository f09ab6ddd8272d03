/*
 * Helpers for leaving and opening screens. finishActivity closes an activity and, when it was the
 * only one in its task, can start a home intent instead. ActivityStarter is a builder: callers
 * chain from(activity), setTargetClass, optional extras and a request code, then call start().
 * start() builds the Intent and either starts it directly or, for a non-zero request code, hands
 * it to ActivityResultHelper. The builder holds its host through weak references, so a pending
 * builder does not keep a finished activity from being collected.
 */
package com.bd.ad.game.union.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.bd.ad.game.union.R;
import com.bytedance.common.utility.g;

import java.lang.ref.WeakReference;

public final class ActivityNavigator {

    /**
     * Does nothing for a null or already finishing activity. The home intent is looked up only
     * when isGoHome is set and the activity is the root of its task, and it is started right after
     * finish(). When a home intent is used the slide animation is skipped; otherwise the animation
     * runs only if smoothTransition is true.
     */
    public static void finishActivity(Activity activity, boolean smoothTransition, boolean isGoHome) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        Intent homeIntent = null;
        if (isGoHome && activity.isTaskRoot()) {
            homeIntent = com.ss.android.common.util.j.a(activity, activity.getPackageName());
        }

        activity.finish();

        if (homeIntent != null) {
            activity.startActivity(homeIntent);
        } else if (smoothTransition) {
            activity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    /**
     * The chained setters fill the fields and only start() reads them; extras begins as an empty
     * Bundle, so putInt and putExtras never meet null.
     */
    public static final class ActivityStarter {
        private WeakReference<Context> contextRef;
        private WeakReference<Activity> activityRef;
        private WeakReference<Fragment> fragmentRef;
        private Class<? extends Activity> targetClass;
        private Bundle extras = new Bundle();
        private int transitionType;
        private int requestCode;

        private ActivityStarter(Activity activity) {
            activityRef = new WeakReference<Activity>(activity);
        }

        public static ActivityStarter from(Activity activity) {
            return new ActivityStarter(activity);
        }

        public ActivityStarter setTargetClass(Class<? extends Activity> targetClass) {
            this.targetClass = targetClass;
            return this;
        }

        /**
         * 0 is rejected because start() treats a zero requestCode as a plain start with no result;
         * any other value is stored.
         */
        public ActivityStarter setRequestCode(int requestCode) {
            if (requestCode == 0) {
                throw new IllegalArgumentException("not support 0 as requestCode");
            }
            this.requestCode = requestCode;
            return this;
        }


        public ActivityStarter putInt(String key, int value) {
            extras.putInt(key, value);
            return this;
        }

        /**
         * Copies every entry of the given bundle into extras and overwrites keys already put; null
         * is ignored.
         */
        public ActivityStarter putExtras(Bundle bundle) {
            if (bundle != null) {
                extras.putAll(bundle);
            }
            return this;
        }

        /**
         * Steps run in this order: resolve a context, require a target class, attach extras only
         * if any were put, start, then apply the transition. Without a context or a target class
         * it returns before starting anything.
         */
        public void start() {
            Context context = resolveContext();
            if (context == null) {
                g.d("Starter", "Context is null, could not start");
                return;
            }

            Intent intent = new Intent();
            boolean isConstructSuccess = false;
            if (targetClass != null) {
                intent.setClass(context, targetClass);
                isConstructSuccess = true;
            }

            if (!isConstructSuccess) {
                g.d("Starter", "lack parameter, could not construct intent");
                return;
            }

            if (!extras.isEmpty()) {
                intent.putExtras(extras);
            }

            // With a live activity, a non-zero code goes through ActivityResultHelper. The code
            // travels in the "requestCode" extra, which LGOAResultDispatcherFragment reads back to
            // key the callback. Example: setRequestCode(5) puts requestCode=5 in the intent, and
            // the dispatcher calls startActivityForResult with 5.
            if (requestCode != 0) {
                if (activityRef != null && activityRef.get() != null) {
                    ActivityResultHelper helper = new ActivityResultHelper(activityRef.get());
                    ActivityResultHelper.ResultCallback callback = new ActivityResultHelper.ResultCallback() {
                        @Override
                        public void onResult(int resultCode, Intent data) {
                        }
                    };
                    intent.putExtra("requestCode", requestCode);
                    helper.startForResult(intent, callback);
                } else if (fragmentRef != null && fragmentRef.get() != null) {
                    fragmentRef.get().startActivityForResult(intent, requestCode);
                } else if (contextRef != null && contextRef.get() != null) {
                    g.d("Starter", "Context does not support startActivityForResult");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    contextRef.get().startActivity(intent);
                }
            } else {
                // Without a request code, the first live host (activity, then fragment, then
                // context) starts the intent; a bare context again needs FLAG_ACTIVITY_NEW_TASK.
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().startActivity(intent);
                } else if (fragmentRef != null && fragmentRef.get() != null) {
                    fragmentRef.get().startActivity(intent);
                } else if (contextRef != null && contextRef.get() != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    contextRef.get().startActivity(intent);
                }
            }

            // Transition type 1 slides the new screen in from the right. overridePendingTransition
            // is an Activity method, so a fragment host uses its activity.
            if (transitionType == 1) {
                if (activityRef != null && activityRef.get() != null) {
                    activityRef.get().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else if (fragmentRef != null && fragmentRef.get() != null && fragmentRef.get().getActivity() != null) {
                    fragmentRef.get().getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                } else {
                    g.d("Starter", "Do not support transition animation.");
                }
            }
        }

        /**
         * Picks the host in priority order: activity, then the fragment's activity, then a plain
         * context. Once an activity reference exists its referent is returned even if it has been
         * cleared, and that null makes start() return early.
         */
        private Context resolveContext() {
            if (activityRef != null) {
                return activityRef.get();
            } else if (fragmentRef != null && fragmentRef.get() != null) {
                return fragmentRef.get().getActivity();
            } else if (contextRef != null) {
                return contextRef.get();
            }
            return null;
        }
    }
}
