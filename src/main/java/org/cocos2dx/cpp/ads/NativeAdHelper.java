/*
 * Loads one native ad and displays it inside a supplied FrameLayout using an inflated template
 * view, with a countdown before a close button appears. load() checks isLoaded() and changeState,
 * then on the UI thread builds a loader. The loader's per-ad callback stores the ad in mNativeAd,
 * and its outer listener reports success or failure through doAdLoaded. show() inflates the
 * layout, adds it to the frame, sets the countdown length, wires the close button and binds the ad
 * to the template. Pressing close releases the ad, removes the view and reports the close, leaving
 * the helper ready for another load().
 */
package org.cocos2dx.cpp.ads;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.a_2;

import game.piano.music.tiles.challenge.R;

import h2.b_2;

import java.util.Locale;

import u1.d_2;
import u1.f_2;
import u1.g_2;
import u1.i_2;
import u1.n_2;
import u1.o_2;
import u1.r_2;

public class NativeAdHelper extends AdHelper {
    private final Activity mActivity;
    private final FrameLayout mFrameLayout;
    private f_2 mAdLoader = null;
    private a_2 mNativeAd = null;
    private View mView = null;
    /**
     * Set at construction; only when true does show() change the countdown to the ad's video
     * duration.
     */
    private final boolean mIsRewarded;

    public NativeAdHelper(Activity activity, FrameLayout frameLayout,boolean isRewarded) {
        mActivity = activity;
        mFrameLayout = frameLayout;
        mIsRewarded = isRewarded;
    }

    @Override
    public String getAdapter(){
        if(mNativeAd == null)return "";
        // Returns an empty string rather than null when no ad is held.
        return getAdapterName(mNativeAd.h());
    }

    @Override
    public void load() {
        if(isLoaded())return;
        if(!changeState(AdState.Loading))return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mAdLoader = new f_2.a_2(mActivity, mAdUnitId)
                        .c(new a_2.c_2() {
                            @Override
                            public void a(a_2 nativeAd) {
                                // An ad delivered while a() on the loader returns true is ignored,
                                // so mNativeAd keeps its current value.
                                if(mAdLoader.a()){
                                    return;
                                }
                                mNativeAd = nativeAd;
                            }
                        })
                        .e(new d_2() {
                            @Override
                            public void j(n_2 loadAdError) {
                                doAdLoaded(false);
                            }

                            @Override
                            public void q() {
                                // Success is reported from this listener, separately from the
                                // callback that stores mNativeAd.
                                doAdLoaded(true);
                            }
                        })
                        .f(new b_2.a_2().a())
                        .a();
                mAdLoader.b(new g_2.a_2().c());
            }
        });
    }

    @Override
    public void show(boolean isNetworkReady) {
        // With no ad held, the listener gets a failed close and the state is not touched.
        if(mNativeAd == null) {
            mAdListener.onClosed(false);
            return;
        }
        if(!changeState(AdState.Showing))return;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mView = mActivity.getLayoutInflater().inflate(R.layout.gnt_native_medium_view, null);
                mFrameLayout.addView(mView);
                mView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                // The helper is marked as showing as soon as the view is in the frame, before the
                // ad content is bound.
                setAdsShowing(true);
                // Close button is hidden for 3s, or for the video length (3s..30s) on rewarded video ads
                long allTimeMs = 3*1000;
                if(mIsRewarded){
                    o_2 mediaContent = mNativeAd.g();
                    if (mediaContent != null && mediaContent.a()) {
                        // getDuration() is scaled by 1000 to get milliseconds: 12.5 becomes 12500
                        // and stays, 1.2 becomes 1200 and is raised to 3000, and 45 becomes 45000
                        // and is cut to 30000.
                        long videoDuration = (long) (mediaContent.getDuration() * 1000);
                        if(videoDuration < 3*1000){
                            videoDuration = 3*1000;
                        }
                        if(30*1000 < videoDuration){
                            videoDuration = 30*1000;
                        }
                        allTimeMs = (long) (videoDuration);
                    }
                }
                final View btn = mView.findViewById(R.id.btn_close);
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The ad is released and the reference dropped before the view is
                                // removed, so show() reports a failed close until the next load
                                // succeeds.
                                mNativeAd.a();
                                mNativeAd = null;
                                mFrameLayout.removeView(mView);
                                setAdsShowing(false);
                                doAdClosed(true);
                            }
                        });
                    }
                });
                // The button stays hidden until the timer finishes, so the user cannot close the
                // ad before allTimeMs has passed.
                btn.setVisibility(View.GONE);
                final TextView time = (TextView)mView.findViewById(R.id.text_time);
                // Shows whole seconds; with allTimeMs of 12500 the label starts at "12s", because
                // long division truncates.
                time.setText(String.format(Locale.ENGLISH, "%ds", allTimeMs/1000));
                new CountDownTimer(allTimeMs, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Ticks arrive about once a second, and the label counts down from the
                        // remaining milliseconds, truncated to seconds.
                        time.setText(String.format(Locale.ENGLISH, "%ds", millisUntilFinished/1000));
                    }
                    @Override
                    public void onFinish() {
                        time.setVisibility(View.GONE);
                        btn.setVisibility(View.VISIBLE);
                    }
                }.start();
                TemplateView template = (TemplateView)mView.findViewById(R.id.template_view);
                // The paid-event listener is set before the ad is bound to the template.
                mNativeAd.k(new r_2() {
                    @Override
                    public void a(@NonNull i_2 adValue) {
                        mEventListener.onPaidEvent(adValue,getAdapter());
                    }
                });
                template.setNativeAd(mNativeAd);
            }
        });
    }
    @Override
    public void remove() {

    }
}
