/*
 * Presents the App Lock recommendation as a security issue card and, when its requirement is
 * checked, as a blocking dialog of recommended apps. fillCard binds the card's text and click
 * handlers: tapping the card or its action button opens App Lock and sets the shared dismissed
 * flag, and the close button opens a confirmation that can record the issue as never shown again.
 * checkRequirement reads dismissed: once it is set it answers at once, otherwise it shows the
 * dialog, whose OK button reports back through the callback.
 */
package com.selrotor.booster;

import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class AppLockRecommendCard implements SecurityIssueItem {
    /**
     * Set when the user opens App Lock from the card or the dialog; once true, checkRequirement
     * reports true without showing the dialog again. Nothing in this class resets it.
     */
    private boolean dismissed;

    @Override
    public RecyclerView.ViewHolder createViewHolder(BoosterBaseActivity activity) {
        return createHolder(activity);
    }

    public RecommendCardViewHolder createHolder(BoosterBaseActivity activity) {
        return new RecommendCardViewHolder(LayoutInflater.from(activity).inflate(getLayoutId(), null));
    }

    @Override
    public void bindViewHolder(BoosterBaseActivity activity, RecyclerView.ViewHolder holder, int position, Listener listener) {
        if (holder instanceof RecommendCardViewHolder) {
            fillCard(activity, (RecommendCardViewHolder)holder, listener);
        }
    }

    @Override
    public int getCardType() {
        return 2;
    }

    @Override
    public int getLayoutId() {
        return R.layout.pw;
    }

    @Override
    public String getCardName() {
        return "AppLockerRecommend";
    }

    @Override
    public boolean isDismissed() {
        return dismissed;
    }

    @Override
    public boolean shouldShow(final BoosterBaseActivity activity) {
        return AdConfigFactory.isAppLockWorking();
    }

    @Override
    public void onShown(BoosterBaseActivity activity) {

    }

    @Override
    public void checkRequirement(final BoosterBaseActivity activity, final ResultCallback callback) {
        // With dismissed already true the callback fires at once with true; otherwise it fires
        // only when the dialog's OK button is pressed, and the dialog's other button marks the
        // card dismissed without calling back.
        if (dismissed) {
            callback.onResult(true);
        } else {
            showRecommendDialog(activity, new Runnable() {
                @Override
                public void run() {
                    callback.onResult(true);
                }
            });
        }
    }

    @Override
    public void onRelease() {

    }

    private void fillCard(final BoosterBaseActivity activity, final RecommendCardViewHolder holder, final Listener listener) {
        int count = AdConfigFactory.getRecommendLockCount();
        // start is where %d sits in the unformatted template, and end adds the count's digit
        // count. For a template "Protect %d apps" and a count of 12, start is 8 and end is 10,
        // which covers "12" in the formatted text. This holds only if the template contains %d and
        // nothing before it changes length when formatted.
        int start = activity.getString(R.string.a_e).indexOf("%d");
        int end = start + String.valueOf(count).length();
        SpannableString text = new SpannableString(activity.getString(R.string.a_e, count));
        // Colour, size and bold all cover the same start..end range; SPAN_EXCLUSIVE_EXCLUSIVE
        // keeps them from spreading onto text inserted at either edge.
        text.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.oi)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        AbsoluteSizeSpan spFontSize = new AbsoluteSizeSpan(activity.getResources().getDimensionPixelSize(R.dimen.s7));
        text.setSpan(spFontSize, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        StyleSpan bold = new StyleSpan(Typeface.BOLD);
        text.setSpan(bold, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.iconView.setImageResource(R.drawable.a2r);
        holder.badgeView.setVisibility(View.VISIBLE);
        holder.titleView.setText(R.string.a7k);
        holder.detailView.setVisibility(View.GONE);
        holder.summaryView.setText(text);
        holder.actionView.setText(R.string.a_5);
        // One listener serves both the whole card and its action button, so either tap does the
        // same work.
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpen();
                }
                SecurityProvider.setAppLockAlreadyRecommend(activity, true);
                AdConfigFactory.openAppLock(activity);
                // Setting dismissed here makes a later checkRequirement report true without
                // showing the dialog.
                dismissed = true;
                EventLogger.logEvent("Security_PageIssuesDetail_DangerCards_Clicked", "Content", "App Locker Recommend");
            }
        };
        holder.itemView.setOnClickListener(onClickListener);
        holder.actionView.setOnClickListener(onClickListener);
        // Closing asks for confirmation first. The first runnable passed to show reports
        // onConfirm; the second reports onCancel and stores the same issue key that
        // AppLockIssue.hasIssue checks for the recommend card.
        holder.closeView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final RecommendConfirmDialog confirmDialog = new RecommendConfirmDialog(activity);
                confirmDialog.show(holder.closeView, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onCancel();
                        }
                        AdConfigFactory.setIssueNeverShow("SECURITY_ISSUE_TYPE_APP_LOCK_RECOMMEND");
                    }
                });
            }
        });
    }

    /**
     * Shows a dialog with up to twelve recommended app icons in two rows of six. It marks App Lock
     * as recommended before anything is shown, and it always returns true.
     */
    private boolean showRecommendDialog(final BoosterBaseActivity activity, final Runnable runnable) {
        SecurityProvider.setAppLockAlreadyRecommend(activity, true);
        final AlertDialog dialog = new AlertDialog.Builder(activity).create();

        // The content view is set after showDialogSafely, because an AlertDialog installs its own
        // layout when it is first shown and would replace a layout set earlier; the findViewById
        // calls below rely on this order.
        activity.showDialogSafely(dialog);
        dialog.setContentView(R.layout.q3);
        // Back presses and outside touches do not close the dialog; its two buttons dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        final LinearLayout firstRow = (LinearLayout)dialog.findViewById(R.id.af3);
        // Twelve fills both rows: indices 0 to 5 go to the first row and 6 to 11 to the second.
        final List<String> apps = getRecommendedApps(12);
        final int iconWidth = activity.getResources().getDimensionPixelSize(R.dimen.s4);
        final int iconHeight = activity.getResources().getDimensionPixelSize(R.dimen.s4);
        final int iconMargin = activity.getResources().getDimensionPixelSize(R.dimen.s6);
        if (apps.size() > 0) {
            firstRow.setVisibility(View.VISIBLE);
            // Icons are added only after layout, because the row's width is zero until then and
            // the fit check needs it. The listener removes itself on its first call so the icons
            // are added once; below API 16 only the older removeGlobalOnLayoutListener name
            // exists.
            firstRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < 16) {
                        firstRow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        firstRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    for (int i = 0; i < 6 && i < apps.size(); i++) {
                        // Icon i fits when i+1 icon widths plus i margins fit in the row, and the
                        // last icon's trailing margin is not counted. For a 300px row with 48px
                        // icons and 12px margins, i = 4 needs 288 and fits, and i = 5 needs 348
                        // and ends the loop, so five icons show.
                        if (iconWidth * (i + 1) + iconMargin * i > firstRow.getWidth()) {
                            break;
                        }

                        ImageView imageView = new ImageView(activity);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
                        params.setMargins(0, 0, iconMargin, 0);
                        imageView.setLayoutParams(params);
                        AppIconLoader.createRequest(activity)
                                .load(apps.get(i))
                                .dontAnimate()
                                .into(imageView);
                        firstRow.addView(imageView);
                    }
                }
            });
        } else {
            firstRow.setVisibility(View.GONE);
        }

        final LinearLayout secondRow = (LinearLayout)dialog.findViewById(R.id.af4);
        // The second row appears only when more than six apps were found; it repeats the first
        // row's logic, with i - 6 as the position within the row.
        if (apps.size() > 6) {
            secondRow.setVisibility(View.VISIBLE);
            secondRow.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (Build.VERSION.SDK_INT < 16) {
                        secondRow.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        secondRow.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }

                    for (int i = 6; i < 12 && i < apps.size(); i++) {
                        if (iconWidth * (i - 6 + 1) + iconMargin * (i - 6) > secondRow.getWidth()) {
                            break;
                        }

                        ImageView imageView = new ImageView(activity);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconWidth, iconHeight);
                        params.setMargins(0, 0, iconMargin, 0);
                        imageView.setLayoutParams(params);
                        AppIconLoader.createRequest(activity)
                                .load(apps.get(i))
                                .dontAnimate()
                                .into(imageView);
                        secondRow.addView(imageView);
                    }
                }
            });
            secondRow.setVisibility(View.VISIBLE);
        } else {
            secondRow.setVisibility(View.GONE);
        }


        View okButton = dialog.findViewById(R.id.b7m);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                runnable.run();
            }
        });

        View cancelButton = dialog.findViewById(R.id.b7n);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens App Lock and sets dismissed without running runnable.
                dialog.dismiss();
                AdConfigFactory.openAppLock(activity);
                dismissed = true;
                EventLogger.logEvent("Security_PageIssuesDetail_AlertAppLockRecommended_BtnOk_Clicked");
            }
        });

        EventLogger.logEvent("Security_PageIssuesDetail_AlertAppLockRecommended_Viewed");
        return true;
    }

    /**
     * Keeps packages in their given order, skipping any whose name from AppNameProvider is empty,
     * and stops once limit are kept; an empty source list gives an empty result.
     */
    private List<String> getRecommendedApps(final int limit) {
        List<String> apps = GoogleAccountHelper.getRecommendedPackages();
        List<String> recommendedApps = new ArrayList<>();
        if (apps.isEmpty()) {
            return recommendedApps;
        }

        for (String pkg: apps) {
            if (TextUtils.isEmpty(AppNameProvider.getInstance().getAppName(pkg))) {
                continue;
            }

            recommendedApps.add(pkg);
            if (recommendedApps.size() >= limit) {
                break;
            }
        }

        return recommendedApps;
    }
}
