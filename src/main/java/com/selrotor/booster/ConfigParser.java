/*
 * Turns JSON configuration text into a new AdConfig2 and stores it in the static config field. The
 * text is either an array of configuration objects or a single object. Both parsers collect the
 * same ten values into locals: endpoint, filter settings, cache period, banner refresh, sync
 * settings and expiry. They build the AdConfig2 only after all reading has succeeded. An absent
 * section leaves its values at null or false, and a JSONException is printed and leaves config as
 * it was.
 */
package com.selrotor.booster;

import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigParser {
    /**
     * Holds the most recent parsed configuration and stays null until a parse completes; each
     * successful parse replaces it with a fresh instance rather than updating the old one.
     */
    public static AdConfig2 config;

    /**
     * Reads a JSON array. With exactly two elements, element 0 is read and then element 1. With
     * any other length only element 0 is read, so a third or later element is never looked at.
     */
    public static void parseArrayConfig(String result){
        String endpoint = null;
        boolean enable = false;
        String filter_try_count = null;
        String filter_try_pause = null;
        String cache_period = null;
        boolean autorefresh = false;
        String autorefresh_period = null;
        boolean syncsdk_enable = false;
        String syncsdk_ID = null;
        String config_expires = null;
        try {
            // TextUtils.isEmpty is true for both null and "", so such input returns at once and
            // config is not touched.
            if(!TextUtils.isEmpty(result)) {
                JSONArray jsonArray = new JSONArray(result);
                if(Integer.valueOf(jsonArray.length()) == 2) { // two entries: values present in the second one override the first
                    JSONObject jb2 = jsonArray.getJSONObject(0);
                    if (jb2.has("request")) {
                        // org.json getString also returns the JSON text of a nested object, which
                        // is reparsed here, so each section may arrive as an object or as a string
                        // holding JSON; a value that is neither throws JSONException and abandons
                        // the whole parse.
                        JSONObject jb2_r = new JSONObject(jb2.getString("request"));
                        if (jb2_r != null && jb2_r.has("endpoint")) {
                            endpoint = jb2_r.getString("endpoint");
                        }
                    }
                    if (jb2.has("filter")) {
                        JSONObject jb2_f = new JSONObject(jb2.getString("filter"));
                        if (jb2_f != null) {
                            // org.json getBoolean also accepts the strings "true" and "false"; any
                            // other value throws JSONException, which abandons the parse.
                            if(jb2_f.has("enabled"))
                                enable = jb2_f.getBoolean("enabled");
                            if(jb2_f.has("try_max_requests")) {
                                // Kept as text whatever JSON type it had; getString turns a number
                                // such as 3 into "3".
                                filter_try_count = jb2_f.getString("try_max_requests");
                            }
                            if(jb2_f.has("unknown_pause_period")) {
                                filter_try_pause = jb2_f.getString("unknown_pause_period");
                            }
                        }
                    }
                    if (jb2.has("cache")) {
                        JSONObject jb2_c = new JSONObject(jb2.getString("cache"));
                        // getJSONObject throws when raw_creative_cache is absent or not an object,
                        // so a cache section without it abandons the parse and config stays
                        // unchanged.
                        JSONObject jb2_raw = jb2_c.getJSONObject("raw_creative_cache");
                        // optString yields an empty string rather than null when cache_period is
                        // missing, so any cache section that gets this far sets cache_period to a
                        // non-null value.
                        cache_period = jb2_raw.optString("cache_period");
                    }
                    if (jb2.has("banner")) {
                        JSONObject jb2_b = new JSONObject(jb2.getString("banner"));
                        if (jb2_b != null) {
                            if(jb2_b.has("autorefresh"))
                                autorefresh = jb2_b.getBoolean("autorefresh");
                            if (jb2_b.has("autorefresh_period"))
                                autorefresh_period = jb2_b.getString("autorefresh_period");
                        }
                    }
                    if (jb2.has("syncsdk")) {
                        JSONObject jb2_s = new JSONObject(jb2.getString("syncsdk"));
                        if (jb2_s != null) {
                            if(jb2_s.has("enabled"))
                                syncsdk_enable = jb2_s.getBoolean("enabled");
                            if (jb2_s.has("integrationid"))
                                syncsdk_ID = jb2_s.getString("integrationid");
                        }
                    }
                    // config_expires sits at the element's top level, not inside a section.
                    if (jb2.has("config_expires"))
                        config_expires = jb2.getString("config_expires");

                    // Element 1 is read second so its keys overwrite element 0's. For example,
                    // [{"request":{"endpoint":"a"},"banner":{"autorefresh":true}},{"request":{"endpoint":"b"}}]
                    // gives endpoint "b" and autorefresh true, because element 1 has no banner. A
                    // cache section in element 1 without cache_period resets cache_period to "".
                    JSONObject jb1 = jsonArray.getJSONObject(1);
                    if (jb1.has("request")) {
                        JSONObject jb1_r = new JSONObject(jb1.getString("request"));
                        if (jb1_r != null)
                            if(jb1_r.has("endpoint"))
                                endpoint = jb1_r.getString("endpoint");
                    }
                    if (jb1.has("filter")) {
                        JSONObject jb1_f = new JSONObject(jb1.getString("filter"));
                        if (jb1_f != null) {
                            if(jb1_f.has("enabled"))
                                enable = jb1_f.getBoolean("enabled");
                            if(jb1_f.has("try_max_requests")) {
                                filter_try_count = jb1_f.getString("try_max_requests");
                            }
                            if(jb1_f.has("unknown_pause_period")) {
                                filter_try_pause = jb1_f.getString("unknown_pause_period");
                            }
                        }
                    }
                    if (jb1.has("cache")) {
                        JSONObject jb1_c = new JSONObject(jb1.getString("cache"));
                        JSONObject jb1_raw = jb1_c.getJSONObject("raw_creative_cache");
                        cache_period = jb1_raw.optString("cache_period");
                    }
                    if (jb1.has("banner")) {
                        JSONObject jb1_b = new JSONObject(jb1.getString("banner"));
                        if (jb1_b != null) {
                            if(jb1_b.has("autorefresh"))
                                autorefresh = jb1_b.getBoolean("autorefresh");
                            if (jb1_b.has("autorefresh_period"))
                                autorefresh_period = jb1_b.getString("autorefresh_period");
                        }
                    }
                    if (jb1.has("syncsdk")) {
                        JSONObject jb1_s = new JSONObject(jb1.getString("syncsdk"));
                        if(jb1_s.has("enabled"))
                            syncsdk_enable = jb1_s.getBoolean("enabled");
                        if (jb1_s.has("integrationid"))
                            syncsdk_ID = jb1_s.getString("integrationid");
                    }
                    if (jb1.has("config_expires"))
                        config_expires = jb1.getString("config_expires");
                }
                else { // only the first entry is read
                    // A one-element array lands here. An empty array makes getJSONObject(0) throw
                    // JSONException, which is printed below and leaves config unchanged.
                    JSONObject jb2 = jsonArray.getJSONObject(0);
                    if (jb2.has("request")) {
                        JSONObject jb2_r = new JSONObject(jb2.getString("request"));
                        if (jb2_r != null && jb2_r.has("endpoint")) {
                            endpoint = jb2_r.getString("endpoint");
                        }
                    }
                    if (jb2.has("filter")) {
                        JSONObject jb2_f = new JSONObject(jb2.getString("filter"));
                        if (jb2_f != null) {
                            if(jb2_f.has("enabled"))
                                enable = jb2_f.getBoolean("enabled");
                            if(jb2_f.has("try_max_requests")) {
                                filter_try_count = jb2_f.getString("try_max_requests");
                            }
                            if(jb2_f.has("unknown_pause_period")) {
                                filter_try_pause = jb2_f.getString("unknown_pause_period");
                            }
                        }
                    }
                    if (jb2.has("cache")) {
                        JSONObject jb2_c = new JSONObject(jb2.getString("cache"));
                        JSONObject jb2_raw = jb2_c.getJSONObject("raw_creative_cache");
                        if (jb2_raw != null)
                            cache_period = jb2_raw.optString("cache_period");
                    }
                    if (jb2.has("banner")) {
                        JSONObject jb2_b = new JSONObject(jb2.getString("banner"));
                        if (jb2_b != null) {
                            if(jb2_b.has("autorefresh"))
                                autorefresh = jb2_b.getBoolean("autorefresh");
                            if (jb2_b.has("autorefresh_period"))
                                autorefresh_period = jb2_b.getString("autorefresh_period");
                        }
                    }
                    if (jb2.has("syncsdk")) {
                        JSONObject jb2_s = new JSONObject(jb2.getString("syncsdk"));
                        if (jb2_s != null) {
                            if(jb2_s.has("enabled"))
                                syncsdk_enable = jb2_s.getBoolean("enabled");
                            if (jb2_s.has("integrationid"))
                                syncsdk_ID = jb2_s.getString("integrationid");
                        }
                    }
                    if (jb2.has("config_expires"))
                        config_expires = jb2.getString("config_expires");
                }
                // Built only after every read has succeeded, so a parse failure never swaps a
                // previous config for a half-filled one.
                config = new AdConfig2();
                config.setEndpoint(endpoint);
                config.setFilterEnabled(enable);
                // Only in this parser is a NumberFormatException from this setter caught; it is
                // printed and the remaining setters still run on the instance already stored in
                // config.
                try {
                    config.setFilterTryMaxRequests(filter_try_count);
                } catch (NumberFormatException numberFormatException ){
                    ThrowableExtension.printStackTrace(numberFormatException);
                }
                config.setFilterPausePeriod(filter_try_pause);
                config.setCachePeriod(cache_period);
                config.setBannerAutorefresh(autorefresh);
                config.setBannerAutorefreshPeriod(autorefresh_period);
                config.setSyncSdkEnabled(syncsdk_enable);
                config.setSyncSdkIntegrationId(syncsdk_ID);
                config.setConfigExpires(config_expires);
            }
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Applies the same field mapping as one array element in parseArrayConfig, but to a top-level
     * JSON object. Text that is not an object throws JSONException, which is printed and leaves
     * config unchanged.
     */
    public static void parseObjectConfig(String result){
        String endpoint = null;
        boolean enable = false;
        String filter_try_count = null;
        String filter_try_pause = null;
        String cache_period = null;
        boolean autorefresh = false;
        String autorefresh_period = null;
        boolean syncsdk_enable = false;
        String syncsdk_ID = null;
        String config_expires = null;

        try {
            JSONObject jb_1 = new JSONObject(result);
            if (jb_1.has("request")) {
                // As in parseArrayConfig, the section text is reparsed, so it may be a nested
                // object or a JSON string.
                JSONObject jb_2 = new JSONObject(jb_1.getString("request"));
                if (jb_2 != null)
                    if(jb_2.has("endpoint"))
                        endpoint = jb_2.getString("endpoint");
            }
            if (jb_1.has("filter")) {
                JSONObject jb_2 = new JSONObject(jb_1.getString("filter"));
                if (jb_2 != null) {
                    if(jb_2.has("enabled"))
                        enable = jb_2.getBoolean("enabled");
                    if(jb_2.has("try_max_requests")) {
                        filter_try_count = jb_2.getString("try_max_requests");
                    }
                    if(jb_2.has("unknown_pause_period")) {
                        filter_try_pause = jb_2.getString("unknown_pause_period");
                    }
                }
            }
            if (jb_1.has("cache")) {
                JSONObject jb_2 = new JSONObject(jb_1.getString("cache"));
                // A missing raw_creative_cache throws here and abandons the whole parse, as in the
                // array parser.
                JSONObject jb_3 = jb_2.getJSONObject("raw_creative_cache");
                cache_period = jb_3.optString("cache_period");
            }
            if (jb_1.has("banner")) {
                JSONObject jb_2 = new JSONObject(jb_1.getString("banner"));
                if (jb_2 != null) {
                    if(jb_2.has("autorefresh"))
                        autorefresh = jb_2.getBoolean("autorefresh");
                    if (jb_2.has("autorefresh_period"))
                        autorefresh_period = jb_2.getString("autorefresh_period");
                }
            }
            if (jb_1.has("syncsdk")) {
                JSONObject jb_2 = new JSONObject(jb_1.getString("syncsdk"));
                if(jb_2.has("enabled"))
                    syncsdk_enable = jb_2.getBoolean("enabled");
                if (jb_2.has("integrationid"))
                    syncsdk_ID = jb_2.getString("integrationid");
            }
            if (jb_1.has("config_expires"))
                config_expires = jb_1.getString("config_expires");
            config = new AdConfig2();
            config.setEndpoint(endpoint);
            config.setFilterEnabled(enable);
            // No NumberFormatException handler surrounds this call, so such an exception reaches
            // the caller after config already holds the new instance, and the later setters do not
            // run.
            config.setFilterTryMaxRequests(filter_try_count);
            config.setFilterPausePeriod(filter_try_pause);
            config.setCachePeriod(cache_period);
            config.setBannerAutorefresh(autorefresh);
            config.setBannerAutorefreshPeriod(autorefresh_period);
            config.setSyncSdkEnabled(syncsdk_enable);
            config.setSyncSdkIntegrationId(syncsdk_ID);
            config.setConfigExpires(config_expires);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }
}
