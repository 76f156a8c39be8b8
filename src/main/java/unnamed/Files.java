package unnamed;

/**
 * internal: the app's assets; local: the app's private storage; absolute: a path.
 */
public class Files {
    public FileHandle internal(String path) {
        return new FileHandle(path, FileHandle.Type.Internal);
    }

    public FileHandle local(String path) {
        return new FileHandle(path, FileHandle.Type.Local);
    }

    public FileHandle absolute(String path) {
        return new FileHandle(path, FileHandle.Type.Absolute);
    }
}
