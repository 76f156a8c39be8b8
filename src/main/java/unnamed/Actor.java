package unnamed;

/**
 * A rectangle in the world, y up, turned by its rotation in degrees about its origin, which is
 * relative to its position.
 */
public class Actor {
    private float x;
    private float y;
    private float width;
    private float height;
    private float originX;
    private float originY;
    private float rotation;
    private boolean visible = true;
    private String name;
    private int alignment;
    private final Color color = new Color(1, 1, 1, 1);

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setOrigin(float originX, float originY) {
        this.originX = originX;
        this.originY = originY;
    }

    public float getOriginX() {
        return originX;
    }

    public float getOriginY() {
        return originY;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public float getRotation() {
        return rotation;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setColor(float r, float g, float b, float a) {
        color.set(r, g, b, a);
    }

    public Color getColor() {
        return color;
    }

    /**
     * How content sits in the actor, a Theme.ALIGN_ value.
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * The area that a touch must land on.
     */
    public Actor getHitArea() {
        return this;
    }

    /**
     * Whether a world point lies on the rectangle as it is drawn, rotation included.
     */
    public boolean contains(float pointX, float pointY) {
        double angle = Math.toRadians(-rotation);
        float dx = pointX - (x + originX);
        float dy = pointY - (y + originY);
        double localX = dx * Math.cos(angle) - dy * Math.sin(angle) + originX;
        double localY = dx * Math.sin(angle) + dy * Math.cos(angle) + originY;
        return localX >= 0 && localX <= getWidth() && localY >= 0 && localY <= getHeight();
    }

    /**
     * A bare actor shows nothing; it marks an area.
     */
    public void draw(SpriteBatch batch, float parentAlpha) {
    }
}
