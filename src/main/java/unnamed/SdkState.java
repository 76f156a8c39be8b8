package unnamed;

public class SdkState {
    /**
     * Set by the caller once the ad SDK has been initialised.
     */
    public static boolean initialized;
}
