/*
 * Drives the drum editor through real touch events in Robolectric and checks its fields, the
 * sounds it plays and the kit file it saves. Each test starts in the editor, opened from the drum
 * screen's menu in openEditor, and touches it in the editor's 1000x600 world with y up. The tap
 * and drag helpers let frames pass between events so that the screen handles each touch before the
 * test asserts. savedKit reads the file back from disk, so save, exit and reset are judged by what
 * was written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.SCREEN)
public class EditorTest {
    private Host host;
    /**
     * Replaced whenever a test goes back to the drum screen and reopens the editor, since that
     * yields a new editor screen.
     */
    private DrumEditorScreen editor;

    @Before
    public void openEditor() {
        host = new Host();
        DrumGameScreen drums = host.screen(DrumGameScreen.class);
        host.tapCentre(drums.menuButton);
        // host.tapCentre aims in the drum screen's 800x480 world, which differs from this class's
        // 1000x600 tap.
        host.tapCentre(drums.editDrumsButton);
        editor = host.screen(DrumEditorScreen.class);
    }

    private void tap(float x, float y) {
        host.tap(x, y, 1000, 600);
    }

    /**
     * Aims at the centre of the hit area rather than the actor's own bounds, so a small icon with
     * a larger touch area is still hit.
     */
    private void tap(Actor actor) {
        Actor area = actor.getHitArea();
        tap(area.getX() + area.getWidth() / 2, area.getY() + area.getHeight() / 2);
    }

    /**
     * Presses at from, moves to each point a frame apart, and lifts there.
     */
    private void drag(float[] from, float[]... to) {
        host.touch(true, 0, from[0], from[1], 1000, 600);
        // Two frames after the press let it register before the first move arrives.
        host.frames(2);
        for (float[] point : to) {
            host.touch(null, 0, point[0], point[1], 1000, 600);
            host.frames(1);
        }
        // The lift happens at the last point, so an empty to array throws
        // ArrayIndexOutOfBoundsException.
        float[] last = to[to.length - 1];
        host.touch(false, 0, last[0], last[1], 1000, 600);
        host.frames(2);
    }

    private JsonValue savedKit() {
        return new JsonReader().parse(Engine.files.local(editor.dataPath));
    }

    @Test
    public void aTapSelectsTheTopmostPieceAndShowsItsSounds() {
        tap(editor.snare);
        assertSame(editor.snare, editor.selected);
        // The selected piece's current sound plays once on selection.
        assertEquals(1, host.plays("sounds/snare_0.wav").size());
        assertTrue(editor.selectFrame.isVisible());
        assertFalse(editor.selectRect.isVisible());
        assertTrue(editor.soundButtons[2].isVisible());
        // Alpha 1 marks the piece's current sound; 0.1 marks the others.
        assertEquals(1f, editor.soundButtons[0].getColor().a, 0.001f);
        assertEquals(0.1f, editor.soundButtons[1].getColor().a, 0.001f);

        tap(editor.bassDrum);
        assertSame(editor.bassDrum, editor.selected);
        // The bass drum shows selectRect and only two sound buttons, where the snare showed
        // selectFrame and a third button.
        assertTrue(editor.selectRect.isVisible());
        assertTrue(editor.soundButtons[1].isVisible());
        assertFalse(editor.soundButtons[2].isVisible());
    }

    @Test
    public void modesMoveResizeAndTurnTheSelectionAndMoveToReorders() {
        tap(editor.floorTom);
        float x = editor.floorTom.getX();
        float y = editor.floorTom.getY();
        tap(editor.translateButton);
        assertEquals(1, editor.mode);
        // A drag of -10,+10 twice should move the piece by -20,+20 in world units.
        drag(new float[] {770, 230}, new float[] {760, 240}, new float[] {750, 250});
        assertEquals(x - 20, editor.floorTom.getX(), 0.5f);
        assertEquals(y + 20, editor.floorTom.getY(), 0.5f);
        tap(editor.translateButton);
        // A second tap on the same mode button switches the mode back to 0.
        assertEquals(0, editor.mode);

        float centreX = editor.floorTom.getX() + editor.floorTom.getWidth() / 2;
        float centreY = editor.floorTom.getY() + editor.floorTom.getHeight() / 2;
        tap(editor.sizeButton);
        // Dragging outward from 100 to 110 units right of the centre is expected to give scale 1 +
        // 2*10/140, about 1.143, with the centre kept in place.
        drag(new float[] {centreX + 100, centreY}, new float[] {centreX + 105, centreY}, new float[] {centreX + 110, centreY});
        assertEquals(1f + 2 * 10 / 140f, editor.floorTom.getScale(), 0.01f);
        assertEquals(centreX, editor.floorTom.getX() + editor.floorTom.getWidth() / 2, 0.5f);
        drag(new float[] {centreX + 100, centreY}, new float[] {centreX + 150, centreY}, new float[] {centreX + 199, centreY});
        // A drag far past that is expected to stop at 1.2.
        assertEquals(1.2f, editor.floorTom.getScale(), 0.001f);
        drag(new float[] {centreX + 130, centreY}, new float[] {centreX + 90, centreY}, new float[] {centreX + 40, centreY});
        // Dragging inward is expected to stop at 0.3.
        assertEquals(0.3f, editor.floorTom.getScale(), 0.001f);

        tap(editor.rotateButton);
        assertEquals(3, editor.mode);
        // The point sweeps a quarter turn about the centre, from right to above. The check below
        // brings any sign or whole turns into 0..360, so -270 counts as 90.
        drag(new float[] {centreX + 100, centreY}, new float[] {centreX + 71, centreY + 71}, new float[] {centreX, centreY + 100});
        assertEquals(90f, (editor.floorTom.getRotation() % 360 + 360) % 360, 1f);

        tap(editor.moveToTopButton);
        // The test expects the topmost piece at index 17 and the bottom one at index 0.
        assertSame(editor.floorTom, editor.displayOrder.get(17));
        tap(editor.moveBottomButton);
        assertSame(editor.floorTom, editor.displayOrder.get(0));
    }

    @Test
    public void theSidebarSetsVolumeAndSound() {
        tap(editor.snare);
        SliderActor slider = editor.volumeSlider;
        // A tap at 30% of the slider's width should set the volume to about 30.
        tap(slider.getX() + slider.getWidth() * 0.3f, slider.getY() + slider.getHeight() / 2);
        assertEquals(30, editor.snare.getVolume(), 1);

        Stage second = editor.soundButtons[1];
        tap(second.getX() + 24, second.getY() + 24);
        assertEquals(1, editor.snare.getSoundId());
        assertEquals(1, host.plays("sounds/snare_1.wav").size());
        // The sound plays at volume/100, so 30 plays at 0.3.
        assertEquals(editor.snare.getVolume() / 100f, host.plays("sounds/snare_1.wav").get(0).leftVolume, 0.001f);

        tap(editor.bassDrum);
        Stage hiddenThird = editor.soundButtons[2];
        // The bass drum hides its third button, so a tap there leaves the sound id at 0.
        tap(hiddenThird.getX() + 24, hiddenThird.getY() + 24);
        assertEquals(0, editor.bassDrum.getSoundId());
    }

    @Test
    public void aParkedPieceGoesToTheStripAndComesBackAtItsSize() {
        tap(editor.snare);
        tap(editor.removeButton);
        assertNull(editor.selected);
        assertTrue(editor.removedPieces.contains(editor.snare));
        // Removed pieces shrink to 0.35 and are placed fully inside the strip's height.
        assertEquals(0.35f, editor.snare.getScale(), 0.001f);
        assertTrue(editor.snare.getY() + editor.snare.getHeight() <= editor.trackPanel.getHeight());

        tap(editor.moveToTopButton);
        float x = editor.snare.getX() + editor.snare.getWidth() / 2;
        float y = editor.snare.getY() + editor.snare.getHeight() / 2;
        // Dragging 180 units up from the strip brings the piece back at scale 1, with its centre
        // above the strip, and leaves translate mode (1) on.
        drag(new float[] {x, y}, new float[] {x, y + 60}, new float[] {x, y + 120}, new float[] {x, y + 180});
        assertFalse(editor.removedPieces.contains(editor.snare));
        assertEquals(1f, editor.snare.getScale(), 0.001f);
        assertTrue(editor.snare.getY() + editor.snare.getHeight() / 2 >= editor.trackPanel.getHeight());
        assertEquals(1, editor.mode);
    }

    @Test
    public void saveWritesTheKitResetRestoresItAndExitKeepsTheFile() {
        tap(editor.snare);
        tap(editor.translateButton);
        drag(new float[] {770, 230}, new float[] {760, 240}, new float[] {750, 250});
        // A tap at half the slider's width sets the volume to 50.
        tap(editor.volumeSlider.getX() + editor.volumeSlider.getWidth() * 0.5f, editor.volumeSlider.getY() + 5);
        tap(editor.saveLabel);

        DrumGameScreen drums = host.screen(DrumGameScreen.class);
        JsonValue snare = savedKit().get("snare");
        // The drag of -20,+20 took the snare from the x of 110 that reset restores to 90.
        assertEquals(90f, snare.getFloat("x"), 0.5f);
        assertEquals(80f, snare.getFloat("y"), 0.5f);
        assertEquals(50, snare.getInt("volume"));
        // Saving returns to the drum screen, which already shows the new position.
        assertEquals(90f, drums.snare.getX(), 0.5f);
        assertEquals(80f, drums.snare.getY(), 0.5f);

        host.tapCentre(drums.menuButton);
        host.tapCentre(drums.editDrumsButton);
        editor = host.screen(DrumEditorScreen.class);
        tap(editor.snare);
        tap(editor.removeButton);
        tap(editor.exitLabel);
        // Exit does not write the removal, so the file still marks the snare visible.
        assertTrue(savedKit().get("snare").getBoolean("visible"));

        drums = host.screen(DrumGameScreen.class);
        host.tapCentre(drums.menuButton);
        host.tapCentre(drums.editDrumsButton);
        editor = host.screen(DrumEditorScreen.class);
        // Reset writes the default kit back to the file and to the drum screen.
        tap(editor.resetLabel);
        assertEquals(110f, savedKit().get("snare").getFloat("x"), 0.01f);
        assertEquals(110f, host.screen(DrumGameScreen.class).snare.getX(), 0.01f);
    }

    @Test
    public void loadOrdersByZIndexAndParksHiddenPiecesLast() {
        JsonValue kit = savedKit();
        // The hidden snare with z-index 0 goes to the end of the order despite its low z-index.
        // The pieces after it shift down by one, so bass_drum's z-index 3 lands at index 2.
        kit.get("snare").get("visible").setString("false");
        kit.get("snare").get("z-index").setString("0");
        kit.get("bass_drum").get("z-index").setString("3");
        Engine.files.local(editor.dataPath).writeString(kit.toString(), false);
        // The editor reads its kit from levelJson, so the rewritten file must be parsed into it
        // before loadLevel.
        editor.levelJson = savedKit();
        editor.loadLevel();

        assertSame(editor.snare, editor.displayOrder.get(17));
        assertSame(editor.bassDrum2, editor.displayOrder.get(0));
        assertSame(editor.bassDrum, editor.displayOrder.get(2));
        assertEquals(0.35f, editor.snare.getScale(), 0.001f);
    }

    @Test
    public void theStripStaysWithinTheScreen() {
        // On a 1400-wide strip in the 1000-wide world, x is expected to stay between 1000-1400 =
        // -400 and 0.
        editor.trackPanel.setWidth(1400);
        editor.trackPanel.setX(50);
        editor.clampTrack();
        assertEquals(0f, editor.trackPanel.getX(), 0.001f);
        editor.trackPanel.setX(-600);
        editor.clampTrack();
        assertEquals(-400f, editor.trackPanel.getX(), 0.001f);
    }
}
