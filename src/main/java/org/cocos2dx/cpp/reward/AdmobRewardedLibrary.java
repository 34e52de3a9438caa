/*
 * Wraps one AdMob rewarded ad unit for the Cocos2d-x game and drives it through the UNLOAD,
 * LOADING and LOADED states. requestAds posts a load to the UI thread. LoadListener stores the
 * loaded ad and attaches ShowListener to it. showReardedAd plays the ad and records in
 * mIsEarnedReward whether the reward was earned. When the ad closes, ShowListener reports either
 * viewed or canceled to the Cocos listener, resets the shared state and starts the next load. init
 * must run before any other call, because every load and show uses mActivity.
 */
package org.cocos2dx.cpp.reward;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import org.cocos2dx.cpp.Tools.Tools;
import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Wraps one AdMob rewarded unit. The status cycles UNLOAD to LOADING to LOADED, and back to UNLOAD
 * on dismissal, show failure or load failure, so at most one load is in flight at a time.
 */
public class AdmobRewardedLibrary implements IRewardedVideo{

    private Cocos2dxActivity mActivity = null;
    private String mAdmobUnitId = null;
    private boolean mIsAdmobSupport = true;

    private RewardedListener mCocosListener = null;


    /**
     * Stored by setIsSecondAdmob. No method of this class reads it.
     */
    private boolean mIsSecondAdmob = false;
    private AdLoadStatus mLoadStatus = AdLoadStatus.UNLOAD;
    private RewardedAd mRewardAdUnit = null;

    // set when the user earns the reward, read when the ad is dismissed
    private boolean mIsEarnedReward = false;

    /**
     * Stores the activity and unit id used by every later load and show. Support is turned off
     * when Tools.isExcludeDevice() reports true, and then requestAds and showReardedAd return at
     * once.
     */
    public void init(Cocos2dxActivity activity, String unitId){
        mActivity = activity;
        mAdmobUnitId = unitId;
        mIsAdmobSupport = !Tools.isExcludeDevice();
    }

    public void setCocosListener(RewardedListener listener)
    {
        mCocosListener = listener;
    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityDestroy() {

    }

    @Override
    public void requestAds(){
        Tools.print("reward ad requestAds support: "+mIsAdmobSupport+" status:"+mLoadStatus);
        // A request made during LOADING or LOADED is ignored silently, so calling this repeatedly
        // is harmless.
        if(!mIsAdmobSupport  || mLoadStatus != AdLoadStatus.UNLOAD )
        {
            return;
        }

        Tools.print("reward ad requestAds start");

        // The load is posted to the UI thread. Two requests can both pass the check above before
        // either runnable runs, so loadAdmobRewardedAd checks the status again. For example, the
        // first runnable sets LOADING and the second then returns.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadAdmobRewardedAd();
            }
        });
    }


    @Override
    public boolean isRewardedAdLoaded() {
        return mLoadStatus == AdLoadStatus.LOADED;
    }

    @Override
    public void showReardedAd() {
        if(!mIsAdmobSupport  || mLoadStatus != AdLoadStatus.LOADED)
        {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The status becomes LOADED before the UI thread assigns mRewardAdUnit in
                    // onAdLoaded. For a short moment the status can say LOADED while the field is
                    // still null, and this check covers that case.
                    if(mRewardAdUnit == null)
                    {
                        return;
                    }
                    mRewardAdUnit.show(mActivity, new OnUserEarnedRewardListener() {
                        @Override
                        public void onUserEarnedReward(RewardItem rewardItem) {
                            Tools.print("reward ad earned the reward.");
                            // This flag is only read in onAdDismissedFullScreenContent, which
                            // turns it into onAdViewed or onAdCanceled.
                            mIsEarnedReward = true;
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }) ;
    }

    public void setIsSecondAdmob(boolean isSecond)
    {
        mIsSecondAdmob = isSecond;
    }


    /**
     * Public and unsynchronized. The status check and the switch to LOADING happen on the calling
     * thread, which is the UI thread when the call comes from requestAds or from dismissal.
     */
    public void loadAdmobRewardedAd() {
        if(mLoadStatus != AdLoadStatus.UNLOAD)
        {
            return;
        }

        try {
            mLoadStatus = AdLoadStatus.LOADING;
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(mActivity, mAdmobUnitId, adRequest,
                    mLoadListener);
        }catch(Exception e)
        {
            e.printStackTrace();
        }
    }
    class LoadListener extends RewardedAdLoadCallback{

        @Override
        public void onAdLoaded(
                final RewardedAd rewardedAd) {

            Tools.print("reward ad loaded");
            // The listener is told about the load right away, while the ad object is only attached
            // later on the UI thread.
            mLoadStatus = AdLoadStatus.LOADED;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRewardAdUnit = rewardedAd;
                    mRewardAdUnit.setFullScreenContentCallback(mShowListener);
                }
            });

            if(mCocosListener != null)
            {
                mCocosListener.onAdLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            Tools.print("Error reward ad load fail "+loadAdError.getMessage());
            // Going back to UNLOAD lets a later requestAds retry. Nothing here retries by itself,
            // and the Cocos listener is not told about the failure.
            mLoadStatus = AdLoadStatus.UNLOAD;
            mRewardAdUnit = null;
        }
    }

    class ShowListener extends FullScreenContentCallback {
        @Override
        public void onAdShowedFullScreenContent() {
            Tools.print("reward ad was shown.");
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            Tools.print("reward ad was dismissed.");
            // The reward flag is read before it is reset below, so this order decides whether the
            // game grants the reward.
            if(mCocosListener != null)
            {
                if(mIsEarnedReward)
                    mCocosListener.onAdViewed();
                else
                    mCocosListener.onAdCanceled();
            }

            mIsEarnedReward = false;
            mRewardAdUnit = null;
            mLoadStatus = AdLoadStatus.UNLOAD;

            // The next ad is loaded as soon as this one closes, so one should usually be ready for
            // the next show.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadAdmobRewardedAd();
                }
            });

        }

        @Override
        public void onAdClicked() {
            if(mCocosListener != null)
                mCocosListener.onAdClicked();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            Tools.print("Error: reward ad failed to show." + adError.getMessage());
            // The spent ad is released, reported as canceled and loaded again, as on dismissal.
            onAdDismissedFullScreenContent();
        }
    }


    /**
     * Both listeners are created when the instance is constructed, before init runs. The inner
     * classes read and write the outer instance's fields directly.
     */
    private LoadListener mLoadListener = new LoadListener();
    private ShowListener mShowListener = new ShowListener();
}
