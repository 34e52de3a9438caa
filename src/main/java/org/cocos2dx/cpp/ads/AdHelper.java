/*
 * Shared base for the ad-format helpers: a small load state machine, high and low ad unit ids, and
 * listeners, with load, remove, show and getAdapter left to subclasses. Subclasses move the state
 * through changeState and report results through doAdLoaded and doAdClosed, which pass them to the
 * onAdListener set by setListener. That listener must be set before any result arrives. Each
 * failed load uses up one of five attempts, and the fifth failure puts the helper in Forbid, after
 * which changeState refuses every transition.
 */
package org.cocos2dx.cpp.ads;

import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.ResponseInfo;

public abstract class AdHelper {

    public enum AdState {
        Initial,   // 初期状態
        Waiting,   // ロード待ち
        Loading,    // ロード中
        Loaded,     // ロード成功
        Showing,    // 表示中
        Forbid,    // ロード禁止
    }

    public interface onAdListener {
        void onLoaded(boolean bSuccess);

        void onClicked();

        void onClosed(boolean bRewarded);
    }

    public interface onPaidListener {
        void onPaidEvent(AdValue adValue, String adapter);
    }

    /**
     * Remaining failed loads before Forbid. A success does not restore it, so five failures over
     * the helper's whole life are enough.
     */
    private int mFailedLimit = 5;
    private AdState mState = AdState.Initial;
    /**
     * Plain flag written through setAdsShowing; nothing in this class reads it.
     */
    private boolean bAdsShowing = false;

    protected String mHighAdId = "";
    protected String mLowAdId = "";
    protected String mAdUnitId = "";

    protected onAdListener mAdListener = null;
    protected onPaidListener mEventListener = null;

    /**
     * After each load result, alternates between the high and low id when a low id is set. With
     * high "A" and low "B" the unit goes A, B, A. When low is empty nothing changes, and when both
     * ids are equal the unit stays on high.
     */
    private void switchAdId() {
        if (mLowAdId.isEmpty()) { // 低単価 ID 未設定
            return;
        }

        if (mAdUnitId.equals(mHighAdId) && !mAdUnitId.equals(mLowAdId)) {
            mAdUnitId = mLowAdId;
        } else {
            mAdUnitId = mHighAdId;
        }
    }

    //-----------------------------------------------------
    // 状態変更
    //-----------------------------------------------------
    protected boolean changeState(AdState newState) {
        // Forbid is terminal here. Returns true only when the state actually changed, which lets
        // callers such as load skip a repeated request while already Loading.
        if (mState == AdState.Forbid) {
            return false;
        }

        if (mState != newState) {
            mState = newState;
            return true;
        }

        return false;
    }

    /**
     * Moves to Waiting (ignored while Forbid) so the manager's scheduler picks the helper up for
     * reloading, then tells the listener whether a reward was earned.
     */
    protected void doAdClosed(boolean rewarded) {
        changeState(AdState.Waiting);
        mAdListener.onClosed(rewarded);
    }

    /**
     * Writes mState directly instead of going through changeState. Example: after four failures
     * the counter is 1; the fifth failure drops it to 0 and sets Forbid, while each earlier
     * failure sets Waiting for another attempt.
     */
    protected void doAdLoaded(boolean status) {
        switchAdId();
        if (!status) {
            if (--mFailedLimit <= 0) {
                mState = AdState.Forbid;
            } else {
                mState = AdState.Waiting;
            }

            mAdListener.onLoaded(false);
        } else {
            mState = AdState.Loaded;
            mAdListener.onLoaded(true);
        }
    }

    /**
     * Takes the text after the last dot and cuts it before the last "Adapter", so
     * "com.example.FooAdapter" gives "Foo". A null info, a name without a dot, or a last segment
     * without "Adapter" gives "unknow".
     */
    protected String getAdapterName(ResponseInfo info) {
        if(info != null) {
            String className = info.getMediationAdapterClassName();
            int nPos1 = className.lastIndexOf(".");
            if (nPos1 > -1) {
                String adpter = className.substring(nPos1 + 1);
                int nPos2 = adpter.lastIndexOf("Adapter");
                if (nPos2 > -1) {
                    return adpter.substring(0, nPos2);
                }
            }
        }
        return "unknow";
    }

    public AdState getState() {
        return mState;
    }

    public boolean isAdsShowing() {
        return bAdsShowing;
    }

    public boolean isLoaded() {
        return mState == AdState.Loaded;
    }

    public boolean isLoading() {
        return mState == AdState.Loading;
    }

    public boolean isWaiting() {
        return mState == AdState.Waiting;
    }

    public void setAdUnitId(String highId, String lowId) {
        mHighAdId = highId;
        mLowAdId = lowId;
        mAdUnitId = highId;
    }

    public void setAdsShowing(boolean showing) {
        bAdsShowing = showing;
    }

    public void setListener(onAdListener listener, onPaidListener pListener) {
        mAdListener = listener;
        mEventListener = pListener;
    }

    /**
     * Only Initial becomes Waiting. Every later state, including Loaded and Forbid, is left alone,
     * so repeated load requests do not disturb an ad in progress.
     */
    public void toWaiting() {
        if (mState == AdState.Initial) {
            mState = AdState.Waiting;
        }
    }

    abstract public String getAdapter();

    //-----------------------------------------------------
    // 基本操作
    //-----------------------------------------------------
    // 取得確認
    public boolean getRewardState() {
        // The base version reports the reward as granted unconditionally. The rewarded close
        // handler in AdmobManager combines this with the close flag.
        return true;
    }

    // 読み込み
    abstract public void load();

    // 消去
    abstract public void remove();

    // 表示
    abstract public void show(boolean visible);
}
