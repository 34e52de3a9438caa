/*
 * Stand-in for Google Mobile Ads' AdView: a banner view (an empty FrameLayout as big as its
 * AdSize). loadAd succeeds on the main looper for a non-empty ad unit id, giving a new
 * ResponseInfo and onAdLoaded, and fails an empty one with onAdFailedToLoad; a loaded banner
 * reports onAdImpression the first time it is on screen. It reports no revenue of its own: the
 * ad listener and paid-event listener stay readable for a test acting for the ad network.
 * destroy() stops it: later loads and pending results are dropped.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private static final int ERROR_CODE_EMPTY_AD_UNIT_ID = 1;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mAdUnitId = null;
    private AdListener mAdListener = null;
    private OnPaidEventListener mOnPaidEventListener = null;
    private ResponseInfo mResponseInfo = null;
    private boolean mImpressionPending = false;
    private boolean mDestroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(adSize.getWidth() * density));
        setMinimumHeight(Math.round(adSize.getHeight() * density));
        requestLayout();
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return mAdListener;
    }

    public void setAdListener(AdListener listener) {
        mAdListener = listener;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return mOnPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        mOnPaidEventListener = listener;
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public void loadAd(AdRequest request) {
        final String adUnitId = mAdUnitId;
        mMainHandler.post(() -> {
            if (mDestroyed) {
                return;
            }
            if (adUnitId == null || adUnitId.isEmpty()) {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(
                            new LoadAdError(ERROR_CODE_EMPTY_AD_UNIT_ID, "The ad unit id is empty"));
                }
                return;
            }
            mResponseInfo = new ResponseInfo();
            mImpressionPending = true;
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
            reportImpressionIfShown();
        });
    }

    public void destroy() {
        mDestroyed = true;
        mImpressionPending = false;
        mMainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (mImpressionPending && visibility == View.VISIBLE) {
            mMainHandler.post(this::reportImpressionIfShown);
        }
    }

    private void reportImpressionIfShown() {
        if (mDestroyed || !mImpressionPending || !isShown()) {
            return;
        }
        mImpressionPending = false;
        if (mAdListener != null) {
            mAdListener.onAdImpression();
        }
    }
}
