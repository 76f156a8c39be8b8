package unnamed;

public class PadEvents {
    /**
     * A pointer has come down on the drum screen.
     */
    public static void onPadTouched(int pointer) {
        Engine.app.log("PadEvents", "touch by pointer " + pointer);
    }
}
