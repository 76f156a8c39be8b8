/*
 * Wraps one MediaPlayer per song, prepared synchronously in the constructor so it can start at
 * once. Positions are converted between seconds and the player's milliseconds. A pending seek is
 * remembered until the player reports it complete. The completion callback is passed on with this
 * Music as its argument.
 */
package unnamed;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A song on a MediaPlayer; positions are in seconds and the volume runs from 0 to 1.
 */
public class Music {
    public interface CompletionListener {
        void onCompletion(Music music);
    }

    final MediaPlayer player = new MediaPlayer();
    /**
     * Where a seek that has not completed yet goes, or -1. MediaPlayer seeks in the background.
     */
    private float seekTarget = -1;

    public Music(String path) {
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) {
            throw new RuntimeException("Cannot open " + path, e);
        }
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                seekTarget = -1;
            }
        });
    }

    public void play() {
        player.start();
    }

    public void stop() {
        player.stop();
    }

    public void dispose() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    /**
     * While a seek is pending this returns its target, for example 12.5 after setPosition(12.5),
     * rather than the old position the player may still report.
     */
    public float getPosition() {
        return seekTarget >= 0 ? seekTarget : player.getCurrentPosition() / 1000f;
    }

    public void setPosition(float seconds) {
        seekTarget = seconds;
        // The seconds are rounded to milliseconds, so 12.5 becomes seekTo(12500).
        player.seekTo(Math.round(seconds * 1000));
    }

    public void setVolume(float volume) {
        player.setVolume(volume, volume);
    }

    public void setOnCompletionListener(final CompletionListener listener) {
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                listener.onCompletion(Music.this);
            }
        });
    }
}
