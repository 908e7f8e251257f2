package com.selrotor.booster;

/**
 * '卡片' 内容生产商, 可注册多个工厂来为绿页提供 '卡片'
 */
public class DonePagePlacement {
    /**
     * volatile together with the double check makes a second thread see a fully built instance.
     */
    private static volatile DonePagePlacement instance;

    public static DonePagePlacement getInstance() {
        if (instance == null) {
            synchronized (DonePagePlacement.class) {
                if (instance == null) {
                    instance = new DonePagePlacement();
                }
            }
        }

        return instance;
    }

    /**
     * The names passed here set up the registry. factories.get() picks which registered factory is
     * used.
     */
    private ProviderRegistry<DonePageContentFactory> factories = new ProviderRegistry<>(new String[]{
            "Application", "ContentRecommendRule", "PlacementsA", "DonePage", "Priority"
    });

    private DonePagePlacement() {
    }

    public void addContent(DonePageContentFactory factory) {
        factories.register(factory);
    }

    /**
     * Returns null when no factory is available. Callers must check for null before calling show.
     */
    public DonePageContent getValidContent() {
        Logger3.logDebug("RR_PLACEMENT", "DonePagePlacement createValidContent()");
        DonePageContentFactory factory = factories.get();
        if (factory == null) {
            Logger3.logDebug("RR_PLACEMENT", "DonePagePlacement createValidContent() The factory is null, Return!");
            return null;
        }

        Logger3.logDebug("RR_PLACEMENT", "DonePagePlacement createValidContent() moduleName = " + factory.getLabel());
        return factory.createContent();
    }
}
