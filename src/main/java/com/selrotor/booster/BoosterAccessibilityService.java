package com.selrotor.booster;

import android.accessibilityservice.AccessibilityService;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * The app's accessibility service, which the user switches on in the system settings. It does
 * nothing by itself: it hands its connection, its events and its loss to AccessibilityServiceClient,
 * whose listeners (cache cleaning, app lock, web protection, recent apps) act on them. What it
 * receives is set in res/xml/accessibility_service_config.xml.
 */
public class BoosterAccessibilityService extends AccessibilityService {

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        AccessibilityServiceClient.getInstance().onServiceConnected();
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityServiceClient.getInstance().onAccessibilityEvent(event);
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The system unbinds when the user switches the service off.
        AccessibilityServiceClient.getInstance().onServiceDisconnected();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        AccessibilityServiceClient.getInstance().onServiceDisconnected();
        super.onDestroy();
    }
}
