package com.selrotor.booster;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The install attribution (media source, campaign, agency) saved as JSON in the "publish_data"
 * preferences under "data", in the attribution SDK's field names (af_status, media_source,
 * campaign, ...). Null while no attribution has been saved.
 */
public class PublishDataProvider {

    public static PublishData getPublishData(Context context) {
        String json = context.getSharedPreferences("publish_data", Context.MODE_PRIVATE).getString("data", null);
        if (json == null) {
            return null;
        }
        try {
            return new PublishData(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    /** One saved attribution. */
    public static class PublishData {
        public enum OrganicType { ORGANIC, NON_ORGANIC, UNKNOWN }

        private final JSONObject json;

        PublishData(JSONObject json) {
            this.json = json;
        }

        public OrganicType getOrganicType() {
            String status = json.optString("af_status");
            if ("Organic".equalsIgnoreCase(status)) {
                return OrganicType.ORGANIC;
            }
            return "Non-organic".equalsIgnoreCase(status) ? OrganicType.NON_ORGANIC : OrganicType.UNKNOWN;
        }

        public String getMediaSource() {
            return json.optString("media_source");
        }

        public String getCampaignId() {
            return json.optString("campaign_id");
        }

        public String getCampaign() {
            return json.optString("campaign");
        }

        public String getAgency() {
            return json.optString("agency");
        }

        public JSONObject getExtraJson() {
            return json.optJSONObject("extra");
        }

        @Override
        public String toString() {
            return json.toString();
        }
    }
}
