/*
 * Maps each provider method string to the action object that answers it, filling ModuleRegistry's
 * table. The names must match exactly the strings that clients send. For example,
 * AutopilotTopicStore.getCheckable sends "CALL_GET_TOPIC_STATUS", which resolves here to
 * GetTopicStatusAction. A name not registered here makes ModuleRegistry.getModule return null, and
 * registering a name twice keeps only the later factory, because the table is a HashMap.
 */
package com.selrotor.booster;

class ModuleInitializer {
    /**
     * Runs from ModuleRegistry's static block, so every entry is in place before the first lookup.
     */
    final static void registerAll() {
        ModuleRegistry.register("CALL_REQUEST_REMOTE_CONFIG_FRAMEWORK", new RequestRemoteConfigAction());
        ModuleRegistry.register("CALL_AUDIENCE_INT_PROPERTY", new AudienceIntPropertyAction());
        ModuleRegistry.register("CALL_GET_TOPIC_STATUS", new GetTopicStatusAction());
        ModuleRegistry.register("CALL_SET_GDPR", new SetGdprAction());
        ModuleRegistry.register("CALL_GET_VARIATION_RESOURCE", new GetVariationResourceAction());
        ModuleRegistry.register("CALL_REQUEST_ACTIVE_FRAMEWORK", new RequestActiveFrameworkAction());
        ModuleRegistry.register("CALL_LOG_AD_SHOW", new LogAdShowAction());
        ModuleRegistry.register("CALL_GET_SESSION_END_DELAY", new GetSessionEndDelayAction());
        ModuleRegistry.register("CALL_GET_CURRENT_SESSION_ID", new GetCurrentSessionIdAction());
        ModuleRegistry.register("CALL_SET_RTOT_IS_AUTO_SHOW", new SetRtotAutoShowAction());
        ModuleRegistry.register("CALL_GET_VARIATION_TO_TEST_NOW", new GetVariationToTestNowAction());
        ModuleRegistry.register("CALL_GET_AUTOPILOT_SP_VALUE", new GetAutopilotSpValueAction());
        ModuleRegistry.register("CALL_LOG_OCCASION_ACTION_PERFORMED", new LogOccasionActionPerformedAction());
        ModuleRegistry.register("CALL_SESSION_ENTER_FOREGROUND", new SessionEnterForegroundAction());
        ModuleRegistry.register("CALL_LOG_EXTENDED_ACTIVE", new LogExtendedActiveAction());
        ModuleRegistry.register("CALL_AUDIENCE_BOOLEAN_PROPERTY", new AudienceBooleanPropertyAction());
        ModuleRegistry.register("CALL_HAS_GET_TOPIC_JSON", new HasGetTopicJsonAction());
        // Paired with CALL_ADD_AUTO_PRELOAD_TOPICS below; AutopilotTopicStore.setEnabled chooses
        // between the two by its boolean.
        ModuleRegistry.register("CALL_REMOVE_AUTO_PRELOAD_TOPICS", new RemoveAutoPreloadTopicsAction());
        ModuleRegistry.register("CALL_AUDIENCE_STRING_PROPERTY", new AudienceStringPropertyAction());
        ModuleRegistry.register("CALL_ACTION_SHOW_RTOT_ALTER", new ShowRtotAlterAction());
        ModuleRegistry.register("CALL_SESSION_ENTER_BACKGROUND", new SessionEnterBackgroundAction());
        // AutopilotTopicStore.clear sends this method, keyed by its topic id.
        ModuleRegistry.register("CALL_PRELOAD_RESOURCE", new PreloadResourceAction());
        ModuleRegistry.register("CALL_GET_VARIATION_MEMBERS", new GetVariationMembersAction());
        ModuleRegistry.register("CALL_LOG_AD_CLICK", new LogAdClickAction());
        ModuleRegistry.register("CALL_CLEAR_RESOURCE_CACHE", new ClearResourceCacheAction());
        ModuleRegistry.register("CALL_LOG_APP_EVENT", new LogAppEventAction());
        // Receives topic events from AutopilotTopicStore.putDouble and remove, with or without a
        // value.
        ModuleRegistry.register("CALL_LOG_TOPIC_EVENT", new LogTopicEventAction());
        ModuleRegistry.register("CALL_SESSION_END", new SessionEndAction());
        ModuleRegistry.register("CALL_SET_CUSTOMER_USERID", new SetCustomerUserIdAction());
        ModuleRegistry.register("CALL_SESSION_START", new SessionStartAction());
        ModuleRegistry.register("CALL_ADD_AUTO_PRELOAD_TOPICS", new TopicPreloadAction());
        ModuleRegistry.register("CALL_GET_ALL_TOPIC_JSON", new GetAllTopicJsonAction());
        ModuleRegistry.register("CALL_GET_OCCASION_ACTIONS_TEST_NOW", new GetOccasionActionsTestNowAction());
    }
}
