package unnamed;

public class AdLoadState {
    /**
     * While set, a new load request is ignored.
     */
    public static boolean loading;
}
