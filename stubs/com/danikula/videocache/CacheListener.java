// Small working replacement of the video cache library for this project, written from the app's callers.
package com.danikula.videocache;

import java.io.File;

public interface CacheListener {
    /** cacheFile holds the bytes so far (the final file at 100). */
    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
