/*
 * Turns a picture file's EXIF orientation tag into a clockwise rotation in degrees. Anything it
 * cannot map comes back as 0.
 */
package net.ixleto.polaris_iexhibition.Tools.Other;

import android.media.ExifInterface;

import java.io.IOException;

/**
 * Reads how far a photo is turned, from its EXIF orientation.
 */
public class ReadPictureDegree {

    /** 0, 90, 180 or 270; 0 when the file has no orientation or cannot be read. */
    public int getPicDegree(String path) {
        if (path == null) {
            return 0;
        }
        try {
            // A missing tag reads as ORIENTATION_NORMAL. Flipped and transposed orientations also
            // fall to default and give 0.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
