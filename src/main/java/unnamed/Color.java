/*
 * An RGBA colour held as floats from 0 to 1; toArgb packs it into an Android colour int with alpha
 * first.
 */
package unnamed;

public class Color {
    public float r;
    public float g;
    public float b;
    public float a;

    public Color(float r, float g, float b, float a) {
        set(r, g, b, a);
    }

    public void set(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public int toArgb() {
        return android.graphics.Color.argb(a, r, g, b);
    }
}
