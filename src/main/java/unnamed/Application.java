package unnamed;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;

/**
 * The running activity as the screens see it: its type, its log, work posted for the next frame,
 * and its end.
 */
public class Application {
    public enum ApplicationType { Android }

    public final Activity activity;
    private final ArrayList<Runnable> posted = new ArrayList<>();

    public Application(Activity activity) {
        this.activity = activity;
    }

    public ApplicationType getType() {
        return ApplicationType.Android;
    }

    public void log(String tag, String message) {
        Log.i(tag, message);
    }

    /**
     * The runnable runs before the next frame renders.
     */
    public void postRunnable(Runnable runnable) {
        posted.add(runnable);
    }

    /**
     * Runs what was posted before this frame; what those runnables post waits for the next one.
     */
    public void runPosted() {
        ArrayList<Runnable> due = new ArrayList<>(posted);
        posted.clear();
        for (Runnable runnable : due) {
            runnable.run();
        }
    }

    public void exit() {
        activity.finish();
    }
}
