/*
 * Runs the main drumming screen: it loads the per-pad settings JSON from local storage, builds
 * eighteen drum pads with their sound variants, lays out a title bar with menu, record, play and
 * stop icons plus a hidden preferences panel, and redraws everything each frame. Every render pass
 * follows up to ten touch pointers, turns the first frame of a touch into a one-frame trigger in
 * padTriggered, and feeds those triggers to the menu, the title-bar buttons and the pads. The
 * in-memory gameData is shared by all methods; slider changes edit it, and saveSettings writes it
 * back and re-reads it. A song, the recorder and the playback object are started and stopped
 * together through setPlaybackState.
 */
package unnamed;

import android.opengl.GLES20;
import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.HashMap;

public class DrumGameScreen extends BaseScreen {

    /**
     * Used to switch screens, show messages and reach the pause menu.
     */
    public Game game;
    /**
     * Given an 800 by 480 world size in the constructor; its width and height drive all layout
     * below.
     */
    public ScreenViewport viewport;

    /**
     * Preferences panel built in createUi; whether it is visible is what the input methods test to
     * decide if the menu is open.
     */
    public Stage rootGroup;

    public InputStage inputStage;
    public SpriteBatch batch;

    public Music music;

    public FileHandle dataFile;
    public String gameDataPath;
    public JsonValue gameData;

    public SpriteActor background;
    public SpriteActor titleBar;
    public SpriteActor menuButton;
    /**
     * Two record icons at the same spot; updateRecordIcon swaps their visibility to make the icon
     * blink while recording.
     */
    public SpriteActor recordBlinkA, recordBlinkB;
    /**
     * Play and stop share one position, and each place that shows one of them hides the other.
     */
    public SpriteActor playButton, stopButton;
    public LabelActor scoreLabel;

    public DrumPad bassDrum, bassDrum2, hiTom, midTom, lowTom, floorTom;
    public DrumPad snare, rimshot, openHiHat, closeHiHat;
    public DrumPad crash1, crash2, splash;
    public DrumPad ride, china, cowbell, tambourine, stick;


    /**
     * Pads in creation order; the index order used when applying settings.
     */
    public ArrayList<DrumPad> drumPads = new ArrayList<>();
    /**
     * The same pads ordered by their z-index setting; used for drawing, for touch feedback and for
     * starting playback.
     */
    public ArrayList<DrumPad> sortedPads = new ArrayList<>();

    public SliderActor drumsVolumeBar;
    public SliderActor songsVolumeBar;
    public SpriteActor editDrumsButton;
    public SpriteActor exitButton;
    public boolean useAccel = false;
    public boolean pendingReset = false;
    public boolean pendingUpdate = false;
    /**
     * Per pointer, blocks pad hits and button triggers; set for all ten in show so a finger still
     * down from the previous screen cannot fire, and cleared in render once that pointer is
     * neither touched nor held by touchHelper.
     */
    public boolean[] padSuppressed = new boolean[10];

    /**
     * Set through setPendingMusic and consumed by checkPendingMusic on the next render, which
     * copies it into currentMusic.
     */
    public String pendingMusic = null;
    public String currentMusic = null;
    /**
     * A saved recording name waiting for checkPendingMusic to start it.
     */
    public String pendingRecording = null;

    public Recorder recorder;
    public Playback playback;
    /**
     * Pad name mapped to its list of loaded sound variants, filled by loadSounds.
     */
    public HashMap<String, ArrayList<SoundClip>> soundsByName = new HashMap<>();
    public FileHandle[] soundFiles;
    /**
     * Time in milliseconds of the last record-icon swap.
     */
    public long lastBlinkTime;
    public TouchHelper touchHelper;

