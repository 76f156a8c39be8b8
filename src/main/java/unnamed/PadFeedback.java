package unnamed;

import java.util.ArrayList;

public class PadFeedback {
    public static final PadFeedback INSTANCE = new PadFeedback();

    /**
     * The topmost visible pad under the pointer plays. While the recorder records, the hit is
     * kept at the song position given.
     */
    public void pulse(TouchHelper touchHelper, int pointer, ArrayList<DrumPad> pads, Recorder recorder, float songPosition) {
        for (int i = pads.size() - 1; i >= 0; i--) {
            DrumPad pad = pads.get(i);
            if (pad.isVisible() && touchHelper.isOver(pad.getHitArea(), pointer)) {
                pad.trigger();
                if (recorder != null && recorder.isRecording()) {
                    recorder.record(pad, songPosition);
                }
                return;
            }
        }
    }
}
