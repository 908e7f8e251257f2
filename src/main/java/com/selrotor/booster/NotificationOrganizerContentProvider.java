/*
 * Builds the organizer promotion cards and forwards done-page display to
 * NotificationOrganizerHelper. Each builder inflates a layout, fills in the same icon and texts,
 * and wires a button. A click on that button launches the organizer and logs Content_Clicked. The
 * builder then records a view through recordContentViewed, which raises the shared display count
 * that NotificationOrganizerContentCreator checks. The last flashing button built is kept so
 * dismiss can stop its flash.
 */
package com.selrotor.booster;

import android.app.Activity;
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

public class NotificationOrganizerContentProvider implements AdHelper, ContentPresenter, DonePageContent, Content, JunkContentView {
    /**
     * Set only by the two style-two builders; a later build replaces it, so dismiss stops only the
     * most recent one.
     */
    private FlashButton flashButton;

    @Override
    public String getContentKey() {
        return "NotificationCenter";
    }

    @Override
    public View createView(final ContentInfo info) {
        return createContentViewStyleTwo(info);
    }

    @Override
    public View createView(final SelectionListener listener) {
        // "UninstallAlert" is used as the origin for the launch, the analytics label and the view
        // record alike.
        return createContentViewStyleTwoWithAction(listener, "UninstallAlert");
    }

    @Override
    public View createIntruderSelfieView(final SelectionListener listener) {
        // Uses the style-four card, which has a plain Button and so leaves flashButton untouched.
        return createContentViewStyleFour(listener, "IntruderSelfie");
    }

    @Override
    public void dismiss() {
        // Still null if only style-four views or no views have been built.
        if (flashButton != null) {
            flashButton.stopFlash();
        }
    }

    @Override
    public void show(final Activity activity, final String contentKey, final String entrance, final String placement, final CharSequence title, final CharSequence subtitle) {
        NotificationOrganizerHelper.showNotification(activity, contentKey, entrance, placement, title, subtitle);
        // Counts the done-page display toward the DisplayCountLimit and refreshes the last-display
        // time.
        NotificationOrganizerHelper.recordContentViewed("DonePage");
    }

    private View createContentViewStyleTwo(final ContentInfo info) {
        Logger3.logDebug("RR_CONTENT", "OrganizerContent createContentViewStyleTwo()");
        // Inflated with no parent; the caller is expected to attach the returned view.
        final View view = LayoutInflater.from(AppContext2.getContext()).inflate(R.layout.ll, null);
        ((AppCompatImageView) view.findViewById(R.id.aqk)).setImageResource(R.drawable.a1u);
        ((TextView) view.findViewById(R.id.aqx)).setText(R.string.l6);
        ((TextView) view.findViewById(R.id.aqb)).setText(R.string.l5);
        (flashButton = (FlashButton) view.findViewById(R.id.aqa)).setText(R.string.l4);
        // Medium sans-serif on API 21 and above, plain sans-serif on older releases.
        if (Build.VERSION.SDK_INT >= 21) {
            flashButton.setTypeface(Typeface.create("sans-serif-medium", 0));
        } else {
            flashButton.setTypeface(Typeface.SANS_SERIF);
        }
        // Flashing starts as soon as the view is built, before it is attached, and repeats ten
        // times.
        flashButton.setRepeatCount(10);
        flashButton.startFlash();
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger3.logDebug("RR_CONTENT", "OrganizerContent createContentViewStyleTwo() Button is clicked");
                // The launch origin is fixed to "FastBoost", while the analytics label uses
                // info.getPlacement().
                NotificationOrganizerHelper.launchOrganizer(info, "FastBoost");
                EventLogger.logEvent("Content_Clicked", "Placement_Content", info.getPlacement() + "_NotificationOrganizer");
            }
        });
        // The display is recorded at build time, so a card that is built but never shown still
        // counts toward the limit.
        NotificationOrganizerHelper.recordContentViewed(info.getPlacement());
        return view;
    }

    /**
     * Same layout and behaviour as createContentViewStyleTwo, except that origin is used for the
     * launch, the analytics label and the view record.
     */
    private View createContentViewStyleTwoWithAction(final SelectionListener listener, final String origin) {
        Logger3.logDebug("RR_CONTENT", "OrganizerContent createContentViewStyleTwo()");
        final View view = LayoutInflater.from(AppContext2.getContext()).inflate(R.layout.ll, null);
        ((AppCompatImageView) view.findViewById(R.id.aqk)).setImageResource(R.drawable.a1u);
        ((TextView) view.findViewById(R.id.aqx)).setText(R.string.l6);
        ((TextView) view.findViewById(R.id.aqb)).setText(R.string.l5);
        (flashButton = (FlashButton) view.findViewById(R.id.aqa)).setText(R.string.l4);
        if (Build.VERSION.SDK_INT >= 21) {
            flashButton.setTypeface(Typeface.create("sans-serif-medium", 0));
        } else {
            flashButton.setTypeface(Typeface.SANS_SERIF);
        }
        flashButton.setRepeatCount(10);
        flashButton.startFlash();
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger3.logDebug("RR_CONTENT", "OrganizerContent createContentViewStyleTwo() Button is clicked");
                NotificationOrganizerHelper.launchOrganizer(listener, origin);
                EventLogger.logEvent("Content_Clicked", "Placement_Content", origin + "_NotificationOrganizer");
            }
        });
        NotificationOrganizerHelper.recordContentViewed(origin);
        return view;
    }

    /**
     * Differs from style two: another layout, a plain Button with no flash, an extra view made
     * visible, and a recoloured background.
     */
    private View createContentViewStyleFour(final SelectionListener listener, final String origin) {
        Logger3.logDebug("RR_CONTENT", "OrganizerContent createContentViewStyleFour()");
        final View view = LayoutInflater.from(AppContext2.getContext()).inflate(R.layout.lt, null);
        ((ImageView) view.findViewById(R.id.arb)).setImageResource(R.drawable.a1u);
        ((TextView) view.findViewById(R.id.ard)).setText(R.string.l6);
        ((TextView) view.findViewById(R.id.ara)).setText(R.string.l5);
        final Button button = (Button) view.findViewById(R.id.ar_);
        button.setText(R.string.l4);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                Logger3.logDebug("RR_CONTENT", "OrganizerContent createContentViewStyleFour() Button is clicked");
                NotificationOrganizerHelper.launchOrganizer(listener, origin);
                EventLogger.logEvent("Content_Clicked", "Placement_Content", origin + "_NotificationOrganizer");
            }
        });
        view.findViewById(R.id.ar9).setVisibility(View.VISIBLE);
        ((GradientDrawable) view.findViewById(R.id.arc).getBackground()).setColor(-16729345);
        NotificationOrganizerHelper.recordContentViewed(origin);
        return view;
    }

}
