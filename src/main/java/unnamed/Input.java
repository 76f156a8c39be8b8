package unnamed;

import android.view.MotionEvent;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Polled input, fed from the activity's touch and key events: up to ten pointers in screen pixels
 * with y down, and Android key codes (4 is Back).
 */
public class Input {
    private final boolean[] touched = new boolean[10];
    private final int[] x = new int[10];
    private final int[] y = new int[10];
    private final HashSet<Integer> pressedKeys = new HashSet<>();
    private final HashSet<Integer> justPressedKeys = new HashSet<>();
    private boolean catchBackKey;
    public InputStage processor;

    public boolean isTouched(int pointer) {
        return touched[pointer];
    }

    public boolean isTouched() {
        for (boolean down : touched) {
            if (down) {
                return true;
            }
        }
        return false;
    }

    public int getX(int pointer) {
        return x[pointer];
    }

    public int getY(int pointer) {
        return y[pointer];
    }

    public int getX() {
        return x[0];
    }

    public int getY() {
        return y[0];
    }

    public boolean isKeyPressed(int key) {
        return pressedKeys.contains(key);
    }

    /**
     * True during the frame after the key went down.
     */
    public boolean isKeyJustPressed(int key) {
        return justPressedKeys.contains(key);
    }

    public void setCatchBackKey(boolean catchBackKey) {
        this.catchBackKey = catchBackKey;
    }

    public void setInputProcessor(InputStage processor) {
        this.processor = processor;
    }

    public boolean onTouch(MotionEvent event) {
        for (int i = 0; i < event.getPointerCount(); i++) {
            int id = event.getPointerId(i);
            if (id < 10) {
                x[id] = (int) event.getX(i);
                y[id] = (int) event.getY(i);
            }
        }
        int id = event.getPointerId(event.getActionIndex());
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_CANCEL) {
            Arrays.fill(touched, false);
        } else if (id < 10) {
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                touched[id] = true;
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                touched[id] = false;
            }
        }
        return true;
    }

    /**
     * Returns whether the key is handled here; Back is left to the activity unless it is caught.
     */
    public boolean onKey(int key, boolean down) {
        if (down) {
            pressedKeys.add(key);
            justPressedKeys.add(key);
        } else {
            pressedKeys.remove(key);
        }
        return key != 4 || catchBackKey;
    }

    public void endFrame() {
        justPressedKeys.clear();
    }
}
