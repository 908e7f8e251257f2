package com.selrotor.booster;

/**
 * Popups the work process may lay over the screen, tried in priority order when a popup turn
 * comes; the first valid one shows.
 */
public class PopupContentRegistry {
    private static final String[] PRIORITY = {"Application", "ContentRecommendRule", "PlacementsA", "Popup", "Priority"};
    private static final PopupContentRegistry INSTANCE = new PopupContentRegistry();

    private final ContentQueue<ContentPresenter> contents = new ContentQueue<>(PRIORITY);

    public static PopupContentRegistry getInstance() {
        return INSTANCE;
    }

    public void addContent(ContentPresenter content) {
        contents.add(content.getContentKey(), content);
    }

    public void showContent() {
        contents.showFirstValid(new ContentQueue.Checker<ContentPresenter>() {
            @Override
            public void check(ContentPresenter content, final ContentQueue.Result result) {
                content.checkValidity(new ContentPresenter.PresenterCallback() {
                    @Override
                    public void onResult(boolean isValid) {
                        result.onResult(isValid);
                    }
                });
            }

            @Override
            public void show(ContentPresenter content) {
                content.onUserPresent();
            }

            @Override
            public String keyOf(ContentPresenter content) {
                return content.getContentKey();
            }
        }, null);
    }
}
