package unnamed;

import android.media.SoundPool;

public class SoundClip {
    private final SoundPool pool;
    private final int soundId;
    private int streamId;

    public SoundClip(SoundPool pool, String path) {
        this.pool = pool;
        soundId = pool.load(path, 1);
    }

    /**
     * Volume from 0 to 1 on both channels.
     */
    public void play(float volume) {
        streamId = pool.play(soundId, volume, volume, 1, 0, 1f);
    }

    /**
     * Stops the latest play, as a hand on a ringing cymbal would.
     */
    public void stop() {
        pool.stop(streamId);
    }

    public void dispose() {
        pool.unload(soundId);
    }
}
