package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * Runs the app as its host would, on an 800x480 screen, and touches it in a screen's world units.
 */
public class Host {
    public static final String SCREEN = "w800dp-h480dp-land-mdpi";
    public static final int SONG_MILLIS = 4000;

    public final DrumActivity activity;
    private int pointerMask;
    private final float[] screenX = new float[10];
    private final float[] screenY = new float[10];

    public Host() {
        // The host's part: it knows every song as a clip of SONG_MILLIS.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SONG_MILLIS, 0));
        activity = Robolectric.buildActivity(DrumActivity.class).setup().get();
        frames(2);
    }

    public void frames(int count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16L * count));
    }

    public <T> T screen(Class<T> type) {
        return type.cast(activity.game.getScreen());
    }

    /**
     * Pointer down (true), up (false) or moved (null) at a point of a world of worldWidth by
     * worldHeight, y up.
     */
    public void touch(Boolean down, int pointer, float x, float y, float worldWidth, float worldHeight) {
        screenX[pointer] = x * 800 / worldWidth;
        screenY[pointer] = 480 - y * 480 / worldHeight;
        int others = Integer.bitCount(pointerMask & ~(1 << pointer));
        int action = down == null ? MotionEvent.ACTION_MOVE : down ? (others == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_POINTER_DOWN)
                : (others == 0 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_POINTER_UP);
        int mask = pointerMask | 1 << pointer;
        int count = Integer.bitCount(mask);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        int index = 0;
        int actionIndex = 0;
        for (int id = 0; id < 10; id++) {
            if ((mask & 1 << id) != 0) {
                properties[index] = new MotionEvent.PointerProperties();
                properties[index].id = id;
                coords[index] = new MotionEvent.PointerCoords();
                coords[index].x = screenX[id];
                coords[index].y = screenY[id];
                actionIndex = id == pointer ? index : actionIndex;
                index++;
            }
        }
        long now = SystemClock.uptimeMillis();
        activity.view.dispatchTouchEvent(MotionEvent.obtain(now, now, action | actionIndex << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
                count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        pointerMask = down == Boolean.FALSE ? pointerMask & ~(1 << pointer) : mask;
    }

    /**
     * Down for two frames, then up for two, on the drum screen's 800x480 world.
     */
    public void tap(float x, float y) {
        tap(x, y, 800, 480);
    }

    public void tap(float x, float y, float worldWidth, float worldHeight) {
        touch(true, 0, x, y, worldWidth, worldHeight);
        frames(2);
        touch(false, 0, x, y, worldWidth, worldHeight);
        frames(2);
    }

    public void tapCentre(Actor actor) {
        Actor area = actor.getHitArea();
        tap(area.getX() + area.getWidth() / 2, area.getY() + area.getHeight() / 2);
    }

    public void key(int code) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        frames(1);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        frames(1);
    }

    /**
     * What the sound pool played of an asset such as "sounds/snare_0.wav".
     */
    public List<ShadowSoundPool.Playback> plays(String asset) {
        return shadowOf(Engine.audio.pool).getPathPlaybacks(new File(activity.getCacheDir(), asset).getPath());
    }
}
