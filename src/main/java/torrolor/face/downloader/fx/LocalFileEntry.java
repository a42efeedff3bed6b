/*
 * Plain holder that LocalFileScanner fills, one per listed video file.
 */
package torrolor.face.downloader.fx;

/**
 * A saved video: its file name, its size in bytes as decimal text, and its path.
 */
public class LocalFileEntry {
    public String name;
    public String size;
    public String path;
}
