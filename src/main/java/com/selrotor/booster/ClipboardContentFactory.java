package com.selrotor.booster;

/**
 * The clipboard manager's recommendation content: offered when config enables it and there is a
 * clip on the clipboard for the user to review.
 */
public class ClipboardContentFactory implements ContentCreator, ContentRule {

    @Override
    public String getLabel() {
        return "Clipboard";
    }

    @Override
    public boolean isAvailable() {
        return RemoteConfig.getBoolean(false, "Application", "ContentRecommendRule", "Content", "Clipboard", "Enable")
                && !ClipboardHelper.isClipboardEmpty();
    }
}
