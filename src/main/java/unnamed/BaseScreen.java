package unnamed;

/**
 * The base of the app's screens.
 */
public abstract class BaseScreen implements Screen {
}
