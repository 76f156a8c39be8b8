package unnamed;

import android.widget.Toast;

import java.util.HashMap;

/**
 * Holds the current screen, renders it each frame, and caches the textures that screens ask for.
 */
public class Game {
    /**
     * The pause menu. The screens hide and pause it as they switch; nothing in this app shows it.
     */
    public static class PauseMenu extends Actor {
        public boolean paused;

        public void setPaused(boolean paused) {
            this.paused = paused;
        }
    }

    private static Game instance;
    private final HashMap<String, Object> assets = new HashMap<>();
    private Screen current;
    /**
     * Not the current screen: the drum screen that DrumGameScreen.changeScreen disposes once it
     * has switched away from it. Whoever opens a drum screen sets it here.
     */
    public Screen screen;
    public final PauseMenu pauseMenu = new PauseMenu();

    public Game() {
        instance = this;
        screen = new DrumGameScreen(this);
        setScreen(screen);
    }

    public static Game instance() {
        return instance;
    }

    /**
     * A texture from the assets, loaded once.
     */
    public <T> T get(String name, Class<T> type) {
        Object asset = assets.get(name);
        if (asset == null) {
            asset = new Texture(Engine.files.internal(name));
            assets.put(name, asset);
        }
        return type.cast(asset);
    }

    public void setScreen(Screen next) {
        if (current != null) {
            current.hide();
        }
        current = next;
        next.show();
    }

    public Screen getScreen() {
        return current;
    }

    public void render(float delta) {
        current.render(delta);
    }

    public void showMessage(String text) {
        showToast(text);
    }

    public void showToast(String text) {
        Toast.makeText(Engine.app.activity, text, Toast.LENGTH_SHORT).show();
    }
}
