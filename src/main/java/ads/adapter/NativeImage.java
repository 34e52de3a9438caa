/*
 * Holds a drawable, a uri and a scale fixed at construction, and returns them unchanged from the
 * r2.d_2 getters a, c and b.
 */
package ads.adapter;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.Nullable;

public class NativeImage extends r2.d_2 {
    private final Uri uri;
    private final double scale;
    private final Drawable drawable;

    /**
     * Callers pass f().a(), f().c() and f().b() in this order, matching getters a, c and b.
     */
    public NativeImage(Drawable drawable, Uri uri, double scale) {
        this.drawable=drawable;
        this.uri = uri;
        this.scale = scale;
    }

    @Nullable
    @Override
    public Drawable a() {
        return drawable;
    }

    @Override
    public double b() {
        return scale;
    }

    @Nullable
    @Override
    public Uri c() {
        return uri;
    }
}
