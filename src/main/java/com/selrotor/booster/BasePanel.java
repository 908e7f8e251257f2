package com.selrotor.booster;

import android.content.Context;

/**
 * A panel hosted by the Context it is created with; it remembers whether it is active.
 */
public class BasePanel {
    private final Context host;
    private boolean active;

    public BasePanel(Context context, PanelConfig config, PanelListener listener) {
        host = context;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public Context getHost() {
        return host;
    }
}
