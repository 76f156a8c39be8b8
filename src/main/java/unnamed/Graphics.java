/*
 * Carries out the two GL-named calls the screens make, on a canvas: glClearColor only stores a
 * colour, and glClear fills the whole frame bitmap with it when the colour bit is in the mask.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.opengl.GLES20;

/**
 * Each frame is drawn into a bitmap the size of the screen, which the activity's view shows.
 */
public class Graphics {
    public final Bitmap frame;
    public final Canvas canvas;
    private int clearColor;

    public Graphics(int width, int height) {
        frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(frame);
    }

    public int getWidth() {
        return frame.getWidth();
    }

    public int getHeight() {
        return frame.getHeight();
    }

    public void glClearColor(float red, float green, float blue, float alpha) {
        clearColor = android.graphics.Color.argb(alpha, red, green, blue);
    }

    public void glClear(int mask) {
        if ((mask & GLES20.GL_COLOR_BUFFER_BIT) != 0) {
            // SRC mode replaces every pixel, alpha included, instead of blending over the previous
            // frame.
            canvas.drawColor(clearColor, PorterDuff.Mode.SRC);
        }
    }
}
