// Stand-in for the Google Mobile Ads SDK, which no registry here serves: a plain bar that shows
// the word "Ad" once loaded; every load succeeds and every click is reported.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;

    /**
     * Here the layout attributes only style the text; the SDK's AdView reads its ad size and ad
     * unit id from them.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
        setBackgroundColor(Color.rgb(255, 193, 7));
        setTextColor(Color.BLACK);
        setOnClickListener(view -> {
            if (listener != null) listener.onAdClicked();
        });
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Reports the ad as loaded once the caller's current work is done, as a network load would. */
    public void loadAd(AdRequest request) {
        handler.post(() -> {
            setText("Ad");
            if (listener != null) listener.onAdLoaded();
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    /** No callback reaches the screen after this. */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
