/*
 * Copies a loaded native ad's fields into the e0_2 setters once, in the constructor, and keeps the
 * ad for s. The image from f() is set on its own and also as the only entry of the image list, and
 * both booleans are set to false.
 */
package ads.adapter;

import a3.e0_2;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Map;

public class NativeAdMapper extends e0_2 {
    private d3.c_2 nativeAd;

    public NativeAdMapper(d3.c_2 nativeAd) {
        this.nativeAd = nativeAd;
        z(this.nativeAd.e());
        v(this.nativeAd.b());
        w(this.nativeAd.c());
        G(this.nativeAd.i());
        H(this.nativeAd.j());
        A(new NativeImage(this.nativeAd.f().a(), this.nativeAd.f().c(), this.nativeAd.f().b()));
        u(this.nativeAd.a());
        ArrayList<r2.d_2> images = new ArrayList<>();
        // A second NativeImage with the same three values fills the one-element list passed to B.
        images.add(new NativeImage(this.nativeAd.f().a(), this.nativeAd.f().c(), this.nativeAd.f().b()));
        B(images);
        F(this.nativeAd.g());

        x(this.nativeAd.d());
        E(false);
        D(false);
    }


    /**
     * Does nothing with the view.
     */
    @Override
    public void q(@NonNull View view) {

    }

    @Override
    public void s() {
        // Each call hands a new, empty Bundle to the wrapped ad's k.
        Bundle b=new Bundle();
        nativeAd.k(b);
    }
    @Override
    public void I(View view, Map<String, View> clickableViews, Map<String, View> nonClickableViews) {
        super.I(view, clickableViews, nonClickableViews);
    }



    @Override
    public void J(View view) {
        super.J(view);
    }
}
