// Stand-in for AdMob's AdView (an ad service; not rebuilt here): loadAd shows a plain labelled banner placeholder. Written for this project.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private static final int BANNER_HEIGHT_DP = 50;

    private TextView placeholder;
    /** "new", "loaded", "paused", "resumed" or "destroyed"; nothing else depends on it. */
    private String state = "new";

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest adRequest) {
        if (placeholder == null) {
            placeholder = new TextView(getContext());
            placeholder.setText("Ad banner (stand-in)");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(0xFF333333);
            placeholder.setTextColor(0xFFEEEEEE);
            int height = Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
            addView(placeholder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.CENTER));
        }
        state = "loaded";
    }

    public void pause() {
        state = "paused";
    }

    public void resume() {
        state = "resumed";
    }

    public void destroy() {
        if (placeholder != null) {
            removeView(placeholder);
            placeholder = null;
        }
        state = "destroyed";
    }
}
