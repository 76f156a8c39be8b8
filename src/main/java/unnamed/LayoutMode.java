/*
 * The ways a world can be fitted to the screen; only stretch exists.
 */
package unnamed;

public enum LayoutMode {
    stretch
}
