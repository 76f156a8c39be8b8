package unnamed;

/**
 * One piece of the kit: its image at a scale, turned about its centre, with the sound it plays.
 * Its name is its key in the settings file and the prefix of its sound files.
 */
public class DrumPad extends Actor {
    private final SpriteActor image;
    private String number;
    private float scale;
    private int volume = 100;
    private int soundId;
    private SoundClip sound;

    public DrumPad(SpriteActor image) {
        this.image = image;
        setScale(1f);
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * The size becomes the image's size times the scale, and the origin its centre.
     */
    public void setScale(float scale) {
        this.scale = scale;
        setSize(image.getWidth() * scale, image.getHeight() * scale);
        setOrigin(getWidth() / 2, getHeight() / 2);
    }

    public float getScale() {
        return scale;
    }

    public float getScaledWidth() {
        return getWidth();
    }

    public float getBaseX() {
        return getX();
    }

    public float getBaseY() {
        return getY();
    }

    /**
     * From 0 to 100.
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    public int getVolume() {
        return volume;
    }

    public void setSoundId(int soundId) {
        this.soundId = soundId;
    }

    public int getSoundId() {
        return soundId;
    }

    public void setSounds(SoundClip sound) {
        this.sound = sound;
    }

    public void trigger() {
        sound.play(volume / 100f);
    }

    /**
     * Stops the ringing sound.
     */
    public void choke() {
        sound.stop();
    }

    public void dispose() {
        sound.dispose();
    }

    @Override
    public void draw(SpriteBatch batch, float parentAlpha) {
        batch.draw(image.texture.bitmap, this, parentAlpha);
    }
}
