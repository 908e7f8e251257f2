package com.selrotor.booster;

/**
 * Defers to SafeBoxController, but only while a home app is in front.
 */
public class SafeBoxUserPresentHandler implements ContentChecker {

    @Override
    public void onUserPresent2() {
        Logger3.log("SafeBoxUserPresentExternalContent", "actForPresent");
        SafeBoxController.getInstance().onUserPresent();
    }

    @Override
    public void checkValidity(CheckCallback callback) {
        String homePackageName = TopAppMonitor.getInstance().getTopAppPackage();
        // Away from the launcher it answers false without consulting the controller.
        if (!PackageUtils.isHomeApp(homePackageName)) {
            Logger3.log("SafeBoxUserPresentExternalContent", "no at launcher");
            callback.onResult(false);
        } else {
            callback.onResult(SafeBoxController.getInstance().isValid());
        }
    }

    @Override
    public String getContentKey() {
        return "SafeBox";
    }
}
