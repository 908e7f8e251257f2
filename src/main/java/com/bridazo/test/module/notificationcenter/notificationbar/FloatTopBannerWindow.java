/*
 * Shows a banner in a system overlay window at the top of the screen. show checks the overlay
 * permission and stores the mode. It loads a count text and up to six app icons on a pool thread
 * and posts them back through handler, then adds the view to the WindowManager with a slide-in.
 * hideRunnable, posted 3000 ms later, slides the content up and then calls dismiss to remove the
 * window. windowState records whether the view is added, so a repeated show only restarts the
 * timer. A touch hides the banner, and a tap also opens HomeActivity with an extra chosen by
 * privateMode.
 */
package com.bridazo.test.module.notificationcenter.notificationbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TypefaceSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.selrotor.booster.R;
import com.selrotor.booster.ThreadPoolManager;
import com.selrotor.booster.HomeActivity;
import com.selrotor.booster.NotificationUtils;
import com.selrotor.booster.JunkDataRepository;
import com.selrotor.booster.NotificationInfo;
import com.selrotor.booster.ResourceUtils;
import com.selrotor.booster.AppContextHolder;

import java.util.ArrayList;
import java.util.List;

public class FloatTopBannerWindow extends FrameLayout {
  /**
   * Only windowState is compared against these; INIT means the view is not currently added to the
   * WindowManager.
   */
  private static final int WINDOW_STATE_INIT = 1;
  private static final int WINDOW_STATE_SHOW = 0;

  private int windowState = WINDOW_STATE_INIT;
  /**
   * Set by show and read later by the pool-thread loader, its posted UI update and the touch
   * handler.
   */
  private boolean privateMode;
  /**
   * Shared across every slide-out animator, set by onAnimationCancel so a cancelled slide-out does
   * not dismiss the window.
   */
  private boolean animationCancelled;

  private WindowManager windowManager;
  private WindowManager.LayoutParams windowParams;
  private View contentView;

  private ImageView iconView;
  private TextView titleView;
  /**
   * Six slots; distinct packages beyond the sixth get no icon.
   */
  private ImageView[] appIconViews = new ImageView[6];
  private ObjectAnimator slideAnimator;
  /**
   * Bound to the looper of the constructing thread; loader results and hide scheduling run there,
   * so views are only touched correctly if the banner is built on the main thread.
   */
  private Handler handler = new Handler();

  public FloatTopBannerWindow(Context context) {
    super(context);
    initWindow(context);
  }

  public FloatTopBannerWindow(Context context, AttributeSet attrs) {
    super(context, attrs);
    initWindow(context);
  }

  public FloatTopBannerWindow(
      Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initWindow(context);
  }

