package unnamed;

/**
 * A track with a knob; a pointer held on the track sets the value from 0 to 100.
 */
public class SliderActor extends Actor {
    private final SpriteActor track;
    public final SpriteActor knob;
    private final TouchHelper touchHelper;
    private int value;

    public SliderActor(SpriteActor track, SpriteActor knob, TouchHelper touchHelper) {
        this.track = track;
        this.knob = knob;
        this.touchHelper = touchHelper;
    }

    public void setTrackSize(float width, float height) {
        setSize(width, height);
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Moves the value to a pointer held on the track, within the knob's height of it. True when
     * that changed the value.
     */
    public boolean hasChanged() {
        int old = value;
        for (int i = 0; i < 10; i++) {
            Vector3 point = touchHelper.points[i];
            if (touchHelper.isHeld(i) && point.x >= getX() && point.x <= getX() + getWidth()
                    && Math.abs(point.y - (getY() + getHeight() / 2)) <= knob.getHeight() / 2) {
                value = Math.round((point.x - getX()) / getWidth() * 100);
            }
        }
        return value != old;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        float alpha = parentAlpha * getColor().a;
        track.setSize(getWidth(), getHeight());
        track.setPosition(getX(), getY());
        track.draw(batch, alpha);
        knob.setPosition(getX() + getWidth() * value / 100 - knob.getWidth() / 2, getY() + getHeight() / 2 - knob.getHeight() / 2);
        knob.draw(batch, alpha);
    }
}
