/*
 * Reads display size and density through the application instance, so the helpers need no context
 * argument.
 */
package io.selrerix.bike.utils;

import android.content.Context;
import android.view.WindowManager;

import io.selrerix.bike.base.MyApplication;

public class ScreenUtils {
    /**
     * 获得屏幕高度
     */
    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) MyApplication.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        // Returns the pixel height of the default display.
        return wm.getDefaultDisplay().getHeight();
    }

    /**
     * 获得屏幕宽度
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) MyApplication.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static int dpToPx(float dp) {
        final float scale = MyApplication.getInstance().getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel. At density 1.5, 3 dp gives
        // 4.5 + 0.5 = 5.0, so 5 px, and 10 dp gives 15.5, so 15 px.
        return (int) (dp * scale + 0.5f);
    }

}
