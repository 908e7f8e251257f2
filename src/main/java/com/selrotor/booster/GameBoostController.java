/*
 * Watches foreground-app changes and, for apps judged to be games, shows a hint toast under daily
 * limits. It also decides whether the next switch to a trigger package may show a shortcut
 * promotion window. Each change passes through an ignore-once check against lastPackageName, then
 * the promotion check, which reads floatingWindowShown as left by the previous change, then
 * judgeGame, whose callback sets floatingWindowShown for the next change. Game verdicts are cached
 * per package for the life of the instance, while counts and times live in inter-process
 * preferences. The single instance registers its listener when getInstance is first called.
 */
package com.selrotor.booster;

import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.bridazo.test.module.gameboost.GameBoostPopActivity;
import com.bridazo.test.module.gameboost.view.ShortcutPromoteFloatingWindow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GameBoostController {
    /**
     * Maps a package name to its game verdict; each entry is filled once by the background check
     * and is not cleared here.
     */
    private Map<String, Boolean> judgeCache = new ConcurrentHashMap<>();
    /**
     * A package to skip once, set through GameBoostProvider's ignore call.
     */
    private String lastPackageName;
    /**
     * Whether the last judged top app was a game that is still allowed to lead to a promotion
     * window; it is read on the following change.
     */
    private boolean floatingWindowShown;

    private GameBoostController() {
        TopAppMonitor.getInstance().addListener(new TopAppMonitor.AppChangeListener() {
            @Override
            public void onTopAppChanged(final String packageName) {
                Logger3.d("HSLog.GameBoostController",
                        "GameBoostController onChanged() packageName is " + packageName);

                if (TextUtils.isEmpty(packageName)) {
                    return;
                }
                // A match is skipped only once, because the field is cleared; the next change to
                // the same package is handled normally.
                if (TextUtils.equals(lastPackageName, packageName)) {
                    Logger3.d("HSLog.GameBoostController",
                            "judgeGame() Ignore this packageName. Return");
                    lastPackageName = "";
                    return;
                }

                // The flag still holds the previous change's verdict, so the promotion appears
                // when switching from an eligible game to a trigger package. It is not shown when
                // a shortcut to GameBoostPopActivity with that label already exists.
                if (floatingWindowShown && NetworkUtils.getTriggerPackages().contains(packageName)) {
                    Intent intent = new Intent();
                    intent.setClass(AppContext2.getContext(), GameBoostPopActivity.class);
                    boolean noUseStrategy =
                            ShortcutUtils.hasShortcut(AppContext2.getContext(),
                                    AppContext2.getContext().getString(R.string.rf), intent);
                    if (!noUseStrategy) {
                        ShortcutPromoteFloatingWindow promoteFloatingWindow =
                                (ShortcutPromoteFloatingWindow) LayoutInflater
                                        .from(AppContext2.getContext()).inflate(R.layout.i9, null);
                        promoteFloatingWindow.show();
                        recordFloatingWindowShown();
                    }
                }
                // Judging runs on every change that gets past the checks above, including one that
                // has just shown the promotion.
                judgeGame(packageName, new JudgeCallback() {
                    @Override
                    public void onResult(boolean isGame) {
                        if (isGame) {
                            // The hint is checked before the launch time is recorded, so the
                            // three-minute gap is measured from the previous game launch.
                            showHintIfDue();
                            recordGameLaunchTime();
                        }
                        updateFloatingWindowState(isGame);
                    }
                });
            }
        });
    }

    public static GameBoostController getInstance() {
        return Holder.INSTANCE;
    }

    public void setLastPackageName(String lastPackageName) {
        this.lastPackageName = lastPackageName;
    }

    private void judgeGame(
            final String packageName, final JudgeCallback callback) {
        // A cache hit calls back synchronously on the calling thread. A miss calls back from
        // onPostExecute on the main thread after the check runs on the shared executor.
        final Boolean result = judgeCache.get(packageName);
        if (result != null) {
            callback.onResult(result);
            return;
        }
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return checkGame(params);
            }

            @Override
            protected void onPostExecute(Boolean result) {
                cacheAndNotify(result);
            }

            protected Boolean checkGame(Void... params) {
                return GameBoostChecker.isGame(packageName);
            }

            protected void cacheAndNotify(Boolean result) {
                judgeCache.put(packageName, result);
                callback.onResult(result);
            }
        }.executeOnExecutor(ThreadPoolManager.getInstance().getExecutor());
    }

    private void showHintIfDue() {
        if (isHintDue()) {
            ToastUtils.showToast(AppContext2.getContext().getString(R.string.re));
            recordHintShown();
        }
    }

    /**
     * Example: with the counter at 1 and the window last shown yesterday, the flag becomes true;
     * with the counter at 2, or a show already today, it becomes false. A non-game always clears
     * it.
     */
    private void updateFloatingWindowState(boolean judgedAsGame) {
        if (judgedAsGame) {
            if (canShowFloatingWindow()) {
                floatingWindowShown = true;
            } else {
                floatingWindowShown = false;
            }
        } else {
            floatingWindowShown = false;
        }
    }

    private boolean isHintDue() {
        final InterProcessPreferences preferences =
                InterProcessPreferences.create(AppContext2.getContext(), "optimizer_game_boost_controller");
        long latestGameTime = preferences.getLong("PREF_KEY_GAME_LAST_TIME", 0);
        // Due when more than 180,000 ms (3 × 60 × 1000) have passed since the last game launch and
        // today's hint count is 2 or less.
        int todayCount = TimeUtils.isToday(
                preferences.getLong("PREF_KEY_FIRST_TOAST_TIME_IN_ONE_DAY", 0))
                ? preferences.getInt("PREF_KEY_TOAST_SHOW_COUNT", 0) : 0;
        // For example, with today's count at 2 and the last game launch 4 minutes ago, the hint is
        // due. Once it is shown the count becomes 3, and no more hints are due today.
        return (((System.currentTimeMillis() - latestGameTime) > 3 * 60 * 1000)
                && todayCount <= 2);
    }

    private void recordHintShown() {
        final InterProcessPreferences preferences =
                InterProcessPreferences.create(AppContext2.getContext(), "optimizer_game_boost_controller");
        // If the stored first-hint time is not today, a new day starts: that time is reset to now
        // and the count is set to 1.
        if (TimeUtils.isToday(
                preferences.getLong("PREF_KEY_FIRST_TOAST_TIME_IN_ONE_DAY", 0))) {
            preferences.putInt("PREF_KEY_TOAST_SHOW_COUNT",
                    preferences.getInt("PREF_KEY_TOAST_SHOW_COUNT", 0) + 1);
        } else {
            preferences.putLong("PREF_KEY_FIRST_TOAST_TIME_IN_ONE_DAY",
                    System.currentTimeMillis());
            preferences.putInt("PREF_KEY_TOAST_SHOW_COUNT", 1);
        }
    }

    private void recordGameLaunchTime() {
        final InterProcessPreferences preferences =
                InterProcessPreferences.create(AppContext2.getContext(), "optimizer_game_boost_controller");
        preferences.putLong("PREF_KEY_GAME_LAST_TIME", System.currentTimeMillis());
    }

    private boolean canShowFloatingWindow() {
        final InterProcessPreferences preferences =
                InterProcessPreferences.create(AppContext2.getContext(), "optimizer_game_boost_controller");
        // The check allows a window only while the stored counter is at most 1 and none was shown
        // today. Each show increments the counter, so after shows on two different days this
        // returns false.
        return (preferences.getInt("PREF_KEY_GAME_FLOATING_WINDOW_COUNT", 0) <= 1)
                && !TimeUtils.isToday(
                preferences.getLong("PREF_KEY_GAME_FLOATING_WINDOW_TIME", 0));
    }

    private void recordFloatingWindowShown() {
        final InterProcessPreferences preferences =
                InterProcessPreferences.create(AppContext2.getContext(), "optimizer_game_boost_controller");
        preferences.putInt("PREF_KEY_GAME_FLOATING_WINDOW_COUNT",
                preferences.getInt("PREF_KEY_GAME_FLOATING_WINDOW_COUNT", 0)
                        + 1);
        preferences.putLong("PREF_KEY_GAME_FLOATING_WINDOW_TIME",
                System.currentTimeMillis());
    }

    interface JudgeCallback {
        void onResult(boolean isGame);
    }

    /**
     * Initializing the holder class on first access gives lazy, thread-safe creation of the single
     * instance.
     */
    static class Holder {
        private static final GameBoostController INSTANCE = new GameBoostController();
    }
}
