/*
 * The callbacks a screen implements: show, hide, a per-frame render given a time delta, and
 * dispose.
 */
package unnamed;

public interface Screen {
    void show();

    void hide();

    void render(float delta);

    void dispose();
}
