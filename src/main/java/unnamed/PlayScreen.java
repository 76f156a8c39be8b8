package unnamed;

import java.util.ArrayList;

/**
 * Lists the songs shipped in the assets' songs/ and the saved recordings. A tap on one opens a
 * new drum screen that plays it; "< Back" opens one that plays nothing.
 */
public class PlayScreen extends BaseScreen {
    public static final String ASSET_URL = "file:///android_asset/";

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

    public PlayScreen(Game game) {
        this.game = game;
        viewport.setWorldSize(false, 800f, 480f);
        touchHelper = new TouchHelper(viewport);
        background = new SpriteActor(game.get("wallpaper.png", Texture.class));
        background.setSize(viewport.width, viewport.height);
        title = label("Play a song or a recording", 20, 400, "");
        for (FileHandle song : Engine.files.internal("songs/").list()) {
            items.add(label("Song: " + song.name(), 40, 350 - items.size() * 40, ASSET_URL + song.path));
        }
        for (FileHandle recording : Engine.files.local(Recorder.FOLDER).list()) {
            items.add(label("Recording: " + recording.name(), 40, 350 - items.size() * 40, recording.path));
        }
        back = label("< Back", 20, 60, "");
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
        Engine.graphics.glClear(16384);
        viewport.apply();
        batch.setProjectionMatrix(viewport.camera);
        touchHelper.update();

        if (touchHelper.clicked(back.getHitArea())) {
            open(null);
            return;
        }
        for (LabelActor item : items) {
            if (touchHelper.clicked(item.getHitArea())) {
                open(item.getName());
                return;
            }
        }
        batch.begin();
        background.draw(batch, 1f);
        title.draw(batch, 1f);
        for (LabelActor item : items) {
            item.draw(batch, 1f);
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
