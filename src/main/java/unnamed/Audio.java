package unnamed;

import android.media.SoundPool;

/**
 * Short sounds play through one SoundPool, songs through a MediaPlayer each.
 */
public class Audio {
    final SoundPool pool = new SoundPool.Builder().setMaxStreams(16).build();

    public SoundClip newSound(FileHandle file) {
        return new SoundClip(pool, file.file().getPath());
    }

    public Music newMusic(FileHandle file) {
        return new Music(file.file().getPath());
    }
}
