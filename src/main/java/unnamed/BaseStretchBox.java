package unnamed;

/**
 * A world of width by height laid over the screen by its layout mode.
 */
public class BaseStretchBox {
    public final LayoutMode mode;
    public final float width;
    public final float height;

    public BaseStretchBox(LayoutMode mode, float width, float height) {
        this.mode = mode;
        this.width = width;
        this.height = height;
    }
}
