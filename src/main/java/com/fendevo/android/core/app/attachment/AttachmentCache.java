/*
 * Stores attachment files in one directory under names built from the hash plus the file name's
 * extension. put streams data into a ".part" file and then renames it to the name that get
 * computes. remove deletes one such file, and clean empties the directory.
 */
package com.fendevo.android.core.app.attachment;

import com.fendevo.android.core.model.Attachment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of attachments in one directory, named by hash with the extension of the file name.
 */
public class AttachmentCache {
    final File mDir;

    public AttachmentCache(File dir) throws FileNotFoundException {
        // Fails only when the directory is missing and cannot be created. An existing directory is
        // reused as it is.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new FileNotFoundException("Unable to create " + dir);
        }
        mDir = dir;
    }

    public File get(Attachment attachment) {
        String name = attachment.getHash();
        final String filename = attachment.getFilename();
        // Example: hash "ab12" with filename "clip v1.MP4" gives "ab12.MP4". Characters other than
        // letters, digits and dots are stripped from the extension. A null name or a name without
        // a dot gives the bare hash.
        final int dot = (null != filename) ? filename.lastIndexOf('.') : -1;
        if (dot >= 0) {
            name += filename.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        }
        return new File(mDir, name);
    }

    public void put(Attachment attachment, InputStream stream) {
        final File file = get(attachment);
        final File partial = new File(mDir, file.getName() + ".part");
        // Written beside the target first, so a broken download never looks like a complete file.
        try (OutputStream out = new FileOutputStream(partial)) {
            final byte[] buffer = new byte[8192];
            int count;
            while ((count = stream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // On a read or write failure the partial file is removed, and the error is rethrown
            // unchecked with the attachment in its message.
            partial.delete();
            throw new RuntimeException("Unable to store " + attachment, e);
        }
        if (!partial.renameTo(file)) {
            partial.delete();
            throw new RuntimeException("Unable to store " + attachment);
        }
    }

    public void remove(Attachment attachment) {
        get(attachment).delete();
    }

    public void clean() {
        final File[] files = mDir.listFiles();
        if (null != files) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
