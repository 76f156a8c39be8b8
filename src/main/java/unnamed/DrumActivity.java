/*
 * Hosts the app on Android: onCreate fills Engine's static parts, copies the kit backup into local
 * storage if it is absent, then builds the view and the Game. A main-thread runnable steps each
 * frame by running posted work, rendering the current screen with the elapsed seconds, ending the
 * input frame and redrawing the view, then reposts itself 16 ms later. onResume starts that loop
 * and onPause removes it. Touch and key events reach Engine.input between frames.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * The start: sets Engine's parts on the Android host, creates the Game and runs its frames while
 * the activity is resumed.
 */
public class DrumActivity extends Activity {
    public Game game;
    public View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long lastFrame;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // The delta is measured from the previous frame, or from onResume, so time spent
            // paused does not turn into one huge step.
            long now = SystemClock.uptimeMillis();
            Engine.app.runPosted();
            game.render((now - lastFrame) / 1000f);
            lastFrame = now;
            // Cleared after render, so isKeyJustPressed is true for the one render that follows a
            // key going down.
            Engine.input.endFrame();
            view.invalidate();
            handler.postDelayed(this, 16);
        }
    };

    /**
     * Shows the frame bitmap and passes touches to Engine.input.
     */
    public static class FrameView extends View {
        public FrameView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawBitmap(Engine.graphics.frame, 0, 0, null);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return Engine.input.onTouch(event);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These are set before the Game is created, because FileHandle and Game.get reach the
        // activity and the files through them.
        Engine.app = new Application(this);
        Engine.files = new Files();
        Engine.input = new Input();
        Engine.audio = new Audio();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The frame bitmap is sized once to the display in pixels and is not resized later.
        Engine.graphics = new Graphics(metrics.widthPixels, metrics.heightPixels);

        // The drum screen makes game_data.json from this local copy of the shipped kit.
        FileHandle backup = Engine.files.local("assets/files/game_data_backup.json");
        if (!backup.exists()) {
            Engine.files.internal("files/game_data_backup.json").copyTo(backup);
        }
        view = new FrameView(this);
        setContentView(view);
        game = new Game();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastFrame = SystemClock.uptimeMillis();
        handler.post(frame);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the callback stops the self-reposting loop; onResume starts it again.
        handler.removeCallbacks(frame);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When Input does not claim the key (Back, unless it is caught), the activity's default
        // handling runs, which for Back finishes the activity.
        return Engine.input.onKey(keyCode, true) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return Engine.input.onKey(keyCode, false) || super.onKeyUp(keyCode, event);
    }
}
