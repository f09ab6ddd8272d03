/*
 * A card that shows a banner's background bitmap, with its height set from the bitmap's aspect
 * ratio, and reports a show event when it comes into view. bind stores the banner and position,
 * starts an asynchronous Glide load and schedules a main-looper poll. onAttachedToWindow restarts
 * the poll for a bound card, and onDetachedFromWindow stops it. A report fires only on a change
 * from not visible to visible, so a card staying on screen counts once until it leaves or is
 * detached.
 */
package com.bd.ad.game.union.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bd.ad.game.union.R;
import com.bd.ad.game.union.api2.ViewUtils;
import com.bd.ad.game.union.config.StatsReporter;
import com.bd.ad.game.union.model.BannerInfo;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.common.utility.m;

public class ActivityCardView extends RelativeLayout {

    private ImageView imageView;
    /**
     * Posts to the main looper, so the poll reads view state on the UI thread.
     */
    private Handler handler;
    /**
     * Last polled result; reset to false on detach, so coming back into view counts as a new show.
     */
    private boolean visible;
    private BannerInfo cardInfo;

    private int position;

    public ActivityCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.u_activity_card_view, this);
        imageView = view.findViewById(R.id.activity_iv);
        handler = new Handler(Looper.getMainLooper());
    }

    public ActivityCardView(Context context) {
        this(context, null);
    }

    public ActivityCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void bind(BannerInfo cardInfo, int position) {
        this.cardInfo = cardInfo;
        this.position = position;
        if (!TextUtils.isEmpty(cardInfo.background)) {
            // The tag records the URL this view expects. A load that finishes after a rebind to
            // another banner finds a different tag and is dropped.
            imageView.setTag(cardInfo.background);
            Glide.with(getContext())
                    .asBitmap()
                    .load(cardInfo.background)
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            if (imageView.getTag() != null && imageView.getTag().equals(cardInfo.background)) {
                                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                                // Example: if m.a returns 1080, 10dp is 30px and the bitmap is
                                // 600x300, the height is (1080 - 60) * 300 / 600 = 510.
                                // Multiplying before dividing keeps integer precision.
                                layoutParams.height = (m.a(getContext()) - getResources()
                                        .getDimensionPixelSize(R.dimen.u_main_dimen_10dp) * 2) * bitmap.getHeight() / bitmap.getWidth();
                                setLayoutParams(layoutParams);
                                imageView.setImageBitmap(bitmap);
                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            }
                        }
                    });
        }
        // Visibility is polled every 1000 ms on the main looper, by one poll however often the
        // card is bound.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // An unbound card has nothing to report, so it is not polled; removing first leaves a
        // single pending poll.
        if (cardInfo != null) {
            handler.removeCallbacks(updateRunnable);
            handler.postDelayed(updateRunnable, 1000);
        }
    }

    /**
     * The poll stops while the card is off the window, and the card counts as not visible.
     */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(updateRunnable);
        visible = false;
        super.onDetachedFromWindow();
    }

    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            boolean isVisible = ViewUtils.isVisibleOnScreen(ActivityCardView.this, 60);
            // Example: polls reading false, true, true, false, true report twice.
            if (visible != isVisible && isVisible) {
                com.bytedance.common.utility.g.b("ActivityCardView", "onEventShow");
                reportShow();
            }
            visible = isVisible;
            // Reschedules itself, so polling continues until a detach or the next bind removes it.
            handler.postDelayed(this, 1000);

        }
    };

    private void reportShow() {
        // With no banner bound, id 0 is reported.
        StatsReporter.reportCardShow(position, cardInfo != null ? cardInfo.id : 0);
    }
}
