/*
 * Points at a file by path and kind: Internal is the app's assets, Local the app's private files
 * folder, and Absolute a plain path. Assets are read through the AssetManager; the other kinds go
 * through a java.io.File, and file() on an asset copies it into the cache so callers that need a
 * real path get one. Writing, copying and deleting act on file(), and write creates missing parent
 * folders first. IO failures are rethrown unchecked, except in exists and list.
 */
package unnamed;

import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileHandle {
    public enum Type { Internal, Local, Absolute }

    public final String path;
    public final Type type;

    public FileHandle(String path, Type type) {
        this.path = path;
        this.type = type;
    }

    public String name() {
        return new File(path).getName();
    }

    /**
     * The file on disk. An asset has none, so players and sound pools get a copy in the cache.
     */
    public File file() {
        if (type == Type.Absolute) {
            return new File(path);
        }
        if (type == Type.Local) {
            return new File(Engine.app.activity.getFilesDir(), path);
        }
        // Each call copies the asset again, overwriting any earlier copy at the same cache path.
        File copy = new File(Engine.app.activity.getCacheDir(), path);
        try (InputStream in = read()) {
            write(in, copy, false);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return copy;
    }

    public InputStream read() throws IOException {
        if (type == Type.Internal) {
            return assets().open(path);
        }
        return new FileInputStream(file());
    }

    public String readString() {
        try (InputStream in = read()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read " + path, e);
        }
    }

    public boolean exists() {
        if (type != Type.Internal) {
            return file().exists();
        }
        // An asset path that opens is a file; one that fails to open may still be a folder, which
        // counts as existing only if it has entries.
        try (InputStream in = read()) {
            return true;
        } catch (IOException e) {
            return list().length > 0;
        }
    }

    public FileHandle[] list() {
        // Trailing slashes are cut so that the children of "songs/" come out as "songs/a" rather
        // than "songs//a".
        String folder = path.replaceAll("/+$", "");
        String[] names;
        try {
            names = type == Type.Internal ? assets().list(folder) : file().list();
        } catch (IOException e) {
            // A folder that cannot be listed is treated as empty, as is a null result from
            // File.list.
            names = null;
        }
        if (names == null) {
            return new FileHandle[0];
        }
        FileHandle[] children = new FileHandle[names.length];
        for (int i = 0; i < names.length; i++) {
            children[i] = new FileHandle(folder + "/" + names[i], type);
        }
        return children;
    }

    public void writeString(String text, boolean append) {
        try {
            write(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), file(), append);
        } catch (IOException e) {
            throw new RuntimeException("Cannot write " + path, e);
        }
    }

    public void copyTo(FileHandle destination) {
        try (InputStream in = read()) {
            write(in, destination.file(), false);
        } catch (IOException e) {
            throw new RuntimeException("Cannot copy " + path, e);
        }
    }

    public boolean delete() {
        return file().delete();
    }

    private static void write(InputStream in, File to, boolean append) throws IOException {
        // The parent folders are made first, such as the cache folder for an asset copy; with
        // append false the file's contents are replaced.
        to.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(to, append)) {
            in.transferTo(out);
        }
    }

    private static AssetManager assets() {
        return Engine.app.activity.getAssets();
    }
}
