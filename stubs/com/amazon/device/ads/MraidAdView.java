// Stand-in for the DTB SDK's MRAID full-screen view, under the name the app's Amazon interstitial
// activity uses. It renders nothing of the creative (nothing goes to a network): a load reports the
// ad shown, and a tap reports a click.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Blank MRAID view whose events arrive on the main thread.
 */
public class MraidAdView extends FrameLayout {

    /** Events of the ad. */
    public interface Listener {
        void onAdShown(MraidAdView view);

        void onError(Exception e);

        void onAdClicked(MraidAdView view);
    }

    private Listener listener;

    public MraidAdView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(MraidAdView.this);
                }
            }
        });
    }

    public void load(AdFormat format, String html, Listener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MraidAdView.this.listener != null) {
                    MraidAdView.this.listener.onAdShown(MraidAdView.this);
                }
            }
        });
    }
}
