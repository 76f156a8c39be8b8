package unnamed;

import android.graphics.Matrix;

/**
 * Stretches a world of width by height, y up, over the whole screen.
 */
public class ScreenViewport {
    public float width;
    public float height;
    /**
     * World to screen pixels, set by apply.
     */
    public final Matrix camera = new Matrix();

    public void setWorldSize(boolean yDown, float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void apply() {
        camera.setScale(Engine.graphics.getWidth() / width, -Engine.graphics.getHeight() / height);
        camera.postTranslate(0, Engine.graphics.getHeight());
    }

    /**
     * Screen pixels, y down, to world coordinates.
     */
    public Vector3 unproject(Vector3 point) {
        point.x = point.x * width / Engine.graphics.getWidth();
        point.y = (Engine.graphics.getHeight() - point.y) * height / Engine.graphics.getHeight();
        return point;
    }
}
