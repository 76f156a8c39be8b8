package unnamed;

/**
 * A texture stretched over the actor, which starts at the texture's size.
 */
public class SpriteActor extends Actor {
    public final Texture texture;

    public SpriteActor(Texture texture) {
        this.texture = texture;
        setSize(texture.getWidth(), texture.getHeight());
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        batch.draw(texture.bitmap, this, parentAlpha);
    }
}
