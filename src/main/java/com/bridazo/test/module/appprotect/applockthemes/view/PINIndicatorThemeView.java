package com.bridazo.test.module.appprotect.applockthemes.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.bridazo.test.module.appprotect.view.PINIndicatorView;
import com.selrotor.booster.ThemeResourceCache;

/**
 * PIN indicator drawn over the input-area images of an installed lock theme: one image while
 * empty, one while typing, one for a right and one for a wrong PIN.
 */
public class PINIndicatorThemeView extends PINIndicatorView {

    private Drawable normal;
    private Drawable inputting;
    private Drawable confirmed;
    private Drawable wrong;

    public PINIndicatorThemeView(Context context) {
        super(context);
    }

    public PINIndicatorThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The theme manager keeps the four input-area images as the card, safe, danger and lock
     * icons of its holder.
     */
    public void applyTheme(ThemeResourceCache theme) {
        normal = theme.getCardIcon();
        inputting = theme.getSafeIcon();
        confirmed = theme.getDangerIcon();
        wrong = theme.getLockIcon();
        onDigitsChanged();
    }

    public void clear() {
        normal = null;
        inputting = null;
        confirmed = null;
        wrong = null;
        super.clear();
    }

    @Override
    protected void onDigitsChanged() {
        Drawable background;
        if (state == STATE_WRONG) {
            background = wrong;
        } else if (state == STATE_SUCCESS) {
            background = confirmed;
        } else {
            background = digits.length() > 0 ? inputting : normal;
        }
        setBackgroundDrawable(background);
        super.onDigitsChanged();
    }
}
