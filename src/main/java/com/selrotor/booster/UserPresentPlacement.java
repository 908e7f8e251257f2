package com.selrotor.booster;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bridazo.test.module.userpresent.IUserPresentDynamicContent;

/**
 * Reminders shown when the user unlocks the device (work process). A one-off reminder a feature
 * queued comes first; otherwise the registered contents are tried in priority order and the first
 * valid one shows. At most one reminder shows per unlock, and none within the reminders' common
 * interval after the last one (ExternalControlUtils). After this placement's turn the delayed
 * placement gets its own.
 */
public class UserPresentPlacement {
    private static final String[] PRIORITY = {"Application", "ContentRecommendRule", "PlacementsA", "UserPresent", "Priority"};

    private final ContentQueue<Object> contents = new ContentQueue<>(PRIORITY);

    private static class Holder {
        private static final UserPresentPlacement INSTANCE = new UserPresentPlacement();
    }

    public static UserPresentPlacement getInstance() {
        return Holder.INSTANCE;
    }

    private UserPresentPlacement() {
        AppContext2.getContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onUserPresent();
            }
        }, new IntentFilter(Intent.ACTION_USER_PRESENT));
    }

    /**
     * Adds a reminder: a UserPresentPlacementContent or a ContentChecker. A content that is both
     * counts as the first.
     */
    public void addContent(Object content) {
        if (content instanceof UserPresentPlacementContent) {
            contents.add(((UserPresentPlacementContent) content).getContentKey(), content);
        } else if (content instanceof ContentChecker) {
            contents.add(((ContentChecker) content).getContentKey(), content);
        } else {
            Logger3.log("RR_PLACEMENT", "UserPresentPlacement cannot show " + content.getClass().getName());
        }
    }

    void onUserPresent() {
        IUserPresentDynamicContent dynamic = UserPresentProvider.takeDynamicContent();
        if (dynamic != null) {
            Logger3.log("RR_PLACEMENT", "UserPresentPlacement shows queued " + dynamic.getName());
            dynamic.show();
            return;
        }
        if (!isIntervalPassed()) {
            Logger3.log("RR_PLACEMENT", "UserPresentPlacement: a reminder showed too recently");
            return;
        }
        contents.showFirstValid(new ContentQueue.Checker<Object>() {
            @Override
            public void check(Object content, final ContentQueue.Result result) {
                if (content instanceof UserPresentPlacementContent) {
                    ((UserPresentPlacementContent) content).checkValidity(new UserPresentPlacementContent.ValidityCallback() {
                        @Override
                        public void onResult(boolean isValid) {
                            result.onResult(isValid);
                        }
                    });
                } else {
                    ((ContentChecker) content).checkValidity(new ContentChecker.CheckCallback() {
                        @Override
                        public void onResult(boolean isValid) {
                            result.onResult(isValid);
                        }
                    });
                }
            }

            @Override
            public void show(Object content) {
                if (content instanceof UserPresentPlacementContent) {
                    ((UserPresentPlacementContent) content).actForUserPresent();
                } else {
                    ((ContentChecker) content).actForUserPresent();
                }
            }

            @Override
            public String keyOf(Object content) {
                return content instanceof UserPresentPlacementContent
                        ? ((UserPresentPlacementContent) content).getContentKey()
                        : ((ContentChecker) content).getContentKey();
            }
        }, new ContentQueue.Result() {
            @Override
            public void onResult(boolean shown) {
                if (!shown) {
                    DelayedPlacementManager.getInstance().onUserPresent();
                }
            }
        });
    }

    /** The reminders' common gap: none shows within an hour of the last one of any kind. */
    static boolean isIntervalPassed() {
        return System.currentTimeMillis() - ExternalControlUtils.getAnyoneLastSendTime() >= ExternalControlUtils.getAnyoneIntervalMillis();
    }
}
