/*
 * Gives the app one random id per install. On the first call in a process, id creates a UUID file
 * in the app's private files directory if it is missing, then reads it back and caches the text in
 * sID; later calls return the cache. Deleting the app's data removes the file, so a new id is made
 * the next time.
 */
package net.ixleto.polaris_iexhibition;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * An id made once for this install of the app and kept in its files.
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";
    /**
     * Null until the first id call in this process; it never goes back to null afterwards.
     */
    private static String sID = null;

    /**
     * synchronized so that two threads cannot both see sID as null and race to create the file.
     */
    public synchronized static String id(Context context) {
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    FileOutputStream out = new FileOutputStream(installation);
                    out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                    out.close();
                }
                FileInputStream in = new FileInputStream(installation);
                // The buffer is sized to the file. A UUID string is 36 bytes, so one read fills
                // it; a result of -1 becomes an empty id through Math.max.
                byte[] bytes = new byte[(int) installation.length()];
                int read = in.read(bytes);
                in.close();
                sID = new String(bytes, 0, Math.max(read, 0), "UTF-8");
            } catch (IOException e) {
                // Any I/O failure is rethrown unchecked, so a caller either gets a non-null id or
                // an exception.
                throw new RuntimeException(e);
            }
        }
        return sID;
    }
}
