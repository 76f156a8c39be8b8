/*
 * Draws one line of text straight onto the shared frame canvas, with each typeface loaded from the
 * assets once per path and shared by all labels. Width and height are measured from the Paint at
 * FONT_SIZE and multiplied by the font's scale, so they change with the text. Because the world is
 * y up and the text hangs down from y, the hit area is a separate rectangle below y, and drawing
 * uses a negative y scale.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * One line of text whose top edge is at the actor's y. Its size follows the text and the font's
 * scale.
 */
public class LabelActor extends Actor {
    /**
     * Text height in world units at scale 1.
     */
    public static final float FONT_SIZE = 32f;
    private static final HashMap<String, Typeface> typefaces = new HashMap<>();

    public static class Font {
        public final Typeface typeface;
        public float scaleX = 1;
        public float scaleY = 1;

        public Font(Typeface typeface) {
            this.typeface = typeface;
        }

        public void setScale(float scale) {
            setScale(scale, scale);
        }

        public void setScale(float scaleX, float scaleY) {
            this.scaleX = scaleX;
            this.scaleY = scaleY;
        }
    }

    public static class Style {
        private final Font font;
        public Color color = new Color(1, 1, 1, 1);

        public Style(Font font) {
            this.font = font;
        }

        public Font getFont() {
            return font;
        }

        public void setColor(Color color) {
            this.color = color;
        }
    }

    public final Style style;
    private String text = "";
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LabelActor(FileHandle font) {
        Typeface typeface = typefaces.get(font.path);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(Engine.app.activity.getAssets(), font.path);
            typefaces.put(font.path, typeface);
        }
        style = new Style(new Font(typeface));
        paint.setTypeface(typeface);
        paint.setTextSize(FONT_SIZE);
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public float getWidth() {
        return paint.measureText(text) * style.font.scaleX;
    }

    @Override
    public float getHeight() {
        return (paint.descent() - paint.ascent()) * style.font.scaleY;
    }

    /**
     * The text hangs down from y, so this is the area that it covers.
     */
    @Override
    public Actor getHitArea() {
        Actor area = new Actor();
        area.setSize(getWidth(), getHeight());
        // Example: a label at y 350 with height 30 covers y from 320 to 350.
        area.setPosition(getX(), getY() - getHeight());
        return area;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Canvas canvas = Engine.graphics.canvas;
        canvas.save();
        canvas.translate(getX(), getY());
        // With the y scale negated, drawing the baseline at -ascent puts it one scaled ascent
        // below y, so the tops of the tallest glyphs sit at y.
        canvas.scale(style.font.scaleX, -style.font.scaleY);
        paint.setColor(style.color.toArgb());
        // This must follow setColor, which sets the style's alpha alone; the style, actor and
        // parent alphas are multiplied, clamped to 0..1 and scaled to 0..255, so 1 × 0.5 × 1 gives
        // 128.
        paint.setAlpha(Math.round(255 * Math.max(0, Math.min(1, style.color.a * getColor().a * parentAlpha))));
        canvas.drawText(text, 0, -paint.ascent(), paint);
        canvas.restore();
    }
}
