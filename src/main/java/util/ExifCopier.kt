/*
 * Copies a fixed list of descriptive Exif tags from one file to another, then writes the target
 * file.
 */
package util

import android.media.ExifInterface
import exif.ExifData

class ExifCopier(val kind: Int) {
    companion object {
        /**
         * The list covers orientation, timestamps, camera identity, GPS position and exposure
         * settings. Tags outside it, such as the image dimensions, are not carried over.
         */
        private val TAGS = listOf(
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL,
            ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL, ExifInterface.TAG_SOFTWARE,
            ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
            ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
            ExifInterface.TAG_GPS_TIMESTAMP, ExifInterface.TAG_GPS_DATESTAMP, ExifInterface.TAG_EXPOSURE_TIME,
            ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS, ExifInterface.TAG_FLASH,
            ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_WHITE_BALANCE
        )

        /** Copies the standard descriptive tags that [from] has onto [to], then saves [to]. */
        @JvmStatic
        fun copy(from: ExifData, to: ExifData) {
            for (tag in TAGS) {
                // A tag absent from the source reads as null and is skipped, so the target keeps
                // its own value for it.
                from.getAttribute(tag)?.let { to.setAttribute(tag, it) }
            }
            // Without this call the set values stay in memory only. saveAttributes rewrites the
            // target file and throws IOException if it cannot be written.
            to.saveAttributes()
        }
    }
}
