// Stand-in for the DTB SDK's MRAID banner view, under the name the app's Amazon banner uses. It
// renders nothing of the creative (nothing goes to a network): a load reports the banner displayed,
// and a tap reports a click.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Blank MRAID banner whose events arrive on the main thread.
 */
public class MraidBannerView extends FrameLayout {

    /** Events of the banner. */
    public interface Listener {
        void onAdFailed(Exception e);

        void onAdClicked(MraidBannerView view);

        void onAdDisplayed(MraidBannerView view);
    }

    private Listener listener;

    public MraidBannerView(Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(MraidBannerView.this);
                }
            }
        });
    }

    public void load(MraidSize size, String html, Listener listener) {
        this.listener = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (MraidBannerView.this.listener != null) {
                    MraidBannerView.this.listener.onAdDisplayed(MraidBannerView.this);
                }
            }
        });
    }
}
