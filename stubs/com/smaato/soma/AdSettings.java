// Stand-in for the Smaato SDK's AdSettings: the publisher and ad space a request is for.
package com.smaato.soma;

/**
 * Publisher id and ad space id of an ad view's requests.
 */
public class AdSettings {
    private long publisherId;
    private long adspaceId;

    public void setPublisherId(long publisherId) {
        this.publisherId = publisherId;
    }

    public void setAdspaceId(long adspaceId) {
        this.adspaceId = adspaceId;
    }
}
