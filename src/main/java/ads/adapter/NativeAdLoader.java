/*
 * Requests a native ad for the configured ad unit id through a chained builder. Each delivered ad
 * is wrapped in a NativeAdMapper before being handed to onSuccess, and the callback it returns is
 * stored. A failure is turned into a new error object built from the load error's fields and
 * passed to loadCallback.a, instead of the fixed "No fill." text used elsewhere.
 */
package ads.adapter;

import a3.e0_2;
import a3.u_2;
import a3.v_2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import o2.b_2;
import o2.e_2;
import o2.g_2;
import o2.o_2;

public class NativeAdLoader  {

    @NonNull
    private final a3.v_2 adConfiguration;
    @NonNull
    private final a3.e_2<a3.e0_2, a3.u_2> loadCallback;
    @Nullable
    private u_2 callback;


    public NativeAdLoader(@NonNull v_2 psdAdConfiguration,
                          @NonNull a3.e_2<e0_2, u_2> loadCallback) {
        this.adConfiguration = psdAdConfiguration;
        this.loadCallback = loadCallback;
    }


    public void loadAd() {
        // The ad unit id is passed in the server parameters.
        String parameter = adConfiguration.e().getString("parameter");
        g_2.a_2 adLoader = new g_2.a_2(adConfiguration.b(),
                parameter);


        adLoader.b(new d3.c_2.c_3() {
            @Override
            public void a(d3.c_2 nativeAd) {
                NativeAdMapper mapper = new NativeAdMapper(nativeAd);
                callback = loadCallback.onSuccess(mapper);
            }
        }).c(new e_2() {
            @Override
            public void j(@NonNull o_2 loadAdError) {
                // Copies the load error's a, c and b values, in that order, into a new b_2.
                b_2 error = new b_2(loadAdError.a(), loadAdError.c(), loadAdError.b());
                loadCallback.a(error);
            }
        }).d(new d3.d_2.a_2()
                .a())
                .a();


    }


}
