package exif

import android.media.ExifInterface

/** The Exif data of the file at [path]. */
class ExifData(path: String) : ExifInterface(path)
