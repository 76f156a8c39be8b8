/*
 * Builds the app on the test screen, lets 30 frames run, and prints where the drum screen's
 * visible chrome and each pad sit, with pad volumes and hidden pads. It then saves the engine's
 * current frame bitmap as a PNG.
 */
package unnamed;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): the launcher activity in Robolectric for a moment of frames,
 * then what the drum screen shows, printed and written to target/drum-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        Host host = new Host();
        // Thirty frames of about 16 ms give the screen time to lay out and draw before anything is
        // read.
        host.frames(30);
        DrumGameScreen drums = host.screen(DrumGameScreen.class);
        System.out.println("Drum screen, 800x480 world, y up:");
        for (Actor actor : new Actor[] {drums.background, drums.titleBar, drums.menuButton, drums.recordBlinkA, drums.playButton, drums.stopButton}) {
            // Hidden chrome actors are left out of the listing; pads are listed even when hidden.
            if (actor.isVisible()) {
                System.out.printf("  %-14s at %4.0f,%4.0f size %4.0fx%-4.0f%n", name(drums, actor), actor.getX(), actor.getY(), actor.getWidth(), actor.getHeight());
            }
        }
        for (DrumPad pad : drums.sortedPads) {
            System.out.printf("  pad %-10s at %4.0f,%4.0f size %4.0fx%-4.0f volume %3d%s%n", pad.getName(), pad.getX(), pad.getY(), pad.getWidth(), pad.getHeight(), pad.getVolume(), pad.isVisible() ? "" : " (hidden)");
        }
        // The target directory must already exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/drum-screen.png")) {
            Engine.graphics.frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Frame written to target/drum-screen.png");
    }

    private static String name(DrumGameScreen drums, Actor actor) {
        // Any actor that matches none of the five earlier checks is labelled "stop icon".
        return actor == drums.background ? "wallpaper" : actor == drums.titleBar ? "title bar" : actor == drums.menuButton ? "menu icon"
                : actor == drums.recordBlinkA ? "record icon" : actor == drums.playButton ? "play icon" : "stop icon";
    }
}
