/*
 * Turns server JSON responses into stored settings for ad networks, analytics trackers and app
 * flags. The response-level methods (applyStormPackage, storeConfigData, storeApkId,
 * decodeBase64Data, isResultOk) read the text they are given. Every apply method and
 * isLiveOnHuawei instead re-read the configuration cached under "aa1" and parse it again on each
 * call. storeConfigData therefore has to run before them, or they work on whatever was cached
 * earlier. Results go to Prefs keys or to static AdConfig fields. JSON parse failures are printed
 * and swallowed, so callers see them only as a skipped write or a false or null result.
 */
package unnamed;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Preference keys written from the server configuration.
// mmm2 - Storm package ("paket_badai"), stored when "badai_aktif" is "1".
// aa1 - Raw configuration payload cache.
// mmm19 - Test ads flag.
// mmm4 - Apk identifier from server config.
// mmm13 - Tracker switch.
// tii1 / tii2 - Tenjin key and status flag.
// afii1 / afii2 - AppsFlyer key and status flag.
// gaii1 / gaii2 / gaii3 - GameAnalytics keys and status flag.
// bbii1 / bbii2 / bbii3 - ByteBrew keys and status flag.
// ii1/ii2/ii3/ii4 - AdMob app-open, banner, interstitial and rewarded units.
// ff* - StartApp units.
// cc* - AppLovin units.
// bb* - AdColony app id and units.
// dd* - MoPub units.
// ee* - Facebook units.
// gg* - Unity units.
// ll1..ll4 - HouseAds banner/interstitial/reward/splash priority entries.
// ixx432x/ixx433x/ixx434x - Serialized banner/interstitial/reward priority lists.
// mmm3 - Ad delay.
// AdConfig.admobAppId - AdMob application id.
public class ConfigParser {
    /**
     * Returns true and stores the "paket_badai" text under "mmm2" only when "badai_aktif" is
     * exactly the string "1" and "paket_badai" is present. For example,
     * {"badai_aktif":"1","paket_badai":"p"} stores "p". A "badai_aktif" of "0", a missing key,
     * null input or malformed JSON all return false and leave "mmm2" unchanged.
     */
    public static boolean applyStormPackage(Context context, String responseText) {
        try {
            if (responseText != null) {
                JSONObject object = new JSONObject(responseText);
                // The has() guards run first so a missing key yields false instead of a
                // JSONException; the equals test is case- and whitespace-sensitive, so " 1" does
                // not count.
                if (object.has("badai_aktif") && object.getString("badai_aktif").equals("1") && object.has("paket_badai")) {
                    Prefs.putString(context, "mmm2", object.getString("paket_badai"));
                    return true;
                }
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Caches the "data" field of the response as text under "aa1", which every apply method later
     * parses as a JSON object. For those readers to succeed, this field must hold object text with
     * keys such as "data", "Analytics" and "delay". A missing "data" key throws, is printed, and
     * leaves the earlier cache in place.
     */
    public static void storeConfigData(Context context, String responseText) {
        try {
            if (responseText != null) {
                String data = new JSONObject(responseText).getString("data");
                if (data != null) {
                    Prefs.putString(context, "aa1", data);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the "mmm19" flag from "test_ads" in the cached configuration: "1" gives true, and an
     * empty string or any other value gives false. When "test_ads" is absent getString throws and
     * the catch prints it, so the flag keeps its previous value rather than being reset.
     */
    public static void applyTestAds(Context context) {
        String testAds;
        String config = Prefs.getString(context, "aa1");
        try {
            if (config != null) {
                JSONObject object = new JSONObject(config);
                // The empty-value branch writes false explicitly, so a blank "test_ads" clears a
                // flag that an earlier configuration had set to true.
                if (object.getString("test_ads") == null || (testAds = object.getString("test_ads")) == null || testAds.isEmpty()) {
                    Prefs.putBoolean(context, "mmm19", false);
                } else {
                    Prefs.putBoolean(context, "mmm19", testAds.equals("1"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores "id_apk" from the response under "mmm4". With null input nothing is written, and a
     * missing key or malformed JSON is printed and leaves the old value.
     */
    public static void storeApkId(Context context, String responseText) {
        try {
            if (responseText != null) {
                String apkId = new JSONObject(responseText).getString("id_apk");
                if (apkId != null) {
                    Prefs.putString(context, "mmm4", apkId);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "live_on_huawei" from the cached configuration and returns true only for the exact
     * string "1". An empty value, any other value, a missing key, no cache or unparsable JSON all
     * fall through to false. Nothing is written, so repeated calls give the same answer for the
     * same cache.
     */
    public static boolean isLiveOnHuawei(Context context) {
        String liveOnHuawei;
        String config = Prefs.getString(context, "aa1");
        try {
            if (config != null) {
                JSONObject object = new JSONObject(config);
                if (object.getString("live_on_huawei") != null && (liveOnHuawei = object.getString("live_on_huawei")) != null && !liveOnHuawei.isEmpty()) {
                    return liveOnHuawei.equals("1");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Parses the response, passes its "data" string to PayloadDecoder.decode and builds a UTF-8
     * string from the returned bytes. Null input returns null, and both JSON errors and any other
     * exception from decoding are printed and mapped to null. A null result therefore does not
     * tell which step failed.
     */
    public static String decodeBase64Data(String str) {
        try {
            if (str != null) {
                return new String(new PayloadDecoder().decode(new JSONObject(str).getString("data")), StandardCharsets.UTF_8);
            }
            return null;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true only when the response's "result" field equals "ok" exactly; "OK", a missing
     * field, null input or malformed JSON give false.
     */
    public static boolean isResultOk(String str) {
        try {
            if (str != null) {
                return new JSONObject(str).getString("result").equals("ok");
            }
            return false;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Stores "mmm13" as true when "is_tracker" in the cached configuration is "1" and false for
     * any other value. A missing key throws inside the try, so no write happens and the previous
     * flag stays.
     */
    public static void applyTrackerFlag(Context context) {
        try {
            String config = Prefs.getString(context, "aa1");
            if (config != null) {
                JSONObject object = new JSONObject(config);
                if (object.getString("is_tracker") != null) {
                    Prefs.putBoolean(context, "mmm13", object.getString("is_tracker").equals("1"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the "Analytics" array in the cached configuration and stores each vendor's keys and
     * status flag. Matching uses contains on "ID", so an ID such as "SDK_APPSFLYER" matches. An
     * entry whose ID contains two vendor names runs both blocks. Keys are written only when
     * non-empty, status becomes true only for "1", and a later entry for the same vendor
     * overwrites earlier values.
     */
    public static void applyAnalyticsKeys(Context context) {
        String config = Prefs.getString(context, "aa1");
        if (config != null) {
            // The whole cached configuration is passed to LogUtil on every call, before any
            // parsing.
            LogUtil.log(config);
        }
        try {
            if (config != null) {
                // A missing "Analytics" array throws here and is handled by the outermost catch,
                // so no analytics value is written.
                JSONArray jsonArray = new JSONObject(config).getJSONArray("Analytics");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = null;
                        // An element that is not an object leaves jsonObject null; each vendor
                        // check tests for null first, so that element is skipped and the loop goes
                        // on.
                        try {
                            jsonObject = jsonArray.getJSONObject(i);
                        } catch (JSONException e) {
                        }
                        try {
                            // getString("ID") sits outside the vendor's own try, so an element
                            // without "ID" falls to the catch further down, which stops the whole
                            // loop and skips every remaining entry.
                            if (jsonObject != null && jsonObject.getString("ID").contains("TENJIN")) {
                                // Inside this try a missing "Key1" throws before "status" is read,
                                // so the status flag is not updated for that entry. The empty
                                // catch then lets the other vendor checks run.
                                try {
                                    String key = jsonObject.getString("Key1");
                                    if (key != null && !key.isEmpty()) {
                                        Prefs.putString(context, "tii1", key);
                                    }
                                    String status = jsonObject.getString("status");
                                    if (status != null && !status.isEmpty()) {
                                        Prefs.putBoolean(context, "tii2", status.equals("1"));
                                    }
                                } catch (JSONException e) {
                                }
                            }
                            // Each vendor check is a separate if rather than else-if, so all four
                            // run for every element.
                            if (jsonObject != null && jsonObject.getString("ID").contains("APPSFLYER")) {
                                try {
                                    String key = jsonObject.getString("Key1");
                                    if (key != null && !key.isEmpty()) {
                                        Prefs.putString(context, "afii1", key);
                                    }
                                    String status = jsonObject.getString("status");
                                    if (status != null && !status.isEmpty()) {
                                        Prefs.putBoolean(context, "afii2", status.equals("1"));
                                    }
                                } catch (JSONException e) {
                                }
                            }
                            if (jsonObject != null && jsonObject.getString("ID").contains("GAMEANALYTICS")) {
                                try {
                                    String key = jsonObject.getString("Key1");
                                    if (key != null && !key.isEmpty()) {
                                        Prefs.putString(context, "gaii1", key);
                                    }
                                    // GameAnalytics takes a second key; a missing "Key2" throws
                                    // after "Key1" was already stored, leaving "gaii3" untouched.
                                    String secondKey = jsonObject.getString("Key2");
                                    if (secondKey != null && !secondKey.isEmpty()) {
                                        Prefs.putString(context, "gaii2", secondKey);
                                    }
                                    String status = jsonObject.getString("status");
                                    if (status != null && !status.isEmpty()) {
                                        Prefs.putBoolean(context, "gaii3", status.equals("1"));
                                    }
                                } catch (JSONException e) {
                                }
                            }
                            if (jsonObject != null && jsonObject.getString("ID").contains("BYTEBREW")) {
                                try {
                                    String key = jsonObject.getString("Key1");
                                    if (key != null && !key.isEmpty()) {
                                        Prefs.putString(context, "bbii1", key);
                                    }
                                    // The ordering matches GameAnalytics: "Key1" may be stored
                                    // while a missing "Key2" stops "bbii3" from being written.
                                    String secondKey = jsonObject.getString("Key2");
                                    if (secondKey != null && !secondKey.isEmpty()) {
                                        Prefs.putString(context, "bbii2", secondKey);
                                    }
                                    String status = jsonObject.getString("status");
                                    if (status != null && !status.isEmpty()) {
                                        Prefs.putBoolean(context, "bbii3", status.equals("1"));
                                    }
                                } catch (JSONException e) {
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Returning here rather than continuing is what drops every entry
                            // after the first one lacking "ID".
                            return;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cached "data" array, stores each network's unit ids under its preference key, and
     * builds banner, interstitial and reward priority lists of AdOrder(key, sort). Each element is
     * tested against every network name by substring, then against format names. For example,
     * "ADMOB_BANNER" with Sort 2 and UnitID "u" stores "u" under "ii2" and adds AdOrder("ii2", 2)
     * to the banner list. The non-empty lists are serialized at the end.
     */
    public static void applyAdUnits(Context context) {
        // The lists only collect priority entries during the loop; nothing reaches the list
        // preferences until the loop has finished without a JSON error.
        ArrayList<AdOrder> bannerList = new ArrayList<>();
        ArrayList<AdOrder> interList = new ArrayList<>();
        ArrayList<AdOrder> rewardList = new ArrayList<>();
        ArrayList<AdOrder> splashList = new ArrayList<>();
        String config = Prefs.getString(context, "aa1");
        if (config != null) {
            LogUtil.log(config);
        }
        try {
            if (config != null) {
                // A missing "data" array throws into the final catch, so no unit id is stored and
                // no list is written.
                JSONArray jsonArray = new JSONObject(config).getJSONArray("data");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = jsonArray.getJSONObject(i);
                        } catch (JSONException e) {
                        }
                        // sort starts at -1 for each element, and any value below 0 means no
                        // priority: the unit id is still stored, but no AdOrder is added. For
                        // example, Sort -1 or a missing Sort stores the unit without ranking it.
                        int sort = -1;
                        // The "ID" read in each network check has no try of its own, so an element
                        // lacking "ID" throws to the outer catch. That ends the loop and also
                        // skips the list serialization below.
                        if (jsonObject != null && jsonObject.getString("ID").contains("ADMOB")) {
                            try {
                                // A missing or non-integer "Sort" is ignored and leaves sort at
                                // its current value. Because sort is shared by every network block
                                // of one element, a later block can reuse a value read by an
                                // earlier one.
                                sort = jsonObject.getInt("Sort");
                            } catch (Exception e) {
                            }
                            try {
                                // An empty or missing "UnitID" adds nothing even when Sort is
                                // valid, because the AdOrder is created only inside this check.
                                String unitId = jsonObject.getString("UnitID");
                                if (unitId != null && !unitId.isEmpty()) {
                                    // The format checks are independent ifs, so an ID containing
                                    // both "BANNER" and "INTER" fills both keys and both lists
                                    // with the same unit id.
                                    if (jsonObject.getString("ID").contains("BANNER")) {
                                        if (sort > -1) {
                                            bannerList.add(new AdOrder("ii2", sort));
                                        }
                                        Prefs.putString(context, "ii2", unitId);
                                    }
                                    if (jsonObject.getString("ID").contains("INTER")) {
                                        if (sort > -1) {
                                            interList.add(new AdOrder("ii3", sort));
                                        }
                                        Prefs.putString(context, "ii3", unitId);
                                    }
                                    if (jsonObject.getString("ID").contains("REWARD")) {
                                        if (sort > -1) {
                                            rewardList.add(new AdOrder("ii4", sort));
                                        }
                                        Prefs.putString(context, "ii4", unitId);
                                    }
                                    // The app-open unit gets no priority entry; it is only stored
                                    // under "ii1".
                                    if (jsonObject.getString("ID").contains("APPOPEN")) {
                                        Prefs.putString(context, "ii1", unitId);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                        // Network blocks are separate ifs, so an element whose ID names two
                        // networks is processed by both.
                        if (jsonObject != null && jsonObject.getString("ID").contains("STARTAPP")) {
                            try {
                                sort = jsonObject.getInt("Sort");
                            } catch (Exception e) {
                            }
                            try {
                                String unitId = jsonObject.getString("UnitID");
                                if (unitId != null && !unitId.isEmpty()) {
                                    if (jsonObject.getString("ID").contains("BANNER")) {
                                        if (sort > -1) {
                                            bannerList.add(new AdOrder("ff1", sort));
                                        }
                                        Prefs.putString(context, "ff1", unitId);
                                    }
                                    if (jsonObject.getString("ID").contains("INTER")) {
                                        if (sort > -1) {
                                            interList.add(new AdOrder("ff2", sort));
                                        }
                                        Prefs.putString(context, "ff2", unitId);
                                    }
                                    if (jsonObject.getString("ID").contains("REWARD")) {
                                        if (sort > -1) {
                                            rewardList.add(new AdOrder("ff3", sort));
                                        }
                                        Prefs.putString(context, "ff3", unitId);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                        if (jsonObject != null && jsonObject.getString("ID").contains("APPLOVIN")) {
                            try {
                                sort = jsonObject.getInt("Sort");
                            } catch (Exception e) {
                            }
                            try {
                                String unitId = jsonObject.getString("UnitID");
                                if (unitId != null && !unitId.isEmpty()) {
                                    if (jsonObject.getString("ID").contains("BANNER")) {
                                        if (sort > -1) {
                                            bannerList.add(new AdOrder("cc1", sort));
                                        }
                                        Prefs.putString(context, "cc1", unitId);
                                    }
                                    if (jsonObject.getString("ID").contains("INTER")) {
                                        if (sort > -1) {
                                            interList.add(new AdOrder("cc2", sort));
                                        }
                                        Prefs.putString(context, "cc2", unitId);
                                    }
                                    if (jsonObject.getString("ID").contains("REWARD")) {
                                        if (sort > -1) {
                                            rewardList.add(new AdOrder("cc3", sort));
                                        }
                                        Prefs.putString(context, "cc3", unitId);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                        if (jsonObject != null && jsonObject.getString("ID").contains("ADCOLONY")) {
                            try {
                                sort = jsonObject.getInt("Sort");
                            } catch (Exception e) {
                            }
                            try {
                                String unitId = jsonObject.getString("UnitID");
                                if (unitId != null && !unitId.isEmpty()) {
                                    // AdColony's app id shares the UnitID field with its units; an
                                    // ID containing "APPID" stores it under "bb1" and adds no
                                    // priority entry.
                                    if (jsonObject.getString("ID").contains("APPID")) {
                                        Prefs.putString(context, "bb1", unitId);
                                    }
                                    if (jsonObject.getString("ID").contains("BANNER")) {
                                        if (sort > -1) {
                                            bannerList.add(new AdOrder("bb2", sort));
                                        }
                                        Prefs.putString(context, "bb2", unitId);
                                    }
                                    if (jsonObject.getString("ID").contains("INTER")) {
                                        if (sort > -1) {
                                            interList.add(new AdOrder("bb3", sort));
                                        }
                                        Prefs.putString(context, "bb3", unitId);
                                    }
                                    if (jsonObject.getString("ID").contains("REWARD")) {
                                        if (sort > -1) {
                                            rewardList.add(new AdOrder("bb4", sort));
                                        }
                                        Prefs.putString(context, "bb4", unitId);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                        if (jsonObject != null && jsonObject.getString("ID").contains("MOPUB")) {
                            try {
                                sort = jsonObject.getInt("Sort");
                            } catch (Exception e) {
                            }
                            try {
                                String unitId = jsonObject.getString("UnitID");
                                if (unitId != null && !unitId.isEmpty()) {
                                    if (jsonObject.getString("ID").contains("BANNER")) {
                                        if (sort > -1) {
                                            bannerList.add(new AdOrder("dd1", sort));
                                        }
                                        Prefs.putString(context, "dd1", unitId);
                                    }
                                    if (jsonObject.getString("ID").contains("INTER")) {
                                        if (sort > -1) {
                                            interList.add(new AdOrder("dd2", sort));
                                        }
                                        Prefs.putString(context, "dd2", unitId);
                                    }
                                    if (jsonObject.getString("ID").contains("REWARD")) {
                                        if (sort > -1) {
                                            rewardList.add(new AdOrder("dd3", sort));
                                        }
                                        Prefs.putString(context, "dd3", unitId);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                        // The match is on the substring "FAN", so any ID containing those three
                        // letters enters this block.
                        if (jsonObject != null && jsonObject.getString("ID").contains("FAN")) {
                            try {
                                sort = jsonObject.getInt("Sort");
                            } catch (Exception e) {
                            }
                            try {
                                String unitId = jsonObject.getString("UnitID");
                                if (unitId != null && !unitId.isEmpty()) {
                                    if (jsonObject.getString("ID").contains("BANNER")) {
                                        if (sort > -1) {
                                            bannerList.add(new AdOrder("ee1", sort));
                                        }
                                        Prefs.putString(context, "ee1", unitId);
                                    }
                                    if (jsonObject.getString("ID").contains("INTER")) {
                                        if (sort > -1) {
                                            interList.add(new AdOrder("ee2", sort));
                                        }
                                        Prefs.putString(context, "ee2", unitId);
                                    }
                                    if (jsonObject.getString("ID").contains("REWARD")) {
                                        if (sort > -1) {
                                            rewardList.add(new AdOrder("ee3", sort));
                                        }
                                        Prefs.putString(context, "ee3", unitId);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                        if (jsonObject != null && jsonObject.getString("ID").contains("UNITY")) {
                            try {
                                sort = jsonObject.getInt("Sort");
                            } catch (Exception e) {
                            }
                            try {
                                String unitId = jsonObject.getString("UnitID");
                                if (unitId != null && !unitId.isEmpty()) {
                                    // Unity checks formats in reward, interstitial, banner order;
                                    // each list only receives appends for its own format, so this
                                    // order does not change any list's contents.
                                    if (jsonObject.getString("ID").contains("REWARD")) {
                                        if (sort > -1) {
                                            rewardList.add(new AdOrder("gg3", sort));
                                        }
                                        Prefs.putString(context, "gg3", unitId);
                                    }
                                    if (jsonObject.getString("ID").contains("INTER")) {
                                        if (sort > -1) {
                                            interList.add(new AdOrder("gg2", sort));
                                        }
                                        Prefs.putString(context, "gg2", unitId);
                                    }
                                    if (jsonObject.getString("ID").contains("BANNER")) {
                                        if (sort > -1) {
                                            bannerList.add(new AdOrder("gg1", sort));
                                        }
                                        Prefs.putString(context, "gg1", unitId);
                                    }
                                }
                            } catch (JSONException e) {
                            }
                        }
                        // House ads carry no unit id and add only priority entries. They use their
                        // own houseSort, so a missing "Sort" throws into the empty catch and adds
                        // nothing, instead of reusing sort from another block. SPLASH entries go
                        // to splashList.
                        if (jsonObject != null && jsonObject.getString("ID").contains("HOUSEADS")) {
                            try {
                                int houseSort = jsonObject.getInt("Sort");
                                // The test is houseSort > -1, so Sort 0 counts as a valid
                                // priority.
                                if (jsonObject.getString("ID").contains("BANNER") && houseSort > -1) {
                                    bannerList.add(new AdOrder("ll1", houseSort));
                                }
                                if (jsonObject.getString("ID").contains("INTER") && houseSort > -1) {
                                    interList.add(new AdOrder("ll2", houseSort));
                                }
                                if (jsonObject.getString("ID").contains("REWARD") && houseSort > -1) {
                                    rewardList.add(new AdOrder("ll3", houseSort));
                                }
                                if (jsonObject.getString("ID").contains("SPLASH") && houseSort > -1) {
                                    splashList.add(new AdOrder("ll4", houseSort));
                                }
                            } catch (Exception e) {
                            }
                        }
                    }
                }
                // Each list is serialized only when non-empty, so a configuration without entries
                // of one format keeps the list stored under that key by an earlier run.
                // adOrderLoaded is set true by any non-empty list and is not set back to false
                // here.
                if (bannerList.size() > 0) {
                    // The list is handed over in array order; this method does not sort it by the
                    // Sort values.
                    Prefs.putString(context, "ixx432x", new ListSerializer().toJson(bannerList));
                    AdConfig.adOrderLoaded = true;
                }
                if (interList.size() > 0) {
                    Prefs.putString(context, "ixx433x", new ListSerializer().toJson(interList));
                    AdConfig.adOrderLoaded = true;
                }
                if (rewardList.size() > 0) {
                    Prefs.putString(context, "ixx434x", new ListSerializer().toJson(rewardList));
                    AdConfig.adOrderLoaded = true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses "delay" from the cached configuration as a decimal int and stores it under "mmm3";
     * "1500" stores 1500. A non-numeric value such as "1.5" is caught by the innermost handler and
     * leaves the old value.
     */
    public static void applyDelay(Context context) {
        try {
            String config = Prefs.getString(context, "aa1");
            if (config != null) {
                JSONObject jsonObject = new JSONObject(config);
                // This try catches only NumberFormatException, so the JSONException from a missing
                // "delay" key passes it and is printed by the outer catch.
                try {
                    String delay = jsonObject.getString("delay");
                    if (delay == null) {
                        return;
                    }
                    try {
                        Prefs.putInt(context, "mmm3", Integer.parseInt(delay));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (NumberFormatException e) {
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies "id_app_admob" from the cached configuration into the static AdConfig.admobAppId
     * rather than into a Prefs key. Without the key, or without a cache, the field keeps its
     * previous value.
     */
    public static void applyAdmobAppId(Context context) {
        String config = Prefs.getString(context, "aa1");
        if (config != null) {
            try {
                JSONObject jsonObject = new JSONObject(config);
                try {
                    // has() is checked first, so an absent key is skipped quietly instead of
                    // throwing.
                    if (jsonObject.has("id_app_admob")) {
                        AdConfig.admobAppId = jsonObject.getString("id_app_admob");
                    }
                } catch (NumberFormatException e) {
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
