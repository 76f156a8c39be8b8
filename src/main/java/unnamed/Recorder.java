package unnamed;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Keeps the pad hits of one take with their times, and saves the take where PlayScreen finds it.
 */
public class Recorder {
    public static final String FOLDER = "recordings/";

    /**
     * A saved take. Times are milliseconds from its start: song time when it was played over a
     * song, which then starts at the start position, else clock time.
     */
    public static class Recording {
        public String song;
        public float start;
        public long length;
        public ArrayList<Hit> hits = new ArrayList<>();
    }

    public static class Hit {
        public String pad;
        public long time;

        public Hit(String pad, long time) {
            this.pad = pad;
            this.time = time;
        }
    }

    private Recording take;
    private boolean recording;
    private long startMillis;

    public void start(String song, float songPosition) {
        take = new Recording();
        take.song = song;
        take.start = songPosition;
        startMillis = System.currentTimeMillis();
        recording = true;
    }

    public boolean isRecording() {
        return recording;
    }

    public void record(DrumPad pad, float songPosition) {
        long time = take.song != null ? Math.round((songPosition - take.start) * 1000) : System.currentTimeMillis() - startMillis;
        take.hits.add(new Hit(pad.getName(), time));
    }

    public void stop() {
        take.length = System.currentTimeMillis() - startMillis;
        recording = false;
    }

    /**
     * Writes the last take to the app's storage, named by its start time.
     */
    public void save() {
        String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss-SSS", Locale.US).format(new Date(startMillis));
        Engine.files.local(FOLDER + name + ".json").writeString(new Gson().toJson(take), false);
    }
}