    /**
     * Order matters here: the settings file must exist and be parsed before defaults are filled
     * in, createDrumPads must run before the per-pad soundid loop, and createUi and loadSounds
     * read the volumes and per-pad keys that the defaults guarantee.
     */
    public DrumGameScreen(final Game game) {
        this.game = game;

        viewport = new ScreenViewport();
        viewport.setWorldSize(false, 800f, 480f);
        batch = new SpriteBatch();
        inputStage = new InputStage(new StretchedBox(viewport.width, viewport.height));

        // Registered here and cleared again in hide.
        Engine.input.setInputProcessor(inputStage);
        Engine.input.setCatchBackKey(true);

        String path;
        // Android keeps the settings under an extra assets/ prefix; elsewhere they sit directly in
        // files/.
        if (Engine.app.getType() == Application.ApplicationType.Android) {
            path = "assets/files/";
            gameDataPath = path + "game_data.json";
        } else {
            path = "files/";
            gameDataPath = path + "game_data.json";
        }

        touchHelper = new TouchHelper(viewport);

        // On first run there is no local game_data.json, so the backup copy in the same folder is
        // copied over to become the working file.
        if (!Engine.files.local(gameDataPath).exists()) {
            Engine.files.local(path + "game_data_backup.json").copyTo(Engine.files.local(path + "game_data.json"));
        }
        dataFile = Engine.files.local(gameDataPath);
        gameData = new JsonReader().parse(Engine.files.local(gameDataPath));

        createDrumPads();
        // Each missing key is added as the string 100, written to disk, and the file is re-read so
        // gameData matches what was saved.
        if (!gameData.has("masterVolume")) {
            gameData.add("masterVolume", new JsonValue("100"));
            dataFile.writeString(gameData.toString(), false);
            dataFile = Engine.files.local(gameDataPath);
            gameData = new JsonReader().parse(Engine.files.local(gameDataPath));
        }
        if (!gameData.has("songsVolume")) {
            gameData.add("songsVolume", new JsonValue("100"));
            dataFile.writeString(gameData.toString(), false);
            dataFile = Engine.files.local(gameDataPath);
            gameData = new JsonReader().parse(Engine.files.local(gameDataPath));
        }
        // Assumes the JSON holds an object for every pad name; each one without a soundid gets the
        // default variant 0.
        for (int i = 0; i < drumPads.size(); i++) {
            if (!gameData.get(drumPads.get(i).getName()).has("soundid")) {
                gameData.get(drumPads.get(i).getName()).add("soundid", new JsonValue("0"));
                dataFile.writeString(gameData.toString(), false);
                dataFile = Engine.files.local(gameDataPath);
                gameData = new JsonReader().parse(Engine.files.local(gameDataPath));
            }
        }
        recorder = new Recorder();
        playback = new Playback(game);

        background = new SpriteActor(Game.instance().get("wallpaper.png", Texture.class));
        background.setSize(viewport.width, viewport.height);

        titleBar = new SpriteActor(Game.instance().get("titlebar.png", Texture.class));
        titleBar.setSize(viewport.width, 55f);
        // Places the 55-high bar flush with the top edge; with a 480 height its bottom is at y
        // 425.
        titleBar.setPosition(0, viewport.height - titleBar.getHeight());
        titleBar.setColor(1.0f, 1.0f, 1.0f, 0.9f);

        menuButton = new SpriteActor(Game.instance().get("ic_menu.png", Texture.class));
        menuButton.setSize(45f, 45f);
        // Centres the icon vertically in the bar: 55/2 minus 45/2 puts it 5 units above the bar's
        // bottom.
        menuButton.setPosition(10f, titleBar.getY() + (titleBar.getHeight() / 2 - menuButton.getHeight() / 2));

        recordBlinkA = new SpriteActor(Game.instance().get("ic_rec1.png", Texture.class));
        recordBlinkA.setSize(45f, 45f);
        // x is 10 plus 45 plus 10, so 65, one icon width and a gap to the right of the menu
        // button.
        recordBlinkA.setPosition(menuButton.getX() + recordBlinkA.getWidth() + 10f, titleBar.getY() + (titleBar.getHeight() / 2 - recordBlinkA.getHeight() / 2));

        recordBlinkB = new SpriteActor(Game.instance().get("ic_rec2.png", Texture.class));
        recordBlinkB.setSize(45f, 45f);
        // Sized and placed from recordBlinkA so the two blink frames overlap exactly.
        recordBlinkB.setPosition(menuButton.getX() + recordBlinkA.getWidth() + 10f, titleBar.getY() + (titleBar.getHeight() / 2 - recordBlinkA.getHeight() / 2));
        recordBlinkB.setVisible(false);

        playButton = new SpriteActor(Game.instance().get("ic_play.png", Texture.class));
        playButton.setSize(45f, 45f);
        // x is 65 plus 45 plus 10, so 120, next to the record icon.
        playButton.setPosition(recordBlinkA.getX() + playButton.getWidth() + 10f, titleBar.getY() + titleBar.getHeight() / 2 - playButton.getHeight() / 2);
        playButton.setVisible(true);

        stopButton = new SpriteActor(Game.instance().get("ic_stop.png", Texture.class));
        stopButton.setSize(45f, 45f);
        // Same spot as the play button; the two swap visibility.
        stopButton.setPosition(recordBlinkA.getX() + playButton.getWidth() + 10f, titleBar.getY() + titleBar.getHeight() / 2 - playButton.getHeight() / 2);
        stopButton.setVisible(false);

        createUi();

        // The sound file list must be read before loadSounds, which searches it.
        soundFiles = Engine.files.internal("sounds/").list();
        loadSounds();

    }


    @Override
    public void dispose() {
        batch.dispose();
        if (music != null) {
            music.dispose();
            music = null;
        }
        for (DrumPad p : drumPads) {
            if (p != null)
                p.dispose();
        }
        for (ArrayList<SoundClip> variations : soundsByName.values()) {
            for (SoundClip sound : variations) {
                sound.dispose();
            }
        }
    }

    @Override
    public void show() {
        for (int i = 0; i < 10; i++) {
            padSuppressed[i] = true;
        }
        dataFile = Engine.files.local(gameDataPath);
        // Re-reads the file so pad positions and volumes reflect what is on disk when the screen
        // is entered.
        gameData = new JsonReader().parse(Engine.files.local(gameDataPath));
        int masterVolume = gameData.getInt("masterVolume");

        for (int i = 0; i < drumPads.size(); i++) {
            drumPads.get(i).setPosition(gameData.get(drumPads.get(i).getName()).getFloat("x"), gameData.get(drumPads.get(i).getName()).getFloat("y"));
            // Pad volume scaled by the master volume: volume 80 with master 50 gives round(4000 /
            // 100f), so 40.
            drumPads.get(i).setVolume(Math.round(gameData.get(drumPads.get(i).getName()).getInt("volume") * masterVolume / 100f));
        }

        for (int i = 0; i < 10; i++) {
            // Clears any trigger left from before the screen was shown.
            padTriggered[i] = false; // reset hit-gate on enter
        }
    }

    @Override
    public void hide() {
        // Stops this screen's input stage from receiving events once the screen is hidden.
        Engine.input.setInputProcessor(null);
    }

