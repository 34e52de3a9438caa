/*
 * Small replacement for the notch-detection library helper that StartUpActivity uses: lets the
 * window draw into the display cutout and reports the cutout's bounding rectangles once the
 * window is attached.
 */
package K6;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

public class NotchDetector {
    private static NotchDetector instance;

    public static class Result {
        /** False where the platform has no cutout API (before Android 9). */
        public boolean success;
        public List<Rect> rects = new ArrayList<>();
    }

    public interface Callback {
        void onResult(Result result);
    }

    public static NotchDetector getInstance() {
        if (instance == null) {
            instance = new NotchDetector();
        }
        return instance;
    }

    public void init(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    public void detect(Activity activity, final Callback callback) {
        final View decorView = activity.getWindow().getDecorView();
        decorView.post(() -> {
            Result result = new Result();
            result.success = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
            if (result.success) {
                WindowInsets insets = decorView.getRootWindowInsets();
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                if (cutout != null) {
                    result.rects.addAll(cutout.getBoundingRects());
                }
            }
            callback.onResult(result);
        });
    }
}
