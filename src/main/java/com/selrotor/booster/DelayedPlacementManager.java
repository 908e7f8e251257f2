package com.selrotor.booster;

import android.os.Handler;
import android.os.Looper;

/**
 * Reminders shown a while after the user unlocks the device, when the unlock's own reminders had
 * nothing to show (work process). The delay is the remote "DelaySeconds" (30 s by default); the
 * turn is dropped if the user has left the device meanwhile. The contents are
 * UserPresentDelayedContent, ContentPresenter and UserPresentPlacementContent ones (an unlock
 * reminder may also take the delayed turn), tried in priority order; at most one shows,
 * and none within the reminders' common interval after the last one.
 */
public class DelayedPlacementManager {
    private static final String[] PRIORITY = {"Application", "ContentRecommendRule", "PlacementsA", "UserPresentDelayed", "Priority"};

    private final ContentQueue<Object> contents = new ContentQueue<>(PRIORITY);
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            showValidContent();
        }
    };

    private static class Holder {
        private static final DelayedPlacementManager INSTANCE = new DelayedPlacementManager();
    }

    public static DelayedPlacementManager getInstance() {
        return Holder.INSTANCE;
    }

    /** Adds a reminder: a UserPresentDelayedContent, a ContentPresenter or an unlock reminder. */
    public void addContent(Object content) {
        if (content instanceof UserPresentDelayedContent || content instanceof ContentPresenter
                || content instanceof UserPresentPlacementContent) {
            contents.add(keyOf(content), content);
        } else {
            Logger3.log("RR_PLACEMENT", "DelayedPlacementManager cannot show " + content.getClass().getName());
        }
    }

    /** The user unlocked and no immediate reminder showed: this placement's turn comes later. */
    void onUserPresent() {
        handler.removeCallbacks(turn);
        long delay = RemoteConfig.getInt(30, "Application", "ContentRecommendRule", "PlacementsA", "UserPresentDelayed", "DelaySeconds") * 1000L;
        handler.postDelayed(turn, delay);
    }

    private void showValidContent() {
        if (!UserPresentProvider.isUserPresented() || !UserPresentPlacement.isIntervalPassed()) {
            return;
        }
        contents.showFirstValid(new ContentQueue.Checker<Object>() {
            @Override
            public void check(Object content, final ContentQueue.Result result) {
                if (content instanceof UserPresentDelayedContent) {
                    ((UserPresentDelayedContent) content).checkValidity(new UserPresentDelayedContent.DelayedValidityCallback() {
                        @Override
                        public void onResult(boolean isValid) {
                            result.onResult(isValid);
                        }
                    });
                } else if (content instanceof ContentPresenter) {
                    ((ContentPresenter) content).checkValidity(new ContentPresenter.PresenterCallback() {
                        @Override
                        public void onResult(boolean isValid) {
                            result.onResult(isValid);
                        }
                    });
                } else {
                    ((UserPresentPlacementContent) content).checkValidity(new UserPresentPlacementContent.ValidityCallback() {
                        @Override
                        public void onResult(boolean isValid) {
                            result.onResult(isValid);
                        }
                    });
                }
            }

            @Override
            public void show(Object content) {
                if (content instanceof UserPresentDelayedContent) {
                    ((UserPresentDelayedContent) content).onUserPresent();
                } else if (content instanceof ContentPresenter) {
                    ((ContentPresenter) content).onUserPresent();
                } else {
                    ((UserPresentPlacementContent) content).actForUserPresent();
                }
            }

            @Override
            public String keyOf(Object content) {
                return DelayedPlacementManager.keyOf(content);
            }
        }, null);
    }

    private static String keyOf(Object content) {
        if (content instanceof UserPresentDelayedContent) {
            return ((UserPresentDelayedContent) content).getContentKey();
        }
        if (content instanceof ContentPresenter) {
            return ((ContentPresenter) content).getContentKey();
        }
        return ((UserPresentPlacementContent) content).getContentKey();
    }
}
