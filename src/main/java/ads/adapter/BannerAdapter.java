/*
 * Builds a banner view for the configuration's context and ad unit id, starts it with a freshly
 * built request, and forwards the view's listener events to the caller. loadAd creates adView and
 * attaches the listener. A successful load stores the callback that onSuccess returns, and the
 * close, open and click hooks forward to that stored callback.
 */
package ads.adapter;

import a3.k_2;
import a3.l_2;
import a3.m_2;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import o2.e_2;
import o2.i_2;
import o2.o_2;

public class BannerAdapter implements k_2 {

    @NonNull
    private final m_2 adConfiguration;
    @NonNull
    private final a3.e_2<k_2, l_2> loadCallback;
    @Nullable
    private l_2 callback;
    private p2.b_2 adView;


    public BannerAdapter(@NonNull m_2 psdAdConfiguration,
                         @NonNull a3.e_2<k_2, l_2> loadCallback) {
        this.adConfiguration = psdAdConfiguration;
        this.loadCallback = loadCallback;

    }

    public void loadAd() {
        // The ad unit id is passed in the server parameters.
        String parameter = adConfiguration.e().getString("parameter");



        adView = new p2.b_2(adConfiguration.b());
        adView.setAdSize(i_2.o);
        adView.setAdUnitId(parameter);



        p2.a_2 adRequest = new p2.a_2.a_3().g();
        adView.e(adRequest);
        // Captured so that the anonymous listener passes this adapter, rather than itself, to
        // onSuccess.
        final BannerAdapter self= this;

        adView.setAdListener(new e_2() {
            @Override
            public void t() {
            }

            @Override
            public void j(@NonNull o_2 loadAdError) {

                Log.e("===", "Banner Failed" + loadAdError.c());
                // Every load failure is reported with the same "No fill." text, so the error
                // detail reaches only the log.
                loadCallback.b("No fill.");
            }

            @Override
            public void p() {
                Log.e("===", "Banner Loaded");
                // The returned callback goes into the field that the close, open and click hooks
                // read from.
                callback = loadCallback.onSuccess(self);
            }

            @Override
            public void h() {
                callback.onAdClosed();
            }

            @Override
            public void k() {
                callback.onAdOpened();
                callback.e();

            }

            @Override
            public void onAdClicked() {
                callback.f();
            }
        });



    }

    @NonNull
    @Override
    public View getView() {
        return adView != null ? adView : null;
    }
}
