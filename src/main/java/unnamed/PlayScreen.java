package unnamed;

import android.opengl.GLES20;

import java.util.ArrayList;

/**
 * Lists the songs shipped in the assets' songs/ and the saved recordings. A tap on one opens a
 * new drum screen that plays it; "< Back" opens one that plays nothing.
 */
public class PlayScreen extends BaseScreen {
    public static final String ASSET_URL = "file:///android_asset/";
    /**
     * The band between the title and "< Back" where entries show, by the top of their text.
     */
    public static final float LIST_TOP = 350f;
    public static final float LIST_BOTTOM = 100f;

    public Game game;
    public ScreenViewport viewport = new ScreenViewport();
    public SpriteBatch batch = new SpriteBatch();
    public TouchHelper touchHelper;
    public SpriteActor background;
    public LabelActor title;
    public LabelActor back;
    /**
     * One label per song or recording, named by its path.
     */
    public ArrayList<LabelActor> items = new ArrayList<>();
    /**
     * How far a vertical drag has moved the list up.
     */
    public float scroll;
    private float lastY;

    public PlayScreen(Game game) {
        this.game = game;
        viewport.setWorldSize(false, 800f, 480f);
        touchHelper = new TouchHelper(viewport);
        background = new SpriteActor(game.get("wallpaper.png", Texture.class));
        background.setSize(viewport.width, viewport.height);
        title = label("Play a song or a recording", 20, 400, "");
        for (FileHandle song : Engine.files.internal("songs/").list()) {
            items.add(label("Song: " + song.name(), 40, 0, ASSET_URL + song.path));
        }
        for (FileHandle recording : Engine.files.local(Recorder.FOLDER).list()) {
            items.add(label("Recording: " + recording.name(), 40, 0, recording.path));
        }
        back = label("< Back", 20, 60, "");
        // Places the entries down from LIST_TOP.
        scrollBy(0f);
    }

    /**
     * Moves the list up by dy, no further than its last entry standing at LIST_BOTTOM, and shows
     * only the entries within the band.
     */
    public void scrollBy(float dy) {
        scroll = Math.max(0f, Math.min(scroll + dy, (items.size() - 1) * 40f - (LIST_TOP - LIST_BOTTOM)));
        for (int i = 0; i < items.size(); i++) {
            LabelActor item = items.get(i);
            item.setY(LIST_TOP - i * 40 + scroll);
            item.setVisible(item.getY() <= LIST_TOP && item.getY() >= LIST_BOTTOM);
        }
    }

    private LabelActor label(String text, float x, float y, String name) {
        LabelActor label = new LabelActor(Engine.files.internal("fonts/tahoma.fnt"));
        label.setText(text);
        label.style.getFont().setScale(0.8f);
        label.setPosition(x, y);
        label.setName(name);
        return label;
    }

    @Override
    public void show() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void render(float delta) {
        Engine.graphics.glClearColor(0f, 0f, 0f, 1f);
        Engine.graphics.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        viewport.apply();
        batch.setProjectionMatrix(viewport.camera);
        touchHelper.update();
        if (touchHelper.isHeld(0) && touchHelper.isDragging(0)) {
            scrollBy(touchHelper.points[0].y - lastY);
        }
        lastY = touchHelper.points[0].y;

        if (touchHelper.clicked(back.getHitArea())) {
            open(null);
            return;
        }
        for (LabelActor item : items) {
            if (item.isVisible() && touchHelper.clicked(item.getHitArea()) && !touchHelper.isDragging(0)) {
                open(item.getName());
                return;
            }
        }
        batch.begin();
        background.draw(batch, 1f);
        title.draw(batch, 1f);
        for (LabelActor item : items) {
            if (item.isVisible()) {
                item.draw(batch, 1f);
            }
        }
        back.draw(batch, 1f);
        batch.end();
    }

    /**
     * Opens a drum screen, as the kit editor does, with the song or recording at path pending.
     */
    public void open(String path) {
        DrumGameScreen drums = new DrumGameScreen(game);
        if (path != null && path.startsWith(ASSET_URL)) {
            drums.setPendingMusic(path);
        } else if (path != null) {
            drums.setPendingRecording(path);
        }
        game.screen = drums;
        game.setScreen(drums);
        dispose();
    }

    @Override
    public void dispose() {
        batch.dispose();
    }
}
