/*
 * A box whose layout mode is always stretch, with the given size.
 */
package unnamed;

public class StretchedBox extends BaseStretchBox {
    public StretchedBox(float width, float height) {
        super(LayoutMode.stretch, width, height);
    }
}
