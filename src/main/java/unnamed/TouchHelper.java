package unnamed;

/**
 * The pointers of Engine.input in a viewport's world coordinates, as of the last update.
 */
public class TouchHelper {
    /**
     * How far, in world units, a held pointer moves before it counts as a drag.
     */
    public static final float DRAG_DISTANCE = 10f;

    private final ScreenViewport viewport;
    final Vector3[] points = new Vector3[10];
    private final boolean[] held = new boolean[10];
    private final boolean[] wasHeld = new boolean[10];
    private final boolean[] dragging = new boolean[10];
    private final float[] downX = new float[10];
    private final float[] downY = new float[10];

    public TouchHelper(ScreenViewport viewport) {
        this.viewport = viewport;
        for (int i = 0; i < 10; i++) {
            points[i] = new Vector3();
        }
    }

    public void update() {
        for (int i = 0; i < 10; i++) {
            wasHeld[i] = held[i];
            held[i] = Engine.input.isTouched(i);
            viewport.unproject(points[i].set(Engine.input.getX(i), Engine.input.getY(i), 0));
            if (held[i] && !wasHeld[i]) {
                downX[i] = points[i].x;
                downY[i] = points[i].y;
                dragging[i] = false;
            }
            dragging[i] = dragging[i] || held[i]
                    && Math.hypot(points[i].x - downX[i], points[i].y - downY[i]) > DRAG_DISTANCE;
        }
    }

    public boolean isHeld(int pointer) {
        return held[pointer];
    }

    /**
     * Pointer on the actor, held or where it was last lifted.
     */
    public boolean isOver(Actor actor, int pointer) {
        return actor.contains(points[pointer].x, points[pointer].y);
    }

    /**
     * Pointer held on the actor.
     */
    public boolean isHit(Actor actor, int pointer) {
        return held[pointer] && isOver(actor, pointer);
    }

    public boolean isOverAny(Actor actor) {
        for (int i = 0; i < 10; i++) {
            if (isHit(actor, i)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The pointer moved more than DRAG_DISTANCE since it went down; after a lift this stays until
     * the next down, so a click can be told from the end of a drag.
     */
    public boolean isDragging(int pointer) {
        return dragging[pointer];
    }

    /**
     * A pointer was lifted from the actor in this update.
     */
    public boolean clicked(Actor actor) {
        for (int i = 0; i < 10; i++) {
            if (wasHeld[i] && !held[i] && isOver(actor, i)) {
                return true;
            }
        }
        return false;
    }
}
