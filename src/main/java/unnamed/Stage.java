package unnamed;

import java.util.ArrayList;

/**
 * A group of actors placed relative to the group and drawn in the order they were added.
 */
public class Stage extends Actor {
    private final ArrayList<Actor> children = new ArrayList<>();

    public void addActor(Actor actor) {
        children.add(actor);
    }

    /**
     * The first child with that name, or null.
     */
    public Actor findActor(String name) {
        for (Actor child : children) {
            if (name.equals(child.getName())) {
                return child;
            }
        }
        return null;
    }

    public ArrayList<Actor> getChildren() {
        return children;
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        Engine.graphics.canvas.save();
        Engine.graphics.canvas.translate(getX(), getY());
        for (Actor child : children) {
            if (child.isVisible()) {
                child.draw(batch, parentAlpha * getColor().a);
            }
        }
        Engine.graphics.canvas.restore();
    }
}
