/*
 * Checks that launching opens the drum screen and that it creates the kit settings file. It also
 * checks that each pad's position and place in the draw order match that file.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class StartTest {
    @Test
    public void launcherShowsTheKitFromTheSettingsFile() {
        Host host = new Host();
        DrumGameScreen drums = host.screen(DrumGameScreen.class);
        assertSame(drums, host.activity.game.screen);
        assertTrue(Engine.files.local("assets/files/game_data.json").exists());

        JsonValue kit = new JsonReader().parse(Engine.files.local("assets/files/game_data.json"));
        // Eighteen pads are expected, and each pad's saved z-index must be its index in
        // sortedPads.
        assertEquals(18, drums.sortedPads.size());
        for (DrumPad pad : drums.drumPads) {
            JsonValue saved = kit.get(pad.getName());
            assertEquals(saved.getFloat("x"), pad.getX(), 0.01f);
            assertEquals(saved.getFloat("y"), pad.getY(), 0.01f);
            assertSame(pad, drums.sortedPads.get(saved.getInt("z-index")));
        }
        assertEquals(100, kit.getInt("masterVolume"));
    }
}
