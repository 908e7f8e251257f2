/*
 * Gson-based JSON helpers. Null-tolerant readers turn a missing or mistyped member into "" or null
 * instead of throwing. String conversion pretty-prints only while debug logging is on. Files are
 * written through a temporary file and a rename, and files and assets are read into objects. Deep
 * copying and building of the request payload round it out. buildPayload combines buildDeviceInfo
 * (as "audience"), buildExtendedAudience and values from AutoPilotPrefs, adding identifiers only
 * when the stored consent flag is true. The stream readers fall back to an empty JsonObject on
 * failure, whereas parseJsonObject falls back to null.
 */
package com.selrotor.booster;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class JsonUtils {
    private static final String LOG_TAG = "JsonUtils";

    public static String getString(JsonObject jsonObject, String memberName) {
        // A missing member makes jsonObject.get return null, which asString maps to "", so absent
        // and null-object cases read the same.
        return jsonObject == null ? "" : asString(jsonObject.get(memberName));
    }

    public static String getString(JsonArray jsonArray, int index) {
        // A null array gives "", but the index must lie within 0..size()-1, because jsonArray.get
        // runs before asString's catch applies.
        return jsonArray == null ? "" : asString(jsonArray.get(index));
    }

    /**
     * return value or "" if value is null
     */
    public static String asString(JsonElement jsonElement) {
        try {
            // Example: the primitive 12 gives "12", a one-element array ["a"] gives "a", and an
            // object, a longer array or JSON null all throw inside Gson and end as "".
            return jsonElement == null ? "" : jsonElement.getAsString();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException | IndexOutOfBoundsException e) {
            return "";
        }
    }

    public static JsonArray getJsonArray(JsonObject jsonObject, String memberName) {
        try {
            // A missing member gives null directly; a member of another type fails the cast and
            // also gives null.
            return jsonObject == null ? null : jsonObject.getAsJsonArray(memberName);
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException e) {
            return null;
        }
    }

    public static JsonObject getJsonObject(JsonObject jsonObject, String memberName) {
        return jsonObject == null ? null : asJsonObject(jsonObject.get(memberName));
    }

    public static JsonObject getJsonObject(JsonArray jsonArray, int index) {
        try {
            // Unlike getString(JsonArray, int), an out-of-range index is caught here and gives
            // null.
            return jsonArray == null ? null : asJsonObject(jsonArray.get(index));
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * return object or null
     */
    public static JsonObject asJsonObject(JsonElement jsonElement) {
        try {
            // JSON null, primitives and arrays all give null, so callers only have to test for
            // null.
            return jsonElement == null ? null : jsonElement.getAsJsonObject();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException e) {
            return null;
        }
    }

    public static Double getDouble(JsonObject jsonObject, String memberName) {
        return jsonObject == null ? null : asDouble(jsonObject.get(memberName));
    }

    /**
     * return value or null
     */
    public static Double asDouble(JsonElement jsonElement) {
        try {
            // Numeric strings are parsed too, so the primitive "2.5" gives 2.5. JSON null, objects
            // and non-numeric strings give null.
            return jsonElement == null ? null : jsonElement.getAsDouble();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            return null;
        }
    }

    public static Boolean getBoolean(JsonObject jsonObject, String memberName) {
        return jsonObject == null ? null : asBoolean(jsonObject.get(memberName));
    }

    /**
     * return value or null
     */
    public static Boolean asBoolean(JsonElement jsonElement) {
        try {
            // Gson parses string primitives leniently: "TRUE" gives true, while "yes" or the
            // number 1 give false rather than null.
            return jsonElement == null ? null : jsonElement.getAsBoolean();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException e) {
            return null;
        }
    }

    public static Integer getInteger(JsonObject jsonObject, String memberName) {
        return jsonObject == null ? null : asInteger(jsonObject.get(memberName));
    }

    /**
     * return value or null
     */
    public static Integer asInteger(JsonElement jsonElement) {
        try {
            // A numeric string such as "42" gives 42, and a non-numeric string throws
            // NumberFormatException, which maps to null.
            return jsonElement == null ? null : jsonElement.getAsInt();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            return null;
        }
    }

    public static Long getLong(JsonObject jsonObject, String memberName) {
        return jsonObject == null ? null : asLong(jsonObject.get(memberName));
    }

    /**
     * return value or null
     */
    public static Long asLong(JsonElement jsonElement) {
        try {
            // Follows the same rules as asInteger, but over the long range.
            return jsonElement == null ? null : jsonElement.getAsLong();
        } catch (ClassCastException | IllegalStateException | UnsupportedOperationException | NumberFormatException e) {
            return null;
        }
    }

    /**
     * change map object to json string
     */
    public static String toJsonString(Map<String, ?> jsonMap) {
        // Gson serialises a null map as the text "null", matching the other overloads.
        return new Gson().toJson(jsonMap);
    }

    /**
     * change JSONObject object to json string
     */
    public static String toJsonString(JSONObject jsonObject) {
        // A null object gives the literal text "null" rather than throwing.
        return jsonObject == null ? "null" : prettyPrintJson(jsonObject.toString());
    }

    /**
     * json element to string
     */
    public static String toJsonString(JsonElement jsonElement) {
        return jsonElement == null ? "null" : prettyPrintJson(jsonElement.toString());
    }

    /**
     * 调试开关打开时，才将 json 文本转换成友好的显示格式
     */
    public static String prettyPrintJson(String jsonStr) {
        String s = jsonStr;
        // With debug off, the text is returned exactly as given; when parsing fails, the original
        // text is returned as well. Example: {"a":1} becomes three lines with two-space
        // indentation.
        if (ErrorLog.debugEnabled) {
            try {
                Gson gson = new GsonBuilder().setPrettyPrinting().create();
                JsonParser jp = new JsonParser();
                JsonElement je = jp.parse(jsonStr);
                s = gson.toJson(je);
            } catch (Exception e) {
                //ignore
            }
        }
        return s;
    }

    /**
     * 结构化json 文件
     *
     * @param JsonObject 数据
     * @param path  写入路径
     */
    public static void writeJsonFile(JsonObject JsonObject, String path) {
        // Content goes to path + "_tmp" first and is renamed onto path only after both flushes, so
        // path is never left holding half-written JSON.
        String tmpPath = path + "_tmp";
        OutputStream out = null;
        JsonWriter writer = null;

        try {

            // 写入tmp文件
            out = new FileOutputStream(tmpPath);
            writer = new JsonWriter(new OutputStreamWriter(out));
            Gson gson = new Gson();
            gson.toJson(JsonObject, writer);
            writer.flush();
            out.flush();

            // 重命名tmp文件
            File file = new File(tmpPath);
            // Failures are only logged, never thrown; if the rename fails, the temporary file
            // stays on disk and path keeps its old content.
            boolean result = true;
            if (file.exists()) {
                result = file.renameTo(new File(path));
                if (result) {
                    Logger2.logDebug(LOG_TAG, "saved ---------->" + path);
                } else {
                    Logger2.logDebug(LOG_TAG, "rename fail ---------->" + path);
                }
            } else {
                Logger2.logDebug(LOG_TAG, "write json fail ---------->" + path);
            }


        } catch (Exception e) {
            Logger2.logDebug(LOG_TAG, "err:" + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    //ignore
                }
            }
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    //ignore
                }
            }
        }
    }


    /**
     * Assembles the request body: top-level ids, timestamp and server-time offset, optional
     * custom_audience and consent-gated identifiers, then the "audience" object and an
     * "audience_extended" object that is always present.
     */
    static JsonObject buildPayload(Context context) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("autopilot_code", RemoteConfigManager.getInstance().getAutopilotId());
        jsonObject.addProperty("sdk_version", AppInfoUtils.getMetaString(context));

        // audience 对象
        JsonObject audienceObj = buildDeviceInfo(context);

        Boolean isSampleUser = AutoPilotPrefs.getSampleUserFlag(context);
        // is_sample_user goes into the audience object only when a flag has been stored; an unset
        // flag omits the key.
        if (isSampleUser != null) {
            audienceObj.addProperty("is_sample_user", isSampleUser);
        }

        JsonObject customAudience = AutoPilotPrefs.getAudienceProperty(context);
        // custom_audience is left out entirely when no audience properties are stored.
        if (customAudience.size() > 0) {
            jsonObject.add("custom_audience", customAudience);
            Logger2.logDebug("Autopilot-CustomAudience", String.valueOf(customAudience));
        }
        jsonObject.addProperty("local_timestamp", System.currentTimeMillis());
        jsonObject.addProperty("local_ServerTime_Offset", AutoPilotPrefs.getServerTimeOffset(context));

        // isAuthorized is written only when consent has been recorded. A null or false value keeps
        // device_id, customer_user_id and advertising_id out of the payload.
        Boolean isAuthorized = GdprConsentStore.getGdprConsent(context);
        if (isAuthorized != null) {
            jsonObject.addProperty("isAuthorized", isAuthorized);
        }
        if (isAuthorized != null && isAuthorized) {

            //autopilot_device_id只放在顶级
            jsonObject.addProperty("device_id", AutoPilotPrefs.getOrCreateInstallationUuid(context));

            //customer_user_id也放在顶级
            String custom = AutoPilotPrefs.getCustomerUserId(context);
            if (! TextUtils.isEmpty(custom)) {
                jsonObject.addProperty("customer_user_id", custom);
            }

            String adId = AdIdProvider.getAdId(context);
            if (! TextUtils.isEmpty(adId)) {
                jsonObject.addProperty("advertising_id", adId);
            }
        }

        // 封装 audience 对象
        jsonObject.add("audience", audienceObj);

        JsonObject audienceExtended = buildExtendedAudience(context);
        // Sent even when empty, as {}.
        jsonObject.add("audience_extended", audienceExtended);

        return jsonObject;
    }

    private static JsonObject buildExtendedAudience(Context context) {
        JsonObject obj = new JsonObject();

        Boolean isSupport = AutoPilotPrefs.getSupportTotalAppActivationDay(context);
        // total_app_activation_day appears only when support for it is stored as true; null counts
        // as false.
        if (isSupport != null && isSupport) {
            obj.addProperty("total_app_activation_day", AutoPilotPrefs.getTotalAppActivationDay(context));
        }

        return obj;
    }

    static JsonObject buildDeviceInfo(Context context) {
        JsonObject jsonObject = new JsonObject();
        // The key holds the negation of isNewInitialUser, so a stored true is sent as false.
        jsonObject.addProperty("new_initial_user", !AutoPilotPrefs.isNewInitialUser(context));
        jsonObject.addProperty("bundle_id", context.getPackageName());
        jsonObject.addProperty("os_version", normalizeValue(Build.VERSION.RELEASE));
        jsonObject.addProperty("app_version", AppInfoUtils.getVersionName(context));
        // Placeholder country codes such as "unknown" are sent as "".
        jsonObject.addProperty("region", normalizeValue(CountryCodeManager.getInstance().getCountryCode()));
        // getRawOffset is in milliseconds and ignores daylight saving, so UTC+8 gives 28800
        // seconds at any time of year.
        jsonObject.addProperty("time_zone", TimeZone.getDefault().getRawOffset() / 1000);
        jsonObject.addProperty("platform", "android");
        jsonObject.addProperty("device_type", "Phone");
        jsonObject.addProperty("device_brand", normalizeValue(Build.BRAND));
        jsonObject.addProperty("device_model", normalizeValue(Build.MODEL));
        jsonObject.addProperty("__language", LanguageUtils.getLanguageCode());

        Boolean isUpgrade = AutoPilotPrefs.getUpgradedFromVersionWithoutAutopilot(context);
        // The key is added only when the flag is true and is never sent as false.
        if (isUpgrade != null && isUpgrade) {
            jsonObject.addProperty("is_upgrade_from_app_version_without_autopilot", true);
        }
        return jsonObject;
    }

    private static String normalizeValue(String str) {
        // Null and empty strings both become "".
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        // 只匹配完整的占位值
        if (",null,others,unknown,none,".contains("," + str.toLowerCase() + ",")) {
            return "";
        }
        return str;
    }

    /**
     * 解析 JSON 字符串
     *
     * @param jsonStr JSON 字符串
     * @return JsonObject
     */
    public static JsonObject parseJsonObject(String jsonStr) {
        // Null input, malformed text or a top-level array all end in null, unlike the file
        // readers, which return an empty object.
        JsonObject jsonObject = null;
        try {
            JsonParser parser = new JsonParser();  //创建JSON解析器
            JsonElement element = parser.parse(jsonStr);  //创建JsonElement
            jsonObject = element.getAsJsonObject();
        } catch (Exception e) {
            Logger2.logDebug(LOG_TAG, "ERR:" + e.getMessage());
        }
        return jsonObject;
    }

    /**
     * 从文件读取JSON数据
     *
     * @param path 文件路径
     * @return JsonObject
     */
    public static JsonObject readJsonFile(String path) {
        JsonObject jsonObject = new JsonObject();
        // An empty path or a missing file yields an empty JsonObject, so callers can read members
        // without a null check.
        if (TextUtils.isEmpty(path)) {
            return jsonObject;
        }

        InputStream is = null;
        try {
            is = new FileInputStream(path);
            jsonObject = readJsonStream(is);

        } catch (Exception e) {
            Logger2.logDebug(LOG_TAG, "err:" + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    //ignore
                }
            }
        }
        return jsonObject;
    }


    /**
     * 从Assets文件读取JSON数据
     *
     * @param path 文件路径
     * @return JsonObject
     */
    public static JsonObject readAssetJson(Context context, String path) {
        JsonObject jsonObject = new JsonObject();

        if (TextUtils.isEmpty(path)) {
            return jsonObject;
        }

        InputStream inputStream = null;
        try {
            // The path is relative to the app's assets folder, and failures give the same empty
            // object as readJsonFile.
            inputStream = context.getAssets().open(path);
            jsonObject = readJsonStream(inputStream);
        } catch (Exception e) {
            Logger2.logDebug(LOG_TAG, "err:" + e.getMessage());
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    //ignore;
                }
            }
        }

        return jsonObject;
    }

    /**
     * The source must not be null. Nested objects and arrays are rebuilt, so changing the copy's
     * containers leaves the source untouched.
     */
    public static JsonObject deepCopy(JsonObject source) {
        JsonObject clone = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : source.entrySet()) {
            clone.add(entry.getKey(), copyElement(entry.getValue()));
        }
        return clone;
    }

    public static JsonArray deepCopy(JsonArray source) {
        JsonArray copy = new JsonArray();
        for (JsonElement element : source) {
            copy.add(copyElement(element));
        }
        return copy;
    }

    public static JsonElement copyElement(JsonElement element) {
        JsonElement copy;
        // Primitives and JsonNull are reused rather than copied; only containers are rebuilt
        // recursively.
        if (element.isJsonPrimitive() || element.isJsonNull()) {
            copy = element;
        } else if (element.isJsonObject()) {
            JsonObject object = element.getAsJsonObject();
            copy = deepCopy(object);
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            copy = deepCopy(array);
        } else {
            throw new UnsupportedOperationException("Unsupported element: " + element);
        }
        return copy;
    }

    /**
     * 从输入流读取JSON数据
     *
     * @param is 输入流
     * @return JsonObject
     */
    private static JsonObject readJsonStream(InputStream is) {
        JsonObject jsonObject = new JsonObject();
        JsonReader reader = null;

        try {
            // 采用utf-8编码
            reader = new JsonReader(new InputStreamReader(is, "utf-8"));
            JsonParser parser = new JsonParser();

            // 使用解析器输出为 json对象
            jsonObject = (JsonObject) parser.parse(reader);
        } catch (Exception e) {
            Logger2.logDebug(LOG_TAG, "ERR:" + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    //ignore;
                }
            }
        }

        return jsonObject;
    }
}
