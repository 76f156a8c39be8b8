package unnamed;

/**
 * The host's parts that the screens reach statically. The start (DrumActivity) sets them on the
 * Android host before it creates the Game.
 */
public class Engine {
    public static Application app;
    public static Audio audio;
    public static Files files;
    public static Graphics graphics;
    public static Input input;
}