  private void initWindow(Context context) {
    windowManager =
        (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

    windowParams = new WindowManager.LayoutParams();

    windowParams.format = PixelFormat.RGBA_8888;
    windowParams.flags |= WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;
    windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    // Screen width minus 16 dp, which with CENTER_HORIZONTAL leaves 8 dp on each side.
    windowParams.width = ResourceUtils.getScreenWidth() - ResourceUtils.dpToPx(16);

    // Replaces the RGBA_8888 format set above.
    windowParams.format = PixelFormat.TRANSPARENT;
    windowParams.type = ResourceUtils.selectForApi26(WindowManager.LayoutParams.TYPE_SYSTEM_ERROR);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      windowParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    }
    windowParams.flags |= WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    // Keys and focus stay with whatever is underneath, while touches inside the banner still reach
    // the touch listener.
    windowParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
    windowParams.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
    windowParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;

    contentView = LayoutInflater.from(context)
        .inflate(R.layout.te, null);
    // Swiping up hides the banner; a tap hides it and opens the notification center.
    contentView.setOnTouchListener(new OnTouchListener() {
      private float downY;

      @Override
      public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            break;
          case MotionEvent.ACTION_UP:
            // Positive when the finger moved up; e.g. a 200 px tall banner needs a 60 px upward
            // swipe to count as a swipe instead of a tap.
            float deltaY = downY - event.getY();
            if (deltaY >= contentView.getHeight() * 0.3f) {
              // Both branches drop the pending timed hide and stop any running slide-out before
              // posting a fresh hide, so only one slide-out runs.
              handler.removeCallbacks(hideRunnable);
              if (null != slideAnimator && slideAnimator.isRunning()) {
                slideAnimator.cancel();
              }
              handler.post(hideRunnable);
            } else {
              handler.removeCallbacks(hideRunnable);
              if (null != slideAnimator && slideAnimator.isRunning()) {
                slideAnimator.cancel();
              }
              handler.post(hideRunnable);

              Intent intent =
                  new Intent(AppContextHolder.getContext(), HomeActivity.class);
              if (!privateMode) {
                intent.putExtra(
                    "EXTRA_KEY_FUNCTION_NAME_JUMP_TO",
                    "EXTRA_VALUE_NOTIFICATION_CENTER_JUNK_NOTIFICATION");
              } else {
                intent.putExtra(
                    "EXTRA_KEY_FUNCTION_NAME_JUMP_TO",
                    "EXTRA_VALUE_NOTIFICATION_CENTER_PRIVATE_MESSAGE");
              }
              intent.putExtra("EXTRA_ORIGIN_NAME", "NotificationCenterToggle");
              intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
              AppContextHolder.getContext().startActivity(intent);
            }
            break;
        }
        // Returning true for ACTION_DOWN is what makes this listener receive the later ACTION_UP;
        // ACTION_MOVE is consumed without action.
        return true;
      }
    });

    iconView = contentView.findViewById(R.id.aht);
    titleView = contentView.findViewById(R.id.ahq);
    appIconViews[0] = contentView.findViewById(R.id.ata);
    appIconViews[1] = contentView.findViewById(R.id.atb);
    appIconViews[2] = contentView.findViewById(R.id.atc);
    appIconViews[3] = contentView.findViewById(R.id.atd);
    appIconViews[4] = contentView.findViewById(R.id.ate);
    appIconViews[5] = contentView.findViewById(R.id.atf);

    try {
      addView(contentView);
    } catch (SecurityException se) {
      // Can not show top banner.
      se.printStackTrace();
    }
  }

  private Runnable hideRunnable = new Runnable() {

    @Override
    public void run() {
      // A new animator on each run, moving the content from 0 to minus a dimension resource, i.e.
      // upward out of view.
      slideAnimator = ObjectAnimator.ofFloat(contentView,
          "translationY", 0, -getResources().getDimensionPixelSize(R.dimen.ts));
      slideAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          // Android's cancel calls onAnimationCancel before onAnimationEnd, so this flag keeps a
          // cancelled slide-out from dismissing.
          if (!animationCancelled) {
            // Hidden immediately; displayWindow restores alpha to 1 on the next show.
            contentView.setAlpha(0f);
            // Defers the window removal until after this animator callback returns.
            contentView.post(new Runnable() {
              @Override
              public void run() {
                dismiss();
              }
            });
          }
        }

        @Override
        public void onAnimationCancel(Animator animation) {
          animationCancelled = true;
        }
      });
      slideAnimator.setDuration(375);
      slideAnimator.start();

      // Cleared after start so a flag left by an earlier cancelled animator does not block this
      // one from dismissing.
      animationCancelled = false;
    }
  };

  private void loadNotificationData() {
    ThreadPoolManager.getInstance().getExecutor().execute(new Runnable() {
      @Override
      public void run() {
        List<NotificationInfo> infos;
        int count;
        String content;
        if (privateMode) {
          infos = JunkDataRepository.getPrivateMessages();
          count = infos.size();
          content = AppContextHolder
              .getContext().getResources().getQuantityString(R.plurals.z, count, count);
        } else {
          infos = JunkDataRepository.getJunkNotifications(false);
          count = infos.size();
          content = AppContextHolder
              .getContext().getResources().getQuantityString(R.plurals.t, count, count);
        }
        // Highlights the first place the count's digits appear, e.g. count 5 in a text starting "5
        // " spans characters 0 to 1; if absent (-1) the text stays plain.
        int highlightStart = content.indexOf(String.valueOf(count));
        final SpannableString spannableString = new SpannableString(content);
        if (highlightStart >= 0) {
          spannableString.setSpan(
              new TypefaceSpan("sans-serif"), highlightStart,
              highlightStart + String.valueOf(count).length(),
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
          spannableString.setSpan(
              new ForegroundColorSpan(Color.parseColor("#F44336")),
              highlightStart, highlightStart + String.valueOf(count).length(),
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        final List<NotificationInfo> finalInfos = infos;
        // Repository reads and formatting happen on the pool thread; every view change is posted
        // back through handler.
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (privateMode) {
              iconView.setImageDrawable(VectorDrawableCompat.create(
                  getResources(),
                  R.drawable.m8, null));
              int padding = ResourceUtils.dpToPx(4);
              iconView.setPadding(padding, padding, padding, padding);
            } else {
              iconView.setImageDrawable(VectorDrawableCompat.create(
                  getResources(),
                  R.drawable.lj, null));
              iconView.setPadding(0, 0, 0, 0);
            }
            titleView.setText(spannableString);
            // Keeps each tag once in first-seen order, e.g. tags a,b,a,c give a,b,c, so three
            // icons show and three are hidden.
            List<String> packageNames = new ArrayList<String>();
            for (NotificationInfo info : finalInfos) {
              if (!packageNames.contains(info.tag)) {
                packageNames.add(info.tag);
              }
            }
            for (int i = 0; i < 6; i++) {
              if (i < packageNames.size()) {
                appIconViews[i].setVisibility(VISIBLE);
                appIconViews[i].setImageDrawable(NotificationUtils.getAppIcon(packageNames.get(i)));
              } else {
                appIconViews[i].setVisibility(GONE);
              }
            }
          }
        });
      }
    });
  }

  /**
   * On API 23 and up without overlay permission nothing changes, including privateMode.
   */
  public void show(boolean mode) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && !Settings.canDrawOverlays(getContext())) {
      return;
    }

    privateMode = mode;
    // Loading is asynchronous and the window appears at once, so the previous texts and icons show
    // until the posted update runs.
    loadNotificationData();
    displayWindow();
  }

  private void displayWindow() {
    // Already showing: stop the pending hide and any slide-out, snap the content back to 0 and
    // restart the 3000 ms timer.
    if (windowState == WINDOW_STATE_SHOW) {
      handler.removeCallbacks(hideRunnable);
      if (null != slideAnimator && slideAnimator.isRunning()) {
        slideAnimator.cancel();
      }
      contentView.setTranslationY(0);
      handler.postDelayed(hideRunnable, 3000);
    } else {
      contentView.setAlpha(1f);
      // The slide-in starts before addView; if addView throws, the state stays INIT and the later
      // hide's dismiss does nothing.
      ObjectAnimator animator = ObjectAnimator.ofFloat(contentView,
          "translationY", -getResources().getDimensionPixelSize(R.dimen.ts), 0);
      animator.setDuration(375);
      animator.start();
      try {
        windowManager.addView(this, windowParams);
        windowState = WINDOW_STATE_SHOW;
      } catch (SecurityException se) {
        // Can not show top banner.
        se.printStackTrace();
      }

      handler.postDelayed(hideRunnable, 3000);
    }
  }

  public void dismiss() {
    // The state is reset before removeView, so a removal that throws still leaves the banner
    // marked as not shown.
    if (windowState != WINDOW_STATE_INIT) {
      try {
        windowState = WINDOW_STATE_INIT;
        windowManager.removeView(this);
      } catch (SecurityException se) {
        se.printStackTrace();
      }
    }
  }
}
