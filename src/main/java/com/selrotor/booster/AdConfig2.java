package com.selrotor.booster;

/**
 * The ad request settings ConfigParser reads: endpoint, request filter, cache period, banner
 * auto-refresh, sync SDK and when the config expires. Periods stay as the config's text.
 */
public class AdConfig2 {
    private String endpoint;
    private boolean filterEnabled;
    private int filterTryMaxRequests;
    private String filterPausePeriod;
    private String cachePeriod;
    private boolean bannerAutorefresh;
    private String bannerAutorefreshPeriod;
    private boolean syncSdkEnabled;
    private String syncSdkIntegrationId;
    private String configExpires;

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    /** Throws NumberFormatException for text that is not a whole number, null included. */
    public void setFilterTryMaxRequests(String filterTryMaxRequests) {
        this.filterTryMaxRequests = Integer.parseInt(filterTryMaxRequests);
    }

    public void setFilterPausePeriod(String filterPausePeriod) {
        this.filterPausePeriod = filterPausePeriod;
    }

    public void setCachePeriod(String cachePeriod) {
        this.cachePeriod = cachePeriod;
    }

    public void setBannerAutorefresh(boolean bannerAutorefresh) {
        this.bannerAutorefresh = bannerAutorefresh;
    }

    public void setBannerAutorefreshPeriod(String bannerAutorefreshPeriod) {
        this.bannerAutorefreshPeriod = bannerAutorefreshPeriod;
    }

    public void setSyncSdkEnabled(boolean syncSdkEnabled) {
        this.syncSdkEnabled = syncSdkEnabled;
    }

    public void setSyncSdkIntegrationId(String syncSdkIntegrationId) {
        this.syncSdkIntegrationId = syncSdkIntegrationId;
    }

    public void setConfigExpires(String configExpires) {
        this.configExpires = configExpires;
    }
}
