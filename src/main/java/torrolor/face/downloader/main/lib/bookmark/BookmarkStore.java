/*
 * Keeps the whole bookmark tree under one root folder, plus a pointer to the folder being browsed.
 * It saves and loads that tree with Java serialization through a private app file. save writes the
 * entire object graph. load reads it back, and returns null on any failure or when the stored
 * object is not a BookmarkStore.
 */
package torrolor.face.downloader.main.lib.bookmark;

import android.content.Context;

import torrolor.face.downloader.main.bwhandler;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public final class BookmarkStore implements Serializable {
    public BookmarkFolder current;
    public BookmarkFolder root;
    /**
     * These counters are static, so save does not write them and load does not restore them.
     */
    public static int folderCount;
    public static int bookmarkCount;

    {
        // This initializer runs before the constructor body, so root already exists when the
        // constructor links it.
        this.root = new BookmarkFolder("/");
    }

    public BookmarkStore() {
        // The root's parent link points to itself rather than null, and isRoot marks it.
        this.root.parentFolder = this.root;
        this.root.isRoot = true;
        this.current = this.root;
    }

    /**
     * The file is private app storage. Each call overwrites "bookmarkData" with the whole object
     * graph, and failures are only printed.
     */
    public final void save() {
        FileOutputStream out = null;
        try {
            out = bwhandler.appContext.openFileOutput("bookmarkData", Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(out);
            os.writeObject(this);
            os.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file is missing, empty (EOFException) or unreadable. Once the stream
     * is open, finally closes it on every path.
     */
    public static BookmarkStore load() {
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(bwhandler.appContext.openFileInput("bookmarkData"));
            Object stored = in.readObject();
            if(!(stored instanceof BookmarkStore)) {
                return null;
            }
            return (BookmarkStore)stored;
        } catch(EOFException e) {
            System.out.println("End of file reached.");
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        } catch(FileNotFoundException e) {
            e.printStackTrace();
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
