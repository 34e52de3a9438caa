/*
 * Banner version of AdHelper that creates a bannerView sized to the screen width and anchored at
 * the bottom centre of the given FrameLayout. load replaces any previous view on the UI thread and
 * reports results through doAdLoaded. The last visibility passed to show is kept in mVisible and
 * applied once a load succeeds, so show may be called before or after loading. remove detaches the
 * view and puts the helper into Forbid, which stops later loads.
 */
package org.cocos2dx.cpp.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import u1.d_2;
import u1.g_2;
import u1.h_2;
import u1.i_2;
import u1.j_2;
import u1.n_2;
import u1.r_2;

public class BannerHelper extends AdHelper {

    private final Activity mActivity;
    private final FrameLayout mFrameLayout;

    private j_2 bannerView = null;
    /**
     * Last visibility requested through show. It defaults to visible, so a banner appears as soon
     * as it loads unless hidden first.
     */
    private boolean mVisible = true;

    public BannerHelper(Activity activity, FrameLayout frameLayout) {
        super();
        mActivity = activity;
        mFrameLayout = frameLayout;
    }

    /**
     * Converts the display width from pixels to density-independent units before passing it on;
     * 1080 pixels at density 2.75 gives 392.
     */
    public h_2 getAdSize() {
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return h_2.a(mActivity, adWidth);
    }

    //-----------------------------------------------------
    // 広告管理
    //-----------------------------------------------------
    @Override
    public String getAdapter() {
        // Empty string before the first load creates a view; after that the name comes from
        // getAdapterName.
        if (bannerView == null) {
            return "";
        }
        return getAdapterName(bannerView.getResponseInfo());
    }

    // 読み込み
    @Override
    public void load() {
        // Refused while already Loading or in Forbid after remove, so overlapping requests do not
        // build two views.
        if (!changeState(AdState.Loading)) {
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A leftover view from an earlier load is detached before a new one is built,
                // keeping a single banner in the layout.
                if (bannerView != null) {
                    mFrameLayout.removeView(bannerView);
                    bannerView.a();
                    bannerView = null;
                }

                bannerView = new j_2(mActivity);
                bannerView.setVisibility(View.GONE);
                bannerView.setAdSize(getAdSize());
                // Uses the current unit id, which switchAdId may have changed after the previous
                // result.
                bannerView.setAdUnitId(mAdUnitId);
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;

                bannerView.setLayoutParams(layoutParams);
                bannerView.setVisibility(View.GONE);
                mFrameLayout.addView(bannerView);

                // paid event
                bannerView.setOnPaidEventListener(new r_2() {
                    @Override
                    public void a(@NonNull i_2 adValue) {
                        // Paid events go to the manager with the adapter name of the current view.
                        // mEventListener must be set through setListener beforehand.
                        mEventListener.onPaidEvent(adValue, getAdapter());
                    }
                });

                bannerView.setAdListener(new d_2() {
                    @Override
                    public void s() {
                        mAdListener.onClicked();
                    }

                    @Override
                    public void j(@NonNull n_2 loadAdError) {
                        doAdLoaded(false);
                    }

                    // On success the state becomes Loaded first, so the show call passes its
                    // isLoaded check and applies mVisible.
                    @Override
                    public void q() {
                        doAdLoaded(true);
                        show(mVisible);
                    }
                });

                g_2 adRequest = new g_2.a_2().c();
                bannerView.b(adRequest);
            }
        });

    }

    // 削除
    @Override
    public void remove() {
        // Not posted to the UI thread here; AdmobManager wraps its calls in runOnUiThread. When no
        // view exists it does nothing, including no state change.
        if (bannerView != null) {
            mFrameLayout.removeView(bannerView);
            bannerView.a();
            bannerView = null;
            changeState(AdState.Forbid);
        }
    }

    // 表示
    @Override
    public void show(boolean bStatus) {
        // Stored at once so a load that finishes later still honours it. The view itself changes
        // only when it exists and the state is Loaded.
        mVisible = bStatus;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bannerView != null && isLoaded()) {
                    if (mVisible) {
                        bannerView.setVisibility(View.VISIBLE);
                    } else {
                        bannerView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
