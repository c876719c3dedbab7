/*
 * Shows a toast with a custom layout near the bottom of the screen, using one Toast instance
 * shared by all calls. getToast and getToastS differ only in the delay before runnable r cancels
 * it: 1000 ms for getToast, 200 ms for getToastS. Each call first removes any pending r, so only
 * the latest call's timer runs. When r or cancel() runs it also sets mToast to null, so the next
 * call builds a new toast. A null context shows nothing.
 */
package com.alsania.imshow.utils;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alsania.imshow.R;

public class MyToast {

    /**
     * A null value means the next call builds a new Toast with duration and gravity set.
     */
    private static Toast mToast;
    private static Handler mHandler = new Handler();
    /**
     * Cancels the shared toast when its delay runs out and sets mToast to null.
     */
    private static  Runnable r = new Runnable() {
        public void run() {
            if (mToast != null) {
                mToast.cancel();
                mToast=null;
            }
        }
    };
    public static void getToast(Context mContext, String s) {
        if (mContext!=null) {
            View toastRoot = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.custom_toast, null);
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int hight = wm.getDefaultDisplay().getHeight();
            // Makes the message text as wide as the full display width, with a 16 px left margin.
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(width,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            para.leftMargin = 16;
            TextView tv = toastRoot.findViewById(R.id.toast_message);
            tv.setText(s);
            tv.setLayoutParams(para);
            mHandler.removeCallbacks(r);
            // Duration and gravity are set only when a new toast is built; while one is alive,
            // later calls reuse it with this call's view.
            if (mToast == null) {
                mToast = new Toast(mContext);
                mToast.setDuration(Toast.LENGTH_SHORT);
                // Puts the toast above the bottom edge by one 14.2nd of the screen height; for
                // example, a 1920 px display gives (int)(135.2) = 135 px.
                mToast.setGravity(Gravity.BOTTOM, 0, (int) (hight/14.2));
            }
            mToast.setView(toastRoot);
            // The toast is cancelled after 1000 ms, shorter than LENGTH_SHORT, unless a later call
            // resets the timer.
            mHandler.postDelayed(r, 1000);
            mToast.show();
        }
    }
    public static void getToastS(Context mContext, String s) {
        if (mContext!=null) {
            View toastRoot = ((LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.custom_toast, null);
            WindowManager wm = (WindowManager) mContext
                    .getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            int hight = wm.getDefaultDisplay().getHeight();
            LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(width,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            para.leftMargin = 16;
            TextView tv = toastRoot.findViewById(R.id.toast_message);
            tv.setText(s);
            tv.setLayoutParams(para);
            mHandler.removeCallbacks(r);
            if (mToast == null) {
                mToast = new Toast(mContext);
                mToast.setDuration(Toast.LENGTH_SHORT);
                mToast.setGravity(Gravity.BOTTOM, 0, (int) (hight/14.2));
            }
            mToast.setView(toastRoot);
            // Same as getToast, but the toast is cancelled after only 200 ms.
            mHandler.postDelayed(r, 200);
            mToast.show();
        }
    }

    /**
     * Cancels at once; a pending r still runs later but finds mToast null.
     */
    public static void cancel() {
        if (mToast != null) {
            mToast.cancel();
            mToast=null;
        }
    }

}
