/*
 * Immutable bundle of the Application and ResponseBridge handed to AutopilotManager at
 * initialization, built through the nested Builder, which takes both in its constructor.
 */
package com.selrotor.booster;

import android.app.Application;

import java.util.Collections;
import java.util.List;

public final class AdInitConfig {

    private final ResponseBridge config;

    private final Application application;

    private final List<String> extras;

    /**
     * Stores the list as given, without copying it.
     */
    private AdInitConfig(Application application, ResponseBridge config, List<String> superList) {
        this.application = application;
        this.config = config;
        this.extras = superList;
    }

    public ResponseBridge getConfig() {
        return config;
    }

    public Application getApplication() {
        return application;
    }

    public List<String> getExtras() {
        // Never returns null: a null extras list, which is what Builder passes, reads as an empty
        // immutable list.
        return (extras != null) ? extras : Collections.emptyList();
    }

    public static final class Builder {
        private Application application;

        private ResponseBridge config;

        private List<String> extras;

        public Builder(Application application, ResponseBridge config) {
            this.application = application;
            this.config = config;
        }

        public AdInitConfig build() {
            return new AdInitConfig(application, config, extras);
        }
    }
}
