package unnamed;

public class MessageCodes {
    /**
     * Posted on the ad's handler by a caller that waits for a load.
     */
    public static final int adLoad = 1;
}
