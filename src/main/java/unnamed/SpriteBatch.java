package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws actors on the frame's canvas in world coordinates between begin and end.
 */
public class SpriteBatch {
    private Matrix projection = new Matrix();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public void setProjectionMatrix(Matrix projection) {
        this.projection = projection;
    }

    public void begin() {
        Engine.graphics.canvas.save();
        Engine.graphics.canvas.concat(projection);
    }

    public void end() {
        Engine.graphics.canvas.restore();
    }

    /**
     * The batch holds nothing beyond its paint.
     */
    public void dispose() {
    }

    /**
     * Fills the actor's rectangle, turned about its origin, with the bitmap at the actor's alpha.
     */
    public void draw(Bitmap bitmap, Actor actor, float parentAlpha) {
        Canvas canvas = Engine.graphics.canvas;
        canvas.save();
        canvas.translate(actor.getX() + actor.getOriginX(), actor.getY() + actor.getOriginY());
        canvas.rotate(actor.getRotation());
        // The world's y is up and bitmaps are stored top row first.
        canvas.translate(-actor.getOriginX(), actor.getHeight() - actor.getOriginY());
        canvas.scale(1, -1);
        paint.setAlpha(Math.round(255 * Math.max(0, Math.min(1, actor.getColor().a * parentAlpha))));
        canvas.drawBitmap(bitmap, null, new RectF(0, 0, actor.getWidth(), actor.getHeight()), paint);
        canvas.restore();
    }
}
