/*
 * Builds the cards that ask the user to turn on the accessibility service, in three layouts:
 * fast-boost, residual-junk and a "style four" card used for the intruder-selfie placement. Each
 * builder inflates a layout, fills the image, title and subtitle, and wires a button whose click
 * hands off to AccessibilityContentUtils.grantAccessibility and logs a click event. It then calls
 * recordPromotion and logs a view event before returning. Because recordPromotion runs at build
 * time, every card created counts toward the display limit and restarts the interval that the
 * availability checks read.
 */
package com.selrotor.booster;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridazo.test.view.FlashButton;

import java.util.Random;

public class AccessibilityContent implements AdHelper, ContentPresenter, Content, JunkContentView {

    /**
     * Holds only the button of the most recent fast-boost or residual-junk card; each of those
     * builds overwrites it, and the style-four card never sets it, so dismiss stops at most one
     * animation.
     */
    private FlashButton flashButton = null;

    @Override
    public String getContentKey() {
        return "Accessibility";
    }

    @Override
    public View createView(ContentInfo info) {
        return createFastBoostView(info);
    }

    @Override
    public View createView(SelectionListener callback) {
        return createResidualJunkViewInternal(callback);
    }

    @Override
    public View createIntruderSelfieView(SelectionListener callback) {
        return createStyleFourView(callback, "IntruderSelfie");
    }

    @Override
    public void dismiss() {
        // Null until a fast-boost or residual-junk card has been built, in which case dismiss does
        // nothing.
        if (flashButton != null) {
            flashButton.stopFlash();
        }
    }

    private View createFastBoostView(final ContentInfo info) {
        Logger3.log("RR_CONTENT", "AccessibilityContent createContentViewStyleTwoForFastBoost()");
        // Inflated with a null parent, so the root layout params of R.layout.lj are not applied
        // until the caller attaches the view.
        View contentView = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.lj, null);
        AppCompatImageView logoImage = contentView.findViewById(R.id.aqk);
        logoImage.setImageResource(R.drawable.a1e);
        TextView title = contentView.findViewById(R.id.aqx);
        title.setText(AppContextHolder.getContext().getString(R.string.kd));
        TextView subTitle = contentView.findViewById(R.id.aqb);
        subTitle.setText(AppContextHolder.getContext().getString(R.string.k6));

        flashButton = contentView.findViewById(R.id.aqa);

        flashButton.setText(AppContextHolder.getContext().getString(R.string.a0h));
        // API 21 and later get the medium sans-serif face by family name; older versions fall back
        // to plain sans-serif.
        if (Build.VERSION.SDK_INT >= 21) {
            flashButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            flashButton.setTypeface(Typeface.SANS_SERIF);
        }
        flashButton.setRepeatCount(10);
        flashButton.startFlash();

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger3.log("RR_CONTENT", "AccessibilityContent createContentViewStyleTwoForFastBoost() Button is clicked.");
                // The ContentInfo is passed where grantAccessibility expects a SelectionListener.
                // The placement "FastBoost" is not "UninstallAlert", so the generic hint text is
                // shown.
                AccessibilityContentUtils.grantAccessibility(info, "FastBoost");
                EventLogger.logEvent("Content_Clicked", "Placement_Content", info.getPlacement() + "_Accessibility");
            }
        });
        // Counts this build as one display and stamps the time before the view is returned, so
        // creating the view alone uses up one of the allowed displays.
        AccessibilityContentUtils.recordPromotion();
        EventLogger.logEvent("Content_Viewed", "Placement_Content", info.getPlacement() + "_Accessibility");
        return contentView;
    }

    private View createResidualJunkViewInternal(final SelectionListener callback) {
        Logger3.log("RR_CONTENT", "AccessibilityContent createContentViewStyleTwoForResidualJunk()");
        View cardLayout = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.lj, null);
        AppCompatImageView logoImage = cardLayout.findViewById(R.id.aqk);
        logoImage.setImageResource(R.drawable.a1e);
        TextView title = cardLayout.findViewById(R.id.aqx);
        title.setText(AppContextHolder.getContext().getString(R.string.ke));
        TextView subTitle = cardLayout.findViewById(R.id.aqb);
        Random random = new Random();
        // nextInt(300) yields 0 to 299, so the number shown in the subtitle is random from 200 to
        // 499; for example, a draw of 57 shows 257. It is not measured from the device.
        int junkSize = random.nextInt(300) + 200;
        subTitle.setText(AppContextHolder.getContext().getString(R.string.k7, String.valueOf(junkSize)));

        flashButton = cardLayout.findViewById(R.id.aqa);
        flashButton.setText(AppContextHolder.getContext().getString(R.string.a0h));
        if (Build.VERSION.SDK_INT >= 21) {
            flashButton.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        } else {
            flashButton.setTypeface(Typeface.SANS_SERIF);
        }
        flashButton.setRepeatCount(10);
        flashButton.startFlash();

        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger3.log("RR_CONTENT", "AccessibilityContent createContentViewStyleTwoForResidualJunk() Button is clicked");
                // The fixed placement "UninstallAlert" makes grantAccessibility show its
                // uninstall-specific hint text instead of the generic one.
                AccessibilityContentUtils.grantAccessibility(callback, "UninstallAlert");
                EventLogger.logEvent("Content_Clicked", "Placement_Content", "UninstallAlert_Accessibility");
            }
        });
        AccessibilityContentUtils.recordPromotion();
        // The event label is fixed to UninstallAlert rather than built from a placement, matching
        // the click event above.
        EventLogger.logEvent("Content_Viewed", "Placement_Content", "UninstallAlert_Accessibility");
        return cardLayout;
    }

    /**
     * Uses a plain Button rather than a FlashButton, so this card never touches the flashButton
     * field and dismiss has nothing to stop for it.
     */
    private View createStyleFourView(final SelectionListener callback, final String placement) {
        Logger3.log("RR_CONTENT", "AccessibilityContent createContentViewStyleFour()");
        View cardLayout = LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.lt, null);
        ((ImageView) cardLayout.findViewById(R.id.arb)).setImageResource(R.drawable.a1e);
        ((TextView) cardLayout.findViewById(R.id.ard)).setText(R.string.kc);
        ((TextView) cardLayout.findViewById(R.id.ara)).setText(R.string.k5);
        Button btnFree = cardLayout.findViewById(R.id.ar_);
        btnFree.setText(R.string.a0h);
        btnFree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger3.log("RR_CONTENT", "AccessibilityContent createContentViewStyleFour() Button is clicked");
                // placement both selects the hint text and prefixes the event label; the
                // intruder-selfie entry passes "IntruderSelfie", which gets the generic hint.
                AccessibilityContentUtils.grantAccessibility(callback, placement);
                EventLogger.logEvent("Content_Clicked", "Placement_Content", placement + "_Accessibility");
            }
        });
        // Hides R.id.ar9, then recolours R.id.arc; that view's background must be a
        // GradientDrawable or the cast throws ClassCastException. The colour is opaque ARGB
        // 0xFF02BFA5.
        cardLayout.findViewById(R.id.ar9).setVisibility(View.GONE);
        ((GradientDrawable) cardLayout.findViewById(R.id.arc).getBackground()).setColor(0xFF02BFA5);
        AccessibilityContentUtils.recordPromotion();
        EventLogger.logEvent("Content_Viewed", "Placement_Content", placement + "_Accessibility");
        return cardLayout;
    }
}
