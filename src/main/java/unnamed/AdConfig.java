package unnamed;

public class AdConfig {
    public static String admobAppId;
    /**
     * Set once a priority list has been stored.
     */
    public static boolean adOrderLoaded;
}
