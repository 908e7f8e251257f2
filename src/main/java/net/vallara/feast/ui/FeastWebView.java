package net.vallara.feast.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.selrotor.booster.EventTracker2;

/**
 * The WebView a feast is shown in. Once it knows the feast's cpid it reports how long the page is
 * on screen: from attach to detach, without the time between onPause and onResume.
 */
public class FeastWebView extends WebView {
    private int cpid;
    private boolean paused;

    public FeastWebView(Context context) {
        super(context);
    }

    public FeastWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCpid(int cpid) {
        this.cpid = cpid;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventTracker2.get(cpid).trackEvent("Feast_Detail_Duration_Start");
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!paused) {
            paused = true;
            EventTracker2.get(cpid).trackEvent("Feast_Detail_Duration_Pause");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (paused) {
            paused = false;
            EventTracker2.get(cpid).trackEvent("Feast_Detail_Duration_Resume");
        }
    }

    /**
     * Stop counts from the last start or resume, so a paused page is resumed first.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (paused) {
            paused = false;
            EventTracker2.get(cpid).trackEvent("Feast_Detail_Duration_Resume");
        }
        EventTracker2.get(cpid).trackEvent("Feast_Detail_Duration_Stop");
        super.onDetachedFromWindow();
    }
}