    @Override
    public void render(float delta) {
        Engine.graphics.glClearColor(0f, 0f, 0f, 1f);
        Engine.graphics.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        viewport.apply();
        // The viewport must be applied before its camera is handed to the batch so drawing uses
        // the current projection.
        batch.setProjectionMatrix(viewport.camera);

        // Runs before any isHit or isHeld query this frame so they see the current pointer
        // positions.
        touchHelper.update();

        if (Engine.input.isKeyPressed(KeyEvent.KEYCODE_BACK)) {
            Engine.app.log("KeyPtess", "Back");
        }

        // Runs before the loop below rewrites padTriggered, so it acts on the triggers left from
        // the previous frame.
        handleMenuInput();

        // padHoldCounts counts consecutive touched frames per pointer; a finger held for three
        // frames counts 1, 2, 3 and triggers only on the frame where the count is 1, and only if
        // the pointer is not suppressed.
        for (int i = 0; i < 10; i++) {
            if (Engine.input.isTouched(i)) {
                padHoldCounts[i]++;
            } else {
                padHoldCounts[i] = 0;
                // Suppression is lifted only once the pointer is up and touchHelper no longer
                // holds it.
                if (!touchHelper.isHeld(i)) {
                    padSuppressed[i] = false;
                }
            }
            // Cleared every frame so a trigger lasts exactly one frame.
            padTriggered[i] = false;
            if (padHoldCounts[i] == 1 && !padSuppressed[i]) {
                padTriggered[i] = true;
                PadEvents.onPadTouched(i);
            }
        }

        // Title-bar buttons, then touch hits on pads, then any queued song or recording.
        handleButtons();
        updatePadTriggers();
        checkPendingMusic();

        updateRecordIcon();
        // Keyboard shortcuts trigger pads directly, without the touch checks.
        handlePadInput();
        if (playback.isActive()) {
            // The tick is posted to run later on the app thread; when a song is playing it also
            // gets the song position, otherwise only the wall-clock time.
            Engine.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (music != null && music.isPlaying()) {
                        playback.tick(System.currentTimeMillis(), music.getPosition());
                    } else
                        playback.tick(System.currentTimeMillis());

                }
            });
        }

        if (music != null) {
            if (music.isPlaying()) {
                // While a song plays, a completion listener is attached each frame; when the song
                // ends it stops everything through setPlaybackState, which also saves an active
                // recording.
                music.setOnCompletionListener(new Music.CompletionListener() {
                    @Override
                    public void onCompletion(Music music) {
                        setPlaybackState("stop");
                    }
                });
            }
        }

        // Drawing comes last so it shows the state changed by this frame's input.
        drawScene();
    }

    /**
     * When true, updatePadTriggers never sends a pad hit.
     */
    public boolean suppressSound = false;


    public int spare = 0;
    // Per pointer: [touching flag, last x, last y]
    public ArrayList<ArrayList<Integer>> padStates = new ArrayList<ArrayList<Integer>>();


    /**
     * Only queues the path; the song is loaded on the next render by checkPendingMusic.
     */
    public void setPendingMusic(String p) {
        pendingMusic = p;
    }

    /**
     * Only queues the name; checkPendingMusic starts it if playback is idle.
     */
    public void setPendingRecording(String p) {
        pendingRecording = p;
    }

    public void handleButtons() {
        // For each pointer that triggered this frame the buttons are tested as an else-if chain,
        // so one touch acts on at most one of play, record or stop.
        for (int i = 0; i < 10; i++) {
            if (padTriggered[i]) {
                if (playButton.isVisible() && touchHelper.isHit(playButton, i)) {
                    // Play leaves for PlayScreen; changeScreen stops any music, recording and
                    // playback first.
                    changeScreen(new PlayScreen(game));
                    if (game.pauseMenu != null) {
                        game.pauseMenu.setVisible(false);
                        game.pauseMenu.setPaused(true);
                    }
                } else if (recordBlinkA.isVisible() && touchHelper.isHit(recordBlinkA, i)) {
                    // Recording can start only when neither a recording nor a playback is running.
                    if (!recorder.isRecording() && !playback.isActive()) {
                        if (music != null && music.isPlaying()) {
                            // A running song is rewound to 0.1 and the position read back is
                            // handed to the recorder with the song path; without a song the
                            // recorder starts with no path at position 0.
                            music.setPosition(0.1f);
                            recorder.start(currentMusic, music.getPosition());
                        } else {
                            recorder.start(null, 0f);
                        }
                        // Recording shows the stop button so the next stop tap ends and saves it.
                        stopButton.setVisible(true);
                        playButton.setVisible(false);
                        game.showMessage("Start Recording.");
                    }
                } else if (stopButton.isVisible() && touchHelper.isHit(stopButton, i)) {
                    // Stops the song, saves an active recording and ends playback.
                    setPlaybackState("stop");
                    game.pauseMenu.setPaused(true);
                }
            }
        }
    }

    public void handleMenuInput() {
        // The menu icon toggles the panel; any other triggered touch while the panel is open
        // closes it unless it lands on the panel background named bg. Each close writes the
        // settings to disk.
        for (int i = 0; i < 10; i++) {
            if (padTriggered[i]) {
                if (touchHelper.isHit(menuButton, i)) {
                    if (rootGroup.isVisible()) {
                        rootGroup.setVisible(false);
                        saveSettings();
                    } else {
                        rootGroup.setVisible(true);
                    }
                } else if (rootGroup.isVisible() && !touchHelper.isOver(rootGroup.findActor("bg"), i)) {
                    rootGroup.setVisible(false);
                    saveSettings();
                }
            }
        }
        // Slider edits change gameData only in memory; they reach the file when the panel closes
        // or one of the buttons below saves.
        if (rootGroup.isVisible()) {
            if (drumsVolumeBar.hasChanged()) {
                gameData.get("masterVolume").setString(String.valueOf(drumsVolumeBar.getValue()));
                // Pads take effect at once, rescaled from their stored volumes.
                applyMasterVolume(drumsVolumeBar.getValue());
            }
            if (songsVolumeBar.hasChanged()) {
                gameData.get("songsVolume").setString(String.valueOf(songsVolumeBar.getValue()));
                if (music != null) {
                    // The slider's 0 to 100 value becomes the song's 0 to 1 volume, so 75 gives
                    // 0.75.
                    music.setVolume((float) songsVolumeBar.getValue() / 100);
                }
            }
            for (int i = 0; i < 10; i++) {
                if (padTriggered[i]) {
                    // Edit drums closes and saves the panel, then moves to the pad editor.
                    if (touchHelper.isHit(editDrumsButton, i)) {
                        rootGroup.setVisible(false);
                        saveSettings();
                        changeScreen(new DrumEditorScreen(game));
                        if (game.pauseMenu != null) {
                            game.pauseMenu.setVisible(false);
                            game.pauseMenu.setPaused(true);
                        }
                    }
                    // Settings are written before the app exits so slider changes are kept.
                    if (touchHelper.isHit(exitButton, i)) {
                        saveSettings();
                        Engine.app.exit();
                    }
                }
            }
        }
    }

    // Keyboard shortcuts for the pads
    public void handlePadInput() {

        if (Engine.input.isKeyJustPressed(KeyEvent.KEYCODE_E)) {
            ride.trigger();
        }
        if (Engine.input.isKeyJustPressed(KeyEvent.KEYCODE_D)) {
            openHiHat.trigger();
        }
        if (Engine.input.isKeyJustPressed(KeyEvent.KEYCODE_C)) {
            closeHiHat.trigger();
            // Closing the hi-hat also calls choke on the open hi-hat pad.
            openHiHat.choke();
        }

        if (Engine.input.isKeyJustPressed(KeyEvent.KEYCODE_M)) {
            bassDrum.trigger();
        }
        if (Engine.input.isKeyJustPressed(KeyEvent.KEYCODE_K) || Engine.input.isKeyJustPressed(KeyEvent.KEYCODE_L)) {
            snare.trigger();
        }
        if (Engine.input.isKeyJustPressed(KeyEvent.KEYCODE_T) || Engine.input.isKeyJustPressed(KeyEvent.KEYCODE_Y)) {
            crash1.trigger();
        }
        if (Engine.input.isKeyJustPressed(KeyEvent.KEYCODE_U) || Engine.input.isKeyJustPressed(KeyEvent.KEYCODE_I)) {
            crash2.trigger();
        }
        if (Engine.input.isKeyJustPressed(KeyEvent.KEYCODE_F)) {
            hiTom.trigger();
        }
        if (Engine.input.isKeyJustPressed(KeyEvent.KEYCODE_G)) {
            midTom.trigger();
        }
        if (Engine.input.isKeyJustPressed(KeyEvent.KEYCODE_H)) {
            lowTom.trigger();
        }
        if (Engine.input.isKeyJustPressed(KeyEvent.KEYCODE_J)) {
            floorTom.trigger();
        }
        if (Engine.input.isKeyJustPressed(KeyEvent.KEYCODE_O)) {
            china.trigger();
        }

    }

    /**
     * Pad volume is the stored per-pad volume times the master percentage, rounded: 55 at master
     * 50 is 2750 / 100f, 27.5, which rounds to 28.
     */
    public void applyMasterVolume(int masterVolume) {
        for (int i = 0; i < drumPads.size(); i++) {
            int volume = gameData.get(drumPads.get(i).getName()).getInt("volume");
            drumPads.get(i).setVolume(Math.round((volume * masterVolume) / 100f));
        }
    }

    public void saveSettings() {
        // Overwrites the whole file (false means no append), then parses it again so gameData and
        // the file hold the same data.
        dataFile.writeString(gameData.toString(), false);
        dataFile = Engine.files.local(gameDataPath);
        gameData = new JsonReader().parse(Engine.files.local(gameDataPath));
    }

    public void changeScreen(Screen screen) {
        // Stops song, recording and playback before the switch, so an active recording is saved
        // when leaving.
        setPlaybackState("stop");
        game.setScreen(screen);
        if (game.screen != null) {
            game.screen.dispose();
            game.screen = null;
        }
    }

    /**
     * Each pad's name is both its key in gameData and the prefix of its sound files; the number is
     * a label from 1 to 18.
     */
    public void createDrumPads() {
        bassDrum = new DrumPad(new SpriteActor(Game.instance().get("bass_drum.png", Texture.class)));
        bassDrum.setName("bass_drum");
        bassDrum.setNumber("1");
        bassDrum2 = new DrumPad(new SpriteActor(Game.instance().get("bass_drum2.png", Texture.class)));
        bassDrum2.setName("bass_drum2");
        bassDrum2.setNumber("2");
        snare = new DrumPad(new SpriteActor(Game.instance().get("snare.png", Texture.class)));
        snare.setName("snare");
        snare.setNumber("3");
        rimshot = new DrumPad(new SpriteActor(Game.instance().get("rimshot.png", Texture.class)));
        rimshot.setName("rimshot");
        rimshot.setNumber("4");
        hiTom = new DrumPad(new SpriteActor(Game.instance().get("hi_tom.png", Texture.class)));
        hiTom.setName("hi_tom");
        hiTom.setNumber("5");
        midTom = new DrumPad(new SpriteActor(Game.instance().get("mid_tom.png", Texture.class)));
        midTom.setName("mid_tom");
        midTom.setNumber("6");
        lowTom = new DrumPad(new SpriteActor(Game.instance().get("low_tom.png", Texture.class)));
        lowTom.setName("low_tom");
        lowTom.setNumber("7");
        floorTom = new DrumPad(new SpriteActor(Game.instance().get("floor_tom.png", Texture.class)));
        floorTom.setName("floor_tom");
        floorTom.setNumber("8");
        openHiHat = new DrumPad(new SpriteActor(Game.instance().get("open_hh.png", Texture.class)));
        openHiHat.setName("open_hh");
        openHiHat.setNumber("9");
        closeHiHat = new DrumPad(new SpriteActor(Game.instance().get("close_hh.png", Texture.class)));
        closeHiHat.setName("close_hh");
        closeHiHat.setNumber("10");
        crash1 = new DrumPad(new SpriteActor(Game.instance().get("crash1.png", Texture.class)));
        crash1.setName("crash1");
        crash1.setNumber("11");
        crash2 = new DrumPad(new SpriteActor(Game.instance().get("crash2.png", Texture.class)));
        crash2.setName("crash2");
        crash2.setNumber("12");
        splash = new DrumPad(new SpriteActor(Game.instance().get("splash.png", Texture.class)));
        splash.setName("splash");
        splash.setNumber("13");
        ride = new DrumPad(new SpriteActor(Game.instance().get("ride.png", Texture.class)));
        ride.setName("ride");
        ride.setNumber("14");
        china = new DrumPad(new SpriteActor(Game.instance().get("china.png", Texture.class)));
        china.setName("china");
        china.setNumber("15");
        cowbell = new DrumPad(new SpriteActor(Game.instance().get("cowbell.png", Texture.class)));
        cowbell.setName("cowbell");
        cowbell.setNumber("16");
        tambourine = new DrumPad(new SpriteActor(Game.instance().get("tambourine.png", Texture.class)));
        tambourine.setName("tambourine");
        tambourine.setNumber("17");
        stick = new DrumPad(new SpriteActor(Game.instance().get("stick.png", Texture.class)));
        stick.setName("stick");
        stick.setNumber("18");
        // Clearing first keeps the list at eighteen entries with no duplicates if this runs again.
        drumPads.clear();
        drumPads.add(bassDrum);
        drumPads.add(bassDrum2);
        drumPads.add(snare);
        drumPads.add(rimshot);
        drumPads.add(hiTom);
        drumPads.add(midTom);
        drumPads.add(lowTom);
        drumPads.add(floorTom);
        drumPads.add(openHiHat);
        drumPads.add(closeHiHat);
        drumPads.add(crash1);
        drumPads.add(crash2);
        drumPads.add(splash);
        drumPads.add(ride);
        drumPads.add(china);
        drumPads.add(cowbell);
        drumPads.add(tambourine);
        drumPads.add(stick);
    }

    public void drawScene() {
        // Painter's order: background, then pads from lowest to highest z-index, then the title
        // bar and its icons, then the score, and the panel last so it covers everything.
        batch.begin();
        background.draw(batch, 1f);

        for (int i = 0; i < sortedPads.size(); i++) {
            if (sortedPads.get(i).isVisible()) {
                sortedPads.get(i).draw(batch, 1f);
            }
        }

        titleBar.draw(batch, 1f);
        menuButton.draw(batch, 1f);

        if (playButton.isVisible())
            playButton.draw(batch, 1f);
        if (recordBlinkA.isVisible())
            recordBlinkA.draw(batch, 1f);
        if (recordBlinkB.isVisible())
            recordBlinkB.draw(batch, 1f);

        if (stopButton.isVisible())
            stopButton.draw(batch, 1f);
        scoreLabel.draw(batch, 1f);

        if (rootGroup.isVisible())
            rootGroup.draw(batch, 1f);

        batch.end();
    }

    /**
     * Uses String.matches, so the name is treated as a regular expression in which each dot
     * matches any character; returns the first file in list order that matches, or null.
     */
    public FileHandle findSoundFile(FileHandle[] array, String soundFileName) {
        for (FileHandle file : array) {
            if (file.name().matches(soundFileName)) {
                return file;
            }
        }
        return null;
    }

    /**
     * Starts a pending song or a pending saved recording, if any.
     */
    public void checkPendingMusic() {
        // Copied into a final local so the posted runnable keeps the path after pendingMusic is
        // cleared, which ensures the song is loaded only once.
        final String musicPath = pendingMusic;
        if (musicPath != null) {
            currentMusic = musicPath;
            pendingMusic = null;
            Engine.app.postRunnable(new Runnable() {
                public void run() {
                    FileHandle file = Engine.files.absolute(musicPath);

                    if (musicPath.contains("file:///android_asset/")) {
                        file = Engine.files.internal(musicPath.replace("file:///android_asset/", ""));
                    }

                    if (file.exists()) {
                        // Any previous song is freed before it is replaced.
                        if (music != null) {
                            music.dispose();
                        }
                        music = Engine.audio.newMusic(file);
                        // Stored percentage to a 0 to 1 volume: 80 becomes 0.8.
                        music.setVolume(gameData.getFloat("songsVolume") / 100);

                        // Starts the song and shows stop instead of play.
                        setPlaybackState("play");
                        playButton.setVisible(false);
                        stopButton.setVisible(true);
                    } else {
                        game.showToast("Cannot play musik, music not found!!");
                    }
                }
            });
        }
        // A saved recording starts only if playback is idle, and the request is cleared either
        // way, so one made during playback is dropped.
        if (pendingRecording != null) {
            if (!playback.isActive()) {
                playback.startPlayback(sortedPads, pendingRecording);
                playButton.setVisible(false);
                stopButton.setVisible(true);
                game.showMessage("Play saved recorder");
            }
            pendingRecording = null;
        }
    }

    /**
     * Like the loader in checkPendingMusic, but seeks to pos and plays directly; a missing file
     * shows a message and stops everything, and a null path does nothing.
     */
    public void playMusic(String path, float pos) {
        if (path != null) {
            FileHandle file = Engine.files.absolute(path);
            if (path.contains("file:///android_asset/")) {
                file = Engine.files.internal(path.replace("file:///android_asset/", ""));
            }

            if (file.exists()) {
                if (music != null) {
                    music.dispose();
                }
                music = Engine.audio.newMusic(file);
                music.setVolume(gameData.getFloat("songsVolume") / 100);
                music.setPosition(pos);
                music.play();
            } else {
                game.showMessage("Cannot play musik, music not found!!");
                setPlaybackState("stop");
            }
        }
    }

    /**
     * Variants are probed as name_0.wav, name_1.wav and so on until the first gap, so they must be
     * numbered from 0 with no holes: snare_0, snare_1 and snare_3 load only two.
     */
    public void loadSounds() {
        soundsByName.clear();
        for (DrumPad pad : drumPads) {
            ArrayList<SoundClip> variations = new ArrayList<>();
            int i = 0;
            while (findSoundFile(soundFiles, pad.getName() + "_" + i + ".wav") != null) {
                variations.add(Engine.audio.newSound(findSoundFile(soundFiles, pad.getName() + "_" + i + ".wav")));
                i++;
            }
            soundsByName.put(pad.getName(), variations);
        }

        int masterVolume = gameData.getInt("masterVolume");
        for (int i = 0; i < drumPads.size(); i++) {
            // Applies each pad's stored size, position, rotation, scaled volume and chosen
            // variant.
            drumPads.get(i).setScale(gameData.get(drumPads.get(i).getName()).getFloat("size"));
            drumPads.get(i).setPosition(gameData.get(drumPads.get(i).getName()).getFloat("x"), gameData.get(drumPads.get(i).getName()).getFloat("y"));
            drumPads.get(i).setRotation(gameData.get(drumPads.get(i).getName()).getFloat("rotate"));
            drumPads.get(i).setVolume(Math.round(gameData.get(drumPads.get(i).getName()).getInt("volume") * masterVolume / 100f));
            String id_str = gameData.get(drumPads.get(i).getName()).getString("soundid");
            drumPads.get(i).setSoundId(Integer.parseInt(id_str));
            // soundid indexes the pad's variant list, so it must be below the number of variants
            // found or ArrayList.get throws.
            drumPads.get(i).setSounds(soundsByName.get(drumPads.get(i).getName()).get(Integer.parseInt(id_str)));
            drumPads.get(i).setColor(1.0f, 1.0f, 1.0f, 0.9f);
        }

        // Builds sortedPads in z-index order; each pass adds every pad whose z-index equals the
        // counter at that moment, so pad A at 1 and pad B at 0 take two passes and give B then A.
        // The values must be exactly 0 up to the pad count minus one, each once, or the counter
        // stops advancing and the loop does not end.
        sortedPads.clear();
        int zIndexCounter = 0;
        do {
            for (int i = 0; i < drumPads.size(); i++) {
                if (gameData.get(drumPads.get(i).getName()).getInt("z-index") == zIndexCounter) {
                    // Visibility is read from the settings while sorting; hidden pads stay in
                    // sortedPads but drawScene skips them.
                    drumPads.get(i).setVisible(gameData.get(drumPads.get(i).getName()).getBoolean("visible"));
                    sortedPads.add(drumPads.get(i));
                    zIndexCounter++;
                }
            }
        } while (zIndexCounter < drumPads.size());

    }

    /**
     * play starts a loaded song and swaps the buttons; stop halts and frees the song, stops and
     * saves an active recording, ends playback and shows the play button. Any other value is only
     * logged.
     */
    public void setPlaybackState(String p) {
        Engine.app.log("Sound Status", p);
        if (p == "play") {
            if (music != null) {
                music.play();
                stopButton.setVisible(true);
                playButton.setVisible(false);
            }

        } else if (p == "stop") {

            if (music != null) {
                music.stop();
            }
            if (music != null) {
                music.dispose();
                music = null;
            }
            if (recorder.isRecording()) {
                recorder.stop();
                recorder.save(); // Save current recorder
                game.showToast("Recorder saved!");
            }
            if (playback.isActive()) {
                playback.stop();
            }

            stopButton.setVisible(false);
            playButton.setVisible(true);
        }
    }

    /**
     * Same as setPlaybackState with stop.
     */
    public void stopPlayback() {
        setPlaybackState("stop");
    }

    /**
     * Per pointer, true only during the frame its touch begins.
     */
    public boolean[] padTriggered = new boolean[10];
    /**
     * Per pointer, the number of consecutive frames it has been touched, reset to 0 on release.
     */
    public int[] padHoldCounts = new int[10];

    /**
     * Sends a pad hit for a new touch, or for one that has moved more than 80 units on either axis
     * since the last frame, so sliding a finger across pads hits again. With a last x of 100 and a
     * new x of 185, 100 is below 185 minus 80, so it counts.
     */
    public void updatePadTriggers() {
        boolean hit;
        for (int i = 0; i < 10; i++) {
            // Fills padStates with ten entries of flag, x and y, each 0; once the list holds ten
            // this adds nothing.
            if (padStates.size() < 10) {
                ArrayList<Integer> stateList = new ArrayList<Integer>();
                stateList.add(0, 0);
                stateList.add(1, 0);
                stateList.add(2, 0);
                padStates.add(i, stateList);
            }
        }
        // Pointers that are up get their touching flag cleared before the hit test below.
        for (int i = 0; i < 10; i++) {
            if (!Engine.input.isTouched(i)) {
                padStates.get(i).set(0, 0);
            }
        }
        for (int i = 0; i < 10; i++) {
            if (Engine.input.isTouched(i)) {
                // A new touch, or one that moved more than 80 px, counts as a hit
                if (padStates.get(i).get(0) == 0 || padStates.get(i).get(1) < Engine.input.getX(i) - 80 || padStates.get(i).get(1) > Engine.input.getX(i) + 80 || padStates.get(i).get(2) < Engine.input.getY(i) - 80 || padStates.get(i).get(2) > Engine.input.getY(i) + 80) {
                    hit = false;
                    // While the panel is open, a hit is vetoed if any pointer is over the panel
                    // background or its title, not only this one.
                    if (rootGroup.isVisible()) {
                        if (touchHelper.isOverAny(rootGroup.findActor("bg")) || touchHelper.isOverAny(rootGroup.findActor("title"))) {
                            hit = false;
                        } else {
                            hit = true;
                        }
                    } else {
                        hit = true;
                    }
                    // Hits are also dropped when sound is suppressed, when this pointer is
                    // suppressed, or when it lands on the title bar.
                    if (suppressSound) {
                        hit = false;
                    }
                    if (padSuppressed[i]) {
                        hit = false;
                    }
                    if (touchHelper.isHit(titleBar, i)) {
                        hit = false;
                    }

                    if (hit) {
                        if (music != null && music.isPlaying()) {
                            // The song position, or 0 with no song playing, is passed along with
                            // the pads and recorder so a recording can note where in the song the
                            // hit fell.
                            PadFeedback.INSTANCE.pulse(touchHelper, i, sortedPads, recorder, music.getPosition());
                        } else {
                            PadFeedback.INSTANCE.pulse(touchHelper, i, sortedPads, recorder, 0f);
                        }
                    }

                }
                // Flagging the pointer as touching means the next frame counts it only if it moves
                // beyond the 80-unit range.
                padStates.get(i).set(0, 1);
            }
            if (!Engine.input.isTouched(i)) {
                padStates.get(i).set(0, 0);
            }
            // Position is stored every frame, touched or not, as the reference for the next
            // frame's movement check.
            padStates.get(i).set(1, Engine.input.getX(i));
            padStates.get(i).set(2, Engine.input.getY(i));
        }
    }

    public void updateRecordIcon() {
        // While recording, the two icons swap once more than 1000 ms have passed since the last
        // swap; otherwise the first icon stays shown.
        if (recorder.isRecording()) {
            if (System.currentTimeMillis() - lastBlinkTime > 1000) {
                if (recordBlinkA.isVisible()) {
                    recordBlinkA.setVisible(false);
                    recordBlinkB.setVisible(true);
                } else {
                    recordBlinkA.setVisible(true);
                    recordBlinkB.setVisible(false);
                }
                lastBlinkTime = System.currentTimeMillis();
            }
        } else {
            recordBlinkA.setVisible(true);
            recordBlinkB.setVisible(false);
        }

    }

    /**
     * Builds the preferences panel and the score label; the panel starts hidden and is opened from
     * the menu icon.
     */
    public final void createUi() {

        Actor modal_bg = new SpriteActor(Game.instance().get("bg_transparent.png", Texture.class));
        modal_bg.setName("bg");
        modal_bg.setColor(1.0f, 1.0f, 1.0f, 0.95f);
        modal_bg.setSize(600, 220);
        // Centres a 600 by 220 panel: in an 800 by 480 world that puts it at x 100, y 130.
        modal_bg.setPosition((viewport.width / 2) - modal_bg.getWidth() / 2, (viewport.height / 2) - modal_bg.getHeight() / 2);

        Actor modal_title_menubar = new SpriteActor(Game.instance().get("bg_transparent.png", Texture.class));
        modal_title_menubar.setName("title");
        modal_title_menubar.setAlignment(Theme.ALIGN_CENTER);
        modal_title_menubar.setSize(modal_bg.getWidth(), 40);
        // A 40-high title strip sits on top of the panel, at y 350 in the 800 by 480 case.
        modal_title_menubar.setPosition(modal_bg.getX(), modal_bg.getY() + modal_bg.getHeight());


        Actor bgBack = new SpriteActor(Game.instance().get("panel.png", Texture.class));
        bgBack.setName("bgBack");
        bgBack.setColor(1.0f, 1.0f, 1.0f, 0.95f);
        bgBack.setSize(600, 240);
        // The 240-high backing starts 200 below the title strip's top, reaching from y 150 to 390
        // in the 800 by 480 case, and spans the panel and the strip.
        bgBack.setPosition(modal_title_menubar.getX(), modal_title_menubar.getY() - bgBack.getHeight() + 40);

        LabelActor modal_title_label = new LabelActor(Engine.files.internal("fonts/tahoma.fnt"));
        modal_title_label.setText("Preferences");
        modal_title_label.style.getFont().setScale(0.7f);
        modal_title_label.setName("title");
        modal_title_label.setPosition(modal_title_menubar.getX() + modal_title_menubar.getWidth() / 2 - modal_title_label.getWidth() / 2,
                modal_title_menubar.getY() + modal_title_menubar.getHeight() / 2 + modal_title_label.getHeight() / 2 - 15f);

        LabelActor done = new LabelActor(Engine.files.internal("fonts/tahoma.fnt"));
        done.setText("Done");
        done.style.getFont().setScale(0.7f);
        done.style.setColor(Theme.TEXT_COLOR); // Text color
        done.setName("btn_done");
        done.setPosition(modal_title_menubar.getX() + 40f,
                modal_title_menubar.getY() + modal_title_menubar.getHeight() / 2 + done.getHeight() / 2 - 15f);


        Actor drumsVolumeIcon = new SpriteActor(Game.instance().get("img_drumsVolume.png", Texture.class));
        drumsVolumeIcon.setSize(32, 32);
        drumsVolumeIcon.setPosition(modal_bg.getX() + 30f, modal_bg.getY() + (modal_bg.getHeight() - (drumsVolumeIcon.getHeight() + 20f)));

        LabelActor drumsVolumeLabel = new LabelActor(Engine.files.internal("fonts/tahoma.fnt"));
        drumsVolumeLabel.setText("Drums Volume");
        drumsVolumeLabel.style.getFont().setScale(0.7f);
        drumsVolumeLabel.setName("txt_drums_volume");
        drumsVolumeLabel.setPosition(drumsVolumeIcon.getX() + drumsVolumeIcon.getWidth() + 10f,
                drumsVolumeIcon.getY() + drumsVolumeIcon.getHeight() / 2 + drumsVolumeLabel.getHeight() / 2);

        Actor songsVolumeIcon = new SpriteActor(Game.instance().get("img_songsVolume.png", Texture.class));
        songsVolumeIcon.setSize(32, 32);
        songsVolumeIcon.setPosition(drumsVolumeIcon.getX(), drumsVolumeIcon.getY() - (songsVolumeIcon.getHeight() + 27));

        LabelActor songsVolumeLabel = new LabelActor(Engine.files.internal("fonts/tahoma.fnt"));
        songsVolumeLabel.setText("Songs Volume");
        songsVolumeLabel.style.getFont().setScale(0.7f);
        songsVolumeLabel.setName("txt_songs_volume");
        songsVolumeLabel.setPosition(songsVolumeIcon.getX() + songsVolumeIcon.getWidth() + 10f,
                songsVolumeIcon.getY() + songsVolumeIcon.getHeight() / 2 + songsVolumeLabel.getHeight() / 2);


        drumsVolumeBar = new SliderActor(new SpriteActor(Game.instance().get("img_trackbar_bg.png", Texture.class)), new SpriteActor(Game.instance().get("img_scrollbar.png", Texture.class)), touchHelper);
        drumsVolumeBar.setTrackSize(300, 10);
        // The 300-wide track is right-aligned 30 units inside the panel and centred on the label's
        // height.
        drumsVolumeBar.setPosition(modal_bg.getX() + (modal_bg.getWidth() - drumsVolumeBar.getWidth() - 30f), drumsVolumeLabel.getY() - drumsVolumeLabel.getHeight() / 2 - drumsVolumeBar.getHeight() / 2);
        // Sliders start from the stored percentages so the panel shows the saved volumes.
        drumsVolumeBar.setValue(gameData.getInt("masterVolume"));
        drumsVolumeBar.setName("tb_drums_volume");

        songsVolumeBar = new SliderActor(new SpriteActor(Game.instance().get("img_trackbar_bg.png", Texture.class)), new SpriteActor(Game.instance().get("img_scrollbar.png", Texture.class)), touchHelper);
        songsVolumeBar.setTrackSize(300, 10);
        songsVolumeBar.setPosition(modal_bg.getX() + (modal_bg.getWidth() - songsVolumeBar.getWidth() - 30f), songsVolumeLabel.getY() - songsVolumeLabel.getHeight() / 2 - songsVolumeBar.getHeight() / 2);
        songsVolumeBar.setValue(gameData.getInt("songsVolume"));
        songsVolumeBar.setName("tb_songs_volume");

        editDrumsButton = new SpriteActor(Game.instance().get("btn_edit_drums.png", Texture.class));
        editDrumsButton.setName("btn_edit_drums");
        // Scales the image to 42 high and keeps its aspect ratio: a 200 by 84 image becomes 100 by
        // 42.
        editDrumsButton.setSize(editDrumsButton.getWidth() / (editDrumsButton.getHeight() / 42f), 42f);
        editDrumsButton.setPosition(modal_bg.getX() + (modal_bg.getWidth() - editDrumsButton.getWidth() - 30f),
                songsVolumeBar.getY() - (editDrumsButton.getHeight() + 40f));

        exitButton = new SpriteActor(Game.instance().get("btn_exit.png", Texture.class));
        exitButton.setName("btn_exit");
        exitButton.setSize(exitButton.getWidth() / (exitButton.getHeight() / 42f), 42f);
        // Exit sits at the panel's left edge, on the same row as the edit button.
        exitButton.setPosition(modal_bg.getX() + 30f,
                songsVolumeBar.getY() - (editDrumsButton.getHeight() + 40f));
        int masterVolume = gameData.getInt("masterVolume");

        Actor bg = new SpriteActor(Game.instance().get("bg_black.png", Texture.class));
        bg.setName("bg");
        bg.setSize(500, 200);
        bg.setPosition((viewport.width / 2) - modal_title_menubar.getWidth() / 2, (viewport.height / 2) - modal_title_menubar.getHeight() / 2);

        Actor scrollbarWhiteBg = new SpriteActor(Game.instance().get("img_trackbar_bg.png", Texture.class));
        scrollbarWhiteBg.setSize(modal_title_menubar.getWidth() / 1.5f, modal_title_menubar.getHeight() / 1.5f);
        scrollbarWhiteBg.setPosition(modal_title_menubar.getX() + modal_title_menubar.getWidth() / 2 - modal_title_menubar.getWidth() / 2, scrollbarWhiteBg.getY() - 80f);
        scrollbarWhiteBg.setName("scoller_bg");

        Actor scroller = new SpriteActor(Game.instance().get("img_scrollbar.png", Texture.class));
        scroller.setName("scoller");
        scroller.setSize(modal_title_menubar.getWidth() / 1.5f, modal_title_menubar.getHeight() / 1.5f);
        scroller.setPosition(modal_title_menubar.getX() + ((masterVolume / 100f) * modal_title_menubar.getWidth() - (modal_title_menubar.getWidth() / 2)),
                modal_title_menubar.getY() + modal_title_menubar.getHeight() / 2 - modal_title_menubar.getHeight() / 2);

        Actor yes = new SpriteActor(Game.instance().get("btn_yes.png", Texture.class));
        yes.setName("btn_yes");
        yes.setSize(48, 48);
        yes.setPosition(modal_title_menubar.getX() + modal_title_menubar.getWidth() - (yes.getWidth() + 5f), modal_title_menubar.getY() + modal_title_menubar.getHeight() - (yes.getHeight() + 5f));

        Actor no = new SpriteActor(Game.instance().get("btn_no.png", Texture.class));
        no.setName("btn_no");
        no.setSize(48, 48);
        no.setPosition(modal_title_menubar.getX() + 5f, yes.getY());

        scoreLabel = new LabelActor(Engine.files.internal("fonts/arial_black.fnt"));
        scoreLabel.setText("");
        scoreLabel.style.getFont().setScale(0.8f, 0.8f);
        // The empty score label sits at the right of the title bar, 20 units in from the edge;
        // drawScene draws it every frame.
        scoreLabel.setPosition(viewport.width - scoreLabel.getWidth() - 20, titleBar.getY() + scoreLabel.getHeight() + (titleBar.getHeight() / 2 - scoreLabel.getHeight() / 2));

        // Only the actors added here make up the panel that drawScene draws, so the panel
        // background named bg is the one the touch checks look up.
        rootGroup = new Stage();
        rootGroup.addActor(bgBack);
        rootGroup.addActor(modal_bg);
        rootGroup.addActor(songsVolumeIcon);
        rootGroup.addActor(modal_title_menubar);
        rootGroup.addActor(drumsVolumeIcon);
        rootGroup.addActor(done);
        rootGroup.addActor(drumsVolumeLabel);
        rootGroup.addActor(modal_title_label);
        rootGroup.addActor(songsVolumeLabel);
        rootGroup.addActor(drumsVolumeBar);
        rootGroup.addActor(songsVolumeBar);
        rootGroup.addActor(editDrumsButton);
        rootGroup.addActor(exitButton);
        rootGroup.setVisible(false);
    }

}
