package com.fendevo.android.core.app.attachment;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Cache for plain downloads; its files do not outlive a start of the app.
 */
public class DownloadCache extends AttachmentCache {
    public DownloadCache(File dir) throws FileNotFoundException {
        super(dir);
    }

    public void purge() {
        clean();
    }
}
