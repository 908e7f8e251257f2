package com.selrotor.booster;

/**
 * Logs AnswersEvents as analytics events. The instance handed to the crash handler config becomes
 * the shared one when that config is installed.
 */
public class AnswersClient {
    private static volatile AnswersClient instance;

    public static AnswersClient getInstance() {
        AnswersClient client = instance;
        if (client == null) {
            synchronized (AnswersClient.class) {
                if (instance == null) {
                    instance = new AnswersClient();
                }
                client = instance;
            }
        }
        return client;
    }

    static void install(AnswersClient client) {
        instance = client;
    }

    public void logEvent(AnswersEvent event) {
        EventTracker.logEvent(event.getName(), event.getAttributes());
    }
}
