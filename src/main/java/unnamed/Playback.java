package unnamed;

import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Replays a saved recording on the drum screen's pads, with its song when it has one, and ends
 * itself when the recording's length has passed.
 */
public class Playback {
    private final Game game;
    private ArrayList<DrumPad> pads;
    private Recorder.Recording recording;
    private int next;
    private long startMillis;
    private boolean active;

    public Playback(Game game) {
        this.game = game;
    }

    public void startPlayback(ArrayList<DrumPad> pads, String path) {
        recording = new Gson().fromJson(Engine.files.local(path).readString(), Recorder.Recording.class);
        this.pads = pads;
        next = 0;
        startMillis = System.currentTimeMillis();
        active = true;
        if (recording.song != null) {
            ((DrumGameScreen) game.getScreen()).playMusic(recording.song, recording.start);
        }
    }

    public boolean isActive() {
        return active;
    }

    public void tick(long nowMillis) {
        advance(nowMillis - startMillis);
    }

    /**
     * While the recording's song plays, its position keeps the hits in step with it.
     */
    public void tick(long nowMillis, float songPosition) {
        advance(Math.round((songPosition - recording.start) * 1000));
    }

    private void advance(long elapsed) {
        // A tick posted before a stop arrives after it.
        if (!active) {
            return;
        }
        while (next < recording.hits.size() && recording.hits.get(next).time <= elapsed) {
            for (DrumPad pad : pads) {
                if (pad.getName().equals(recording.hits.get(next).pad)) {
                    pad.trigger();
                }
            }
            next++;
        }
        if (elapsed >= recording.length) {
            ((DrumGameScreen) game.getScreen()).stopPlayback();
        }
    }

    public void stop() {
        active = false;
    }
}
