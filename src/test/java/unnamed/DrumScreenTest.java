/*
 * Robolectric tests that drive DrumGameScreen through Host, which presses, moves and lifts
 * pointers, presses keys, runs frames and logs each sound played. They cover pad hits and volumes,
 * the menu sliders and saved settings, recording a take with and without a song, the PlayScreen
 * list, and replay. The song-time checks take one frame as 16 milliseconds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.KeyEvent;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class DrumScreenTest {
    private Host host;
    private DrumGameScreen drums;

    @Before
    public void start() {
        host = new Host();
        drums = host.screen(DrumGameScreen.class);
    }

    /**
     * Taps at the given fraction of the track's width on its centre line; SliderActor turns that
     * into round(fraction times 100), so 0.5 gives 50.
     */
    private void tapSlider(SliderActor slider, float fraction) {
        host.tap(slider.getX() + slider.getWidth() * fraction, slider.getY() + slider.getHeight() / 2);
    }

    /**
     * Expects exactly one file in the recordings folder, so use it only in a test that has saved a
     * single take.
     */
    private Recorder.Recording savedRecording() {
        FileHandle[] saved = Engine.files.local(Recorder.FOLDER).list();
        assertEquals(1, saved.length);
        return new Gson().fromJson(saved[0].readString(), Recorder.Recording.class);
    }

    /**
     * Taps the first PlayScreen entry whose name ends with the suffix, then looks the drum screen
     * up again and runs two frames before returning. It fails when nothing matches.
     */
    private void pick(String name) {
        PlayScreen list = host.screen(PlayScreen.class);
        for (LabelActor item : list.items) {
            if (item.getName().endsWith(name)) {
                host.tapCentre(item);
                drums = host.screen(DrumGameScreen.class);
                host.frames(2);
                return;
            }
        }
        throw new AssertionError("not listed: " + name);
    }

    @Test
    public void tapPlaysThePadAtItsVolume() {
        host.tapCentre(drums.snare);
        assertEquals(1, host.plays("sounds/snare_0.wav").size());
        // This is the snare's default volume at full master volume; the volume tests below scale
        // from this 0.9.
        assertEquals(0.9f, host.plays("sounds/snare_0.wav").get(0).leftVolume, 0.001f);
    }

    @Test
    public void keysPlayTheirPads() {
        // Four keys map to four different pads, and each pad plays exactly once.
        host.key(KeyEvent.KEYCODE_E);
        host.key(KeyEvent.KEYCODE_D);
        host.key(KeyEvent.KEYCODE_C);
        host.key(KeyEvent.KEYCODE_L);
        assertEquals(1, host.plays("sounds/ride_0.wav").size());
        assertEquals(1, host.plays("sounds/open_hh_0.wav").size());
        assertEquals(1, host.plays("sounds/close_hh_0.wav").size());
        assertEquals(1, host.plays("sounds/snare_0.wav").size());
    }

    @Test
    public void preferencesScaleVolumesAndAreSavedOnClose() {
        host.tapCentre(drums.menuButton);
        assertTrue(drums.rootGroup.isVisible());
        tapSlider(drums.drumsVolumeBar, 0.5f);
        tapSlider(drums.songsVolumeBar, 0.25f);
        // A master volume of 50 scales the snare's 0.9 to 45 on the 0 to 100 scale.
        assertEquals(45, drums.snare.getVolume());
        host.tapCentre(drums.menuButton);
        assertFalse(drums.rootGroup.isVisible());

        // Closing the menu writes both slider values to gameDataPath, and a new screen reads them
        // back, with the snare again at 45.
        JsonValue saved = new JsonReader().parse(Engine.files.local(drums.gameDataPath));
        assertEquals(50, saved.getInt("masterVolume"));
        assertEquals(25, saved.getInt("songsVolume"));
        DrumGameScreen next = new DrumGameScreen(host.activity.game);
        assertEquals(50, next.drumsVolumeBar.getValue());
        assertEquals(45, next.snare.getVolume());

        // Exit, tapped from the open menu, finishes the activity.
        host.tapCentre(drums.menuButton);
        host.tapCentre(drums.exitButton);
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void recordKeepsEachTapAndStopSavesIt() throws Exception {
        host.tapCentre(drums.recordBlinkA);
        assertTrue(drums.recorder.isRecording());
        assertTrue(drums.stopButton.isVisible());
        host.tapCentre(drums.snare);
        // The pause makes sure the second hit gets a later clock time than the first.
        Thread.sleep(30);
        host.tapCentre(drums.bassDrum);
        host.tapCentre(drums.stopButton);

        assertFalse(drums.recorder.isRecording());
        assertEquals("Recorder saved!", ShadowToast.getTextOfLatestToast());
        Recorder.Recording take = savedRecording();
        assertNull(take.song);
        assertEquals("snare", take.hits.get(0).pad);
        assertEquals("bass_drum", take.hits.get(1).pad);
        assertTrue(take.hits.get(1).time > take.hits.get(0).time);
        // Length is clock time measured at stop, so it is at least the last hit's time.
        assertTrue(take.length >= take.hits.get(1).time);
    }

    @Test
    public void playOpensSongsAndRecordings() {
        host.tapCentre(drums.recordBlinkA);
        host.tapCentre(drums.snare);
        host.tapCentre(drums.stopButton);

        host.tapCentre(drums.playButton);
        PlayScreen list = host.screen(PlayScreen.class);
        // The list holds two song entries plus one per saved take; with ten takes, the drag test
        // below sees twelve.
        assertEquals(3, list.items.size());
        host.tapCentre(list.back);
        drums = host.screen(DrumGameScreen.class);
        host.tapCentre(drums.playButton);
        pick("demo_beat.wav");
        assertTrue(drums.music.isPlaying());
        assertTrue(drums.stopButton.isVisible());
        MediaPlayer first = drums.music.player;
        drums.setPendingMusic(PlayScreen.ASSET_URL + "songs/slow_groove.wav");
        host.frames(2);
        // A pending song replaces the playing one, and the old MediaPlayer reaches END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        host.tapCentre(drums.menuButton);
        tapSlider(drums.songsVolumeBar, 0.5f);
        // The song slider sets the player volume directly: 0.5 at the midpoint.
        assertEquals(0.5f, shadowOf(drums.music.player).getLeftVolume(), 0.02f);
        host.tapCentre(drums.menuButton);
        host.tapCentre(drums.stopButton);
        assertNull(drums.music);

        host.tapCentre(drums.playButton);
        pick(".json");
        assertTrue(drums.playback.isActive());
        // Allows up to 200 frames for the replay to pass the take's length and stop itself.
        for (int i = 0; i < 200 && drums.playback.isActive(); i++) {
            host.frames(1);
        }
        assertFalse(drums.playback.isActive());
        // Two snare plays: the recorded tap and its replay.
        assertEquals(2, host.plays("sounds/snare_0.wav").size());
        assertTrue(drums.playButton.isVisible());

        // A song file that does not exist gives a toast instead of playing.
        drums.setPendingMusic(PlayScreen.ASSET_URL + "songs/missing.wav");
        host.frames(2);
        assertEquals("Cannot play musik, music not found!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aDragBringsTheLastOfTenRecordingsOnScreenAndATapPlaysIt() {
        Recorder.Recording take = new Recorder.Recording();
        // The same take object is saved after each add, so take_i holds i plus one hits, all at
        // time 0.
        for (int i = 0; i < 10; i++) {
            take.hits.add(new Recorder.Hit("snare", 0));
            Engine.files.local(Recorder.FOLDER + "take_" + i + ".json").writeString(new Gson().toJson(take), false);
        }
        host.tapCentre(drums.playButton);
        PlayScreen list = host.screen(PlayScreen.class);
        // Index 11 is the twelfth and last entry, not yet on screen.
        LabelActor last = list.items.get(11);
        assertFalse(last.isVisible());
        // Up by 200 from an entry to where the 6th entry stands once the list has moved its
        // furthest (190), so the drag ends on an entry.
        float x = last.getHitArea().getX() + last.getHitArea().getWidth() / 2;
        host.touch(true, 0, x, 140, 800, 480);
        for (int y = 160; y <= 340; y += 20) {
            host.frames(1);
            host.touch(null, 0, x, y, 800, 480);
        }
        host.frames(1);
        host.touch(false, 0, x, 340, 800, 480);
        host.frames(2);
        // The lift lands over entry 5, but the screen stays PlayScreen, so a drag does not count
        // as a tap.
        assertTrue(list.items.get(5).getHitArea().contains(x, 340));
        assertEquals(list, host.screen(PlayScreen.class));
        assertTrue(last.isVisible());

        // The hit count is read from the entry's own file, so the check holds whichever take is
        // listed last; every hit is at 0.
        int hits = new Gson().fromJson(Engine.files.local(last.getName()).readString(), Recorder.Recording.class).hits.size();
        host.tapCentre(last);
        drums = host.screen(DrumGameScreen.class);
        host.frames(2);
        assertEquals(hits, host.plays("sounds/snare_0.wav").size());
    }

    @Test
    public void aTakeOverASongKeepsSongTimeAndReplaysWithIt() {
        host.tapCentre(drums.playButton);
        pick("slow_groove.wav");
        host.frames(30);
        host.tapCentre(drums.recordBlinkA);
        assertTrue(drums.recorder.isRecording());
        // Thirty frames of 16 ms would put the song at 0.48 s, so starting a recording has moved
        // it back near its start.
        assertTrue(drums.music.getPosition() < 0.2f);
        host.frames(20);
        host.tapCentre(drums.snare);
        host.frames(Host.SONG_MILLIS / 16);
        // Running the song to its end stops the music and saves the take without a stop tap.
        assertNull(drums.music);
        assertEquals("Recorder saved!", ShadowToast.getTextOfLatestToast());

        Recorder.Recording take = savedRecording();
        assertEquals(PlayScreen.ASSET_URL + "songs/slow_groove.wav", take.song);
        // The hit is kept in song time: 22 frames of 16 ms is 352 ms, checked to within 40 ms.
        assertEquals(22 * 16, take.hits.get(0).time, 40);

        host.tapCentre(drums.playButton);
        pick(".json");
        assertNotNull(drums.music);
        assertTrue(drums.music.isPlaying());
        host.frames(30);
        // The replayed hit at about 352 ms falls within these 30 frames (480 ms), so the snare has
        // played twice.
        assertEquals(2, host.plays("sounds/snare_0.wav").size());
    }

    @Test
    public void onlyTheTopmostOverlappingPadPlaysAndFingersPlayTheirOwn() {
        // Where crash2 and ride overlap, only crash2 sounds.
        host.tap(650, 305);
        assertEquals(1, host.plays("sounds/crash2_0.wav").size());
        assertEquals(0, host.plays("sounds/ride_0.wav").size());

        // Two pointers held at once on different pads each play their own pad.
        host.touch(true, 0, 175, 125, 800, 480);
        host.touch(true, 1, 330, 100, 800, 480);
        host.frames(2);
        assertEquals(1, host.plays("sounds/snare_0.wav").size());
        assertEquals(1, host.plays("sounds/bass_drum_0.wav").size());
    }

    @Test
    public void titleBarOpenPanelAndHeldFingersPlayNothing() {
        drums.cowbell.setPosition(700, 400);
        // At y 450 the title bar takes the tap, and the cowbell at 700, 400 stays silent; at y 410
        // it plays.
        host.tap(740, 450);
        assertEquals(0, host.plays("sounds/cowbell_0.wav").size());
        host.tap(740, 410);
        assertEquals(1, host.plays("sounds/cowbell_0.wav").size());

        // While the menu is open, pads do not play.
        host.tapCentre(drums.menuButton);
        host.tapCentre(drums.midTom);
        assertEquals(0, host.plays("sounds/mid_tom_0.wav").size());
        host.tapCentre(drums.menuButton);

        // A finger already held when a new screen is set plays nothing on it, even when lifted; a
        // fresh tap on the new screen does play.
        host.touch(true, 0, 175, 125, 800, 480);
        DrumGameScreen next = new DrumGameScreen(host.activity.game);
        host.activity.game.setScreen(next);
        host.frames(3);
        host.touch(false, 0, 175, 125, 800, 480);
        host.frames(2);
        assertEquals(0, host.plays("sounds/snare_0.wav").size());
        host.tapCentre(next.snare);
        assertEquals(1, host.plays("sounds/snare_0.wav").size());
    }

    @Test
    public void aFingerMovedMoreThan80PixelsInAFrameHitsAgain() {
        host.touch(true, 0, 150, 125, 800, 480);
        host.frames(2);
        // Moving 70 pixels from the down point still leaves one snare hit.
        host.touch(null, 0, 220, 125, 800, 480);
        host.frames(2);
        assertEquals(1, host.plays("sounds/snare_0.wav").size());
        // Moving 110 more onto the bass drum makes the moved finger hit the new pad.
        host.touch(null, 0, 330, 125, 800, 480);
        host.frames(2);
        assertEquals(1, host.plays("sounds/bass_drum_0.wav").size());
    }

    @Test
    public void masterVolumeScalesTheStoredVolumeWithoutCompounding() {
        drums.applyMasterVolume(75);
        drums.applyMasterVolume(75);
        // 75 times the stored 0.9 is 67.5, which rounds to 68. Applying it twice gives 68 again,
        // not 0.9 times 0.75 times 0.75, about 51.
        assertEquals(68, drums.snare.getVolume());
        ArrayList<DrumPad> pads = drums.sortedPads;
        assertEquals(18, pads.size());
    }
}
