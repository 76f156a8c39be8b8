/*
 * Decodes an image file into an Android Bitmap once, at construction, and answers size queries
 * from that bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class Texture {
    public final Bitmap bitmap;

    public Texture(FileHandle file) {
        try (InputStream in = file.read()) {
            // Try-with-resources closes the stream, and a read failure becomes an unchecked
            // exception naming the file path.
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new RuntimeException("Cannot load " + file.path, e);
        }
    }

    public int getWidth() {
        return bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap.getHeight();
    }
}
