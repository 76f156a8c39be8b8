/*
 * Robolectric tests that feed JSON to ConfigParser and check what lands in the config preferences
 * and in AdConfig. The apply steps take only a context, so they read the payload that cache stored
 * first. Applying a second payload over the first shows which earlier values survive. The last
 * test drives StartAppRewardAd through its handler and listeners on the main looper.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Base64;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {
    /**
     * Robolectric gives each test a fresh application, so the preferences start empty and the null
     * and default assertions hold.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private SharedPreferences prefs() {
        return context.getSharedPreferences(Prefs.NAME, Context.MODE_PRIVATE);
    }

    /**
     * storeConfigData takes the payload inside a data field; as a later test shows, it keeps its
     * old cache when that envelope is missing or unparseable.
     */
    private void cache(String data) {
        ConfigParser.storeConfigData(context, "{\"data\":" + data + "}");
    }

    @Test
    public void aResponseIsCachedAndApplied() {
        cache("{\"test_ads\":\"1\",\"is_tracker\":\"1\",\"delay\":\"5\",\"id_app_admob\":\"app~1\",\"live_on_huawei\":\"1\","
                + "\"Analytics\":[{\"ID\":\"TENJIN\",\"Key1\":\"tk\",\"status\":\"1\"},"
                + "{\"ID\":\"GAMEANALYTICS\",\"Key1\":\"g1\",\"Key2\":\"g2\",\"status\":\"0\"}],"
                + "\"data\":[{\"ID\":\"ADMOB_BANNER\",\"Sort\":2,\"UnitID\":\"b-admob\"},"
                + "{\"ID\":\"APPLOVIN_BANNER\",\"Sort\":1,\"UnitID\":\"b-lovin\"},"
                + "{\"ID\":\"STARTAPP_REWARD\",\"Sort\":1,\"UnitID\":\"r-start\"},"
                + "{\"ID\":\"HOUSEADS_BANNER\",\"Sort\":3}]}");
        ConfigParser.applyTestAds(context);
        ConfigParser.applyTrackerFlag(context);
        ConfigParser.applyDelay(context);
        ConfigParser.applyAdmobAppId(context);
        ConfigParser.applyAnalyticsKeys(context);
        ConfigParser.applyAdUnits(context);

        // Flags of "1" become boolean true, and the delay string "5" becomes the int 5.
        assertTrue(prefs().getBoolean("mmm19", false));
        assertTrue(prefs().getBoolean("mmm13", false));
        assertEquals(5, prefs().getInt("mmm3", 0));
        assertEquals("app~1", AdConfig.admobAppId);
        assertTrue(ConfigParser.isLiveOnHuawei(context));
        assertEquals("tk", prefs().getString("tii1", null));
        assertTrue(prefs().getBoolean("tii2", false));
        assertEquals("g2", prefs().getString("gaii2", null));
        assertFalse(prefs().getBoolean("gaii3", true));
        assertEquals("b-admob", prefs().getString("ii2", null));
        assertEquals("r-start", prefs().getString("ff3", null));
        // Banner order keeps payload order, not Sort order: ADMOB 2, APPLOVIN 1, HOUSEADS 3. The
        // house entry gets its place from Sort alone, without a UnitID.
        assertEquals("[{\"key\":\"ii2\",\"sort\":2},{\"key\":\"cc1\",\"sort\":1},{\"key\":\"ll1\",\"sort\":3}]",
                prefs().getString("ixx432x", null));
        assertEquals("[{\"key\":\"ff3\",\"sort\":1}]", prefs().getString("ixx434x", null));
        assertTrue(AdConfig.adOrderLoaded);
    }

    @Test
    public void responsesAreReadDirectly() {
        // Returns true and stores the package only when the active flag is "1"; an inactive or
        // unparseable reply returns false and leaves mmm2 as it was.
        assertTrue(ConfigParser.applyStormPackage(context, "{\"badai_aktif\":\"1\",\"paket_badai\":\"com.next\"}"));
        assertEquals("com.next", prefs().getString("mmm2", null));
        assertFalse(ConfigParser.applyStormPackage(context, "{\"badai_aktif\":\"0\",\"paket_badai\":\"com.other\"}"));
        assertFalse(ConfigParser.applyStormPackage(context, "not json"));
        assertEquals("com.next", prefs().getString("mmm2", null));

        ConfigParser.storeApkId(context, "{\"id_apk\":\"42\"}");
        assertEquals("42", prefs().getString("mmm4", null));
        assertTrue(ConfigParser.isResultOk("{\"result\":\"ok\"}"));
        assertFalse(ConfigParser.isResultOk("{\"result\":\"OK\"}"));
        assertFalse(ConfigParser.isResultOk("{}"));

        // The é makes the payload multi-byte, so the check passes only if the decoded bytes are
        // read as UTF-8.
        String payload = Base64.getEncoder().encodeToString("{\"a\":\"é\"}".getBytes(java.nio.charset.StandardCharsets.UTF_8));
        assertEquals("{\"a\":\"é\"}", ConfigParser.decodeBase64Data("{\"data\":\"" + payload + "\"}"));
        assertNull(ConfigParser.decodeBase64Data("not json"));
        // A body that is not JSON and a data value that is not valid Base64 both give null instead
        // of throwing.
        assertNull(ConfigParser.decodeBase64Data("{\"data\":\"abcde\"}"));
    }

    @Test
    public void missingKeysKeepEarlierValuesAndEmptyOnesAreSkipped() {
        cache("{\"test_ads\":\"1\",\"is_tracker\":\"1\",\"delay\":\"7\",\"Analytics\":[{\"ID\":\"APPSFLYER\",\"Key1\":\"af\",\"status\":\"1\"}]}");
        ConfigParser.applyTestAds(context);
        ConfigParser.applyTrackerFlag(context);
        ConfigParser.applyDelay(context);
        ConfigParser.applyAnalyticsKeys(context);

        // This second payload has an empty test_ads, no is_tracker, a non-integer delay, a blank
        // APPSFLYER key with status "0", an entry without ID and a TENJIN entry without status.
        cache("{\"test_ads\":\"\",\"delay\":\"2.5\",\"Analytics\":[{\"ID\":\"APPSFLYER\",\"Key1\":\"\",\"status\":\"0\"},{\"Key1\":\"x\"},"
                + "{\"ID\":\"TENJIN\",\"Key1\":\"lost\"}]}");
        ConfigParser.applyTestAds(context);
        ConfigParser.applyTrackerFlag(context);
        ConfigParser.applyDelay(context);
        ConfigParser.applyAnalyticsKeys(context);
        // Neither call replaces the cached second payload, as the aa1 check below shows.
        ConfigParser.storeConfigData(context, "not json");
        ConfigParser.storeConfigData(context, "{\"other\":1}");

        // An empty test_ads is written as false, while the absent is_tracker leaves true in place.
        assertFalse(prefs().getBoolean("mmm19", true));
        assertTrue(prefs().getBoolean("mmm13", false));
        // "2.5" is not taken as an int, so the 7 from the first payload stays.
        assertEquals(7, prefs().getInt("mmm3", 0));
        // The blank Key1 is skipped, but its status "0" still overwrites afii2.
        assertEquals("af", prefs().getString("afii1", null));
        assertFalse(prefs().getBoolean("afii2", true));
        // The TENJIN entry without a status stores no key.
        assertNull(prefs().getString("tii1", null));
        assertFalse(ConfigParser.isLiveOnHuawei(context));
        assertTrue(Prefs.getString(context, "aa1").contains("2.5"));
    }

    @Test
    public void unitIdsMatchBySubstringAndNeedASortForAPlace() {
        cache("{\"data\":[{\"ID\":\"FAN_BANNER_INTER\",\"Sort\":\"x\",\"UnitID\":\"fan\"},"
                + "{\"ID\":\"UNITY_REWARD\",\"UnitID\":\"\",\"Sort\":1},"
                + "{\"ID\":\"HOUSEADS_INTER\"},{\"ID\":\"MOPUB_INTER\",\"Sort\":4,\"UnitID\":\"mp\"}]}");
        ConfigParser.applyAdUnits(context);
        // One ID naming both BANNER and INTER fills two keys with the same unit.
        assertEquals("fan", prefs().getString("ee1", null));
        assertEquals("fan", prefs().getString("ee2", null));
        // An empty UnitID is not stored and earns no place in the reward order, so ixx434x stays
        // unset as well.
        assertNull(prefs().getString("gg3", null));
        // Of the inter entries only MOPUB has a numeric Sort; FAN's "x" and the missing Sort on
        // HOUSEADS_INTER keep them out of the order.
        assertEquals("[{\"key\":\"dd2\",\"sort\":4}]", prefs().getString("ixx433x", null));
        assertNull(prefs().getString("ixx434x", null));

        // An entry without ID is ignored, and a payload with no inter entries leaves the earlier
        // inter order as it was.
        cache("{\"data\":[{\"ID\":\"ADCOLONY_APPID\",\"Sort\":1,\"UnitID\":\"col\"},{\"UnitID\":\"no id\"}]}");
        ConfigParser.applyAdUnits(context);
        assertEquals("col", prefs().getString("bb1", null));
        assertEquals("[{\"key\":\"dd2\",\"sort\":4}]", prefs().getString("ixx433x", null));
    }

    @Test
    public void theRewardedAdErrsBeforeInitAndThenLoadsAndRewards() {
        ArrayList<String> heard = new ArrayList<>();
        StartAppRewardAd ad = new StartAppRewardAd();
        ad.handler = new Handler(Looper.getMainLooper());
        ad.adStatusListener = new RewardAdBase.AdStatusListener() {
            @Override
            public void onAdLoaded() {
                heard.add("loaded");
            }

            @Override
            public void onError(String error) {
                heard.add(error);
            }
        };
        ad.rewardGranter = () -> heard.add("reward");

        // Before init, both loads leave a single error in heard, and the pending adLoad message is
        // removed.
        SdkState.initialized = false;
        ad.loadAd(context);
        ad.handler.sendEmptyMessageDelayed(MessageCodes.adLoad, 10_000);
        ad.loadAd(context);
        assertEquals("[errorCode:not inited]", heard.toString());
        assertFalse(ad.handler.hasMessages(MessageCodes.adLoad));

        // After init the load is posted, not run: the ad becomes ready only once the main looper
        // runs, and the adLoad message posted while waiting is cleared.
        SdkState.initialized = true;
        ad.handler.sendEmptyMessageDelayed(MessageCodes.adLoad, 10_000);
        ad.loadAd(context);
        assertFalse(ad.isReady());
        ShadowLooper.idleMainLooper();
        assertTrue(ad.isReady());
        assertFalse(ad.handler.hasMessages(MessageCodes.adLoad));
        // Showing the loaded ad calls the reward granter after the loaded callback.
        ad.ad.showAd();
        assertEquals("[errorCode:not inited, loaded, reward]", heard.toString());
    }
}
