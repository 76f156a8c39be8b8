package unnamed;

/**
 * What a screen hands to Engine.input as its input processor: the box of its world.
 */
public class InputStage {
    public final BaseStretchBox box;

    public InputStage(BaseStretchBox box) {
        this.box = box;
    }
}
