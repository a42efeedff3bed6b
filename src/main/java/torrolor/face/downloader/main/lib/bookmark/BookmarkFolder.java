/*
 * Models one node of a bookmark tree, where a folder holds ordered lists of bookmarks and child
 * folders and points back to its parent. addBookmark and addSubfolder set the child's parent link
 * before appending it, so the two links stay in step. Removal and URL lookup go only one level
 * down, into this folder and its direct subfolders, not deeper.
 */
package torrolor.face.downloader.main.lib.bookmark;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public final class BookmarkFolder implements Serializable {
    public String key;
    public String title;
    public List<Bookmark> bookmarks;
    public List<BookmarkFolder> subfolders;
    public BookmarkFolder parentFolder;
    public boolean isRoot;

    public BookmarkFolder(String title) {
        this.isRoot = false;
        this.bookmarks = new LinkedList<Bookmark>();
        this.subfolders = new LinkedList<BookmarkFolder>();
        this.title = title;
        // Folders use their own counter with the same scheme, so a folder made while folderCount
        // is 0 gets "folder_0".
        this.key = "folder_"+BookmarkStore.folderCount;
        BookmarkStore.folderCount++;
    }

    @Override
    public final String toString() {
        return String.format("BookmarkFolder - Title: %s", this.title);
    }

    public final Bookmark getBookmark(int index) {
        return this.bookmarks.get(index);
    }

    public final BookmarkFolder getSubfolder(int index) {
        return this.subfolders.get(index);
    }

    public final void addBookmark(Bookmark childBookmark) {
        childBookmark.parentFolder = this;
        this.bookmarks.add(childBookmark);
    }

    /**
     * Returns false on an empty list or when no key matches. It removes only the first match and
     * returns at once, so the loop never runs on with a size that is out of date.
     */
    public final boolean removeBookmark(String key) {
        int size = this.bookmarks.size();
        for(int i = 0; i < size; ++i) {
            // A bookmark whose key is null makes this comparison throw.
            if(this.bookmarks.get(i).key.equals(key)) {
                return this.bookmarks.remove(this.bookmarks.get(i));
            }
        }
        return false;
    }

    // Searches this folder and its direct subfolders only.
    public final boolean removeBookmarkRecursive(String key) {
        boolean removed = this.removeBookmark(key);
        if(!removed) {
            int size = this.subfolders.size();
            for(int i = 0; i < size; ++i) {
                BookmarkFolder subfolder = this.subfolders.get(i);
                removed = subfolder.removeBookmark(key);
                if(removed) {
                    return true;
                }
            }
        }
        return removed;
    }

    /**
     * This folder's own bookmarks are checked before those of each direct subfolder, in list
     * order. The first match's key is returned, or null if none matches.
     */
    public final String findKeyByUrl(String url) {
        int size1 = this.bookmarks.size();
        for(int i = 0; i < size1; ++i) {
            Bookmark curBookmark = this.bookmarks.get(i);
            if(curBookmark.url.equals(url)) {
                return curBookmark.key;
            }
        }
        int size2 = this.subfolders.size();
        for(int i = 0; i < size2; ++i) {
            BookmarkFolder subfolder = this.subfolders.get(i);
            size1 = subfolder.bookmarks.size();
            for(int j = 0; j < size1; ++j) {
                Bookmark curBookmark = subfolder.bookmarks.get(j);
                if(curBookmark.url.equals(url)) {
                    return curBookmark.key;
                }
            }
        }
        return null;
    }

    public final void addSubfolder(BookmarkFolder childFolder) {
        childFolder.parentFolder = this;
        this.subfolders.add(childFolder);
    }
}
