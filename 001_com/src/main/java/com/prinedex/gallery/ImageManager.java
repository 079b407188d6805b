/*
 * Opens pictures by uri and stores new ones in the media store. makeImageList builds a
 * UriImageList: a content uri is queried for id, data path, title, date taken and orientation,
 * with one UriImage per row, while any other uri gives one UriImage built from its path. Each
 * UriImage reopens its uri for every decode and reads the picture in two passes, first its size
 * and then a sampled bitmap, turned by the stored orientation. addImage writes the JPEG file first
 * and only then inserts its media store row.
 */
package com.prinedex.gallery;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Opens pictures by uri (a media store content uri or a file uri) and stores new ones.
 */
public class ImageManager {

    /** Pixels of the quick bitmap that thumbBitmap decodes. */
    private static final int THUMB_MAX_PIXELS = 512 * 512;

    private ImageManager() {
    }

    /**
     * A list of the pictures that uri names, in the given sort order (1 oldest first, 2 newest
     * first); an image uri gives a list of that one picture.
     */
    public static IImageList makeImageList(ContentResolver cr, Uri uri, int sort) {
        return new UriImageList(cr, uri, sort);
    }

    /**
     * Writes the picture as directory/filename (jpegData as it is, else source as JPEG) and adds
     * it to the media store. degree[0] is the stored orientation. Returns the new content uri, or
     * the file uri when the media store takes nothing.
     */
    public static Uri addImage(ContentResolver cr, String title, long dateTaken, Location location,
            String directory, String filename, Bitmap source, byte[] jpegData, int[] degree) {
        File dir = new File(directory);
        dir.mkdirs();
        File file = new File(dir, filename);
        OutputStream out = null;
        try {
            // When the directory could not be made, this throws FileNotFoundException, an
            // IOException, so the method returns before the media store is touched.
            out = new FileOutputStream(file);
            if (jpegData != null) {
                out.write(jpegData);
            } else {
                source.compress(Bitmap.CompressFormat.JPEG, 100, out);
            }
        } catch (IOException e) {
            // A failed write gives null rather than a uri; the finally block still closes the
            // stream.
            return null;
        } finally {
            Util.closeSilently(out);
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
        values.put(MediaStore.Images.Media.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // A null or empty degree array stores orientation 0.
        values.put(MediaStore.Images.Media.ORIENTATION, (degree != null && degree.length > 0) ? degree[0] : 0);
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        // The stream is already closed by the finally block, so this is the size of the bytes just
        // written.
        values.put(MediaStore.Images.Media.SIZE, file.length());
        if (location != null) {
            values.put(MediaStore.Images.Media.LATITUDE, location.getLatitude());
            values.put(MediaStore.Images.Media.LONGITUDE, location.getLongitude());
        }
        Uri uri = null;
        try {
            // A failed insert is treated like a null result, so the caller gets the file uri
            // instead.
            uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            uri = null;
        }
        return (uri != null) ? uri : Uri.fromFile(file);
    }

    /**
     * Fills its whole list in the constructor; close only empties it, so getImageForUri afterwards
     * always returns null.
     */
    private static class UriImageList implements IImageList {
        private final ContentResolver cr;
        private final ArrayList<UriImage> images = new ArrayList<UriImage>();

        UriImageList(ContentResolver cr, Uri uri, int sort) {
            this.cr = cr;
            if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
                // Only sort 2 sorts newest first; 1 and any other value give oldest first.
                String order = MediaStore.Images.Media.DATE_TAKEN + (sort == 2 ? " DESC" : " ASC");
                Cursor c = null;
                try {
                    c = cr.query(uri, new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                            MediaStore.Images.Media.TITLE, MediaStore.Images.Media.DATE_TAKEN,
                            MediaStore.Images.Media.ORIENTATION }, null, null, order);
                } catch (RuntimeException e) {
                    c = null;
                }
                if (c != null) {
                    try {
                        // A last segment of digits, as in .../images/media/42, means the uri names
                        // one picture and each row keeps that uri; otherwise it is a directory,
                        // and row id 42 gives .../images/media/42.
                        Uri base = (uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+"))
                                ? null : uri;
                        while (c.moveToNext()) {
                            Uri item = (base == null) ? uri : Uri.withAppendedPath(base, c.getString(0));
                            // Column indices 0 to 4 follow the order of the projection above.
                            images.add(new UriImage(cr, item, c.getString(1), c.getString(2), c.getLong(3), c.getInt(4)));
                        }
                    } finally {
                        c.close();
                    }
                }
                // An empty list here includes a query that threw or returned null, so a content
                // uri always yields at least one picture.
                if (images.isEmpty()) {
                    // A provider that is not the media store: the uri alone is the picture.
                    images.add(new UriImage(cr, uri, null, uri.getLastPathSegment(), 0, 0));
                }
            } else {
                String path = uri.getPath();
                File f = (path != null) ? new File(path) : null;
                String name = (f != null) ? f.getName() : null;
                // Cuts the extension only after a dot past the first character: photo.jpg becomes
                // photo, while .jpg stays whole.
                if (name != null && name.lastIndexOf('.') > 0) {
                    name = name.substring(0, name.lastIndexOf('.'));
                }
                // File.lastModified gives 0 for a missing file; a uri without a path gets 0 and no
                // title.
                images.add(new UriImage(cr, uri, path, name, (f != null) ? f.lastModified() : 0, 0));
            }
        }

        public IImage getImageForUri(Uri uri) {
            for (UriImage image : images) {
                // Needs an exact uri match; no match returns null.
                if (image.uri.equals(uri)) {
                    return image;
                }
            }
            return null;
        }

        public void close() {
            images.clear();
        }
    }

    /**
     * Holds the row's fields as read when the list was built; the picture bytes are never kept.
     */
    private static class UriImage implements IImage {
        final ContentResolver cr;
        final Uri uri;
        final String dataPath;
        final String title;
        final long dateTaken;
        final int orientation;

        UriImage(ContentResolver cr, Uri uri, String dataPath, String title, long dateTaken, int orientation) {
            this.cr = cr;
            this.uri = uri;
            this.dataPath = dataPath;
            this.title = title;
            this.dateTaken = dateTaken;
            this.orientation = orientation;
        }

        public InputStream fullSizeImageData() {
            try {
                // These schemes are read through the resolver; any other scheme opens dataPath as
                // a plain file.
                if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())
                        || ContentResolver.SCHEME_FILE.equals(uri.getScheme())
                        || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(uri.getScheme())) {
                    return cr.openInputStream(uri);
                }
                return new FileInputStream(dataPath);
            } catch (IOException e) {
                // A file that cannot be opened gives null, which decode passes on as a null
                // bitmap.
                return null;
            }
        }

        private Bitmap decode(int minSideLength, int maxNumberOfPixels, boolean rotate) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds pass fills only outWidth and outHeight, which computeSampleSize needs.
            options.inJustDecodeBounds = true;
            InputStream in = fullSizeImageData();
            if (in == null) {
                return null;
            }
            try {
                BitmapFactory.decodeStream(in, null, options);
            } finally {
                Util.closeSilently(in);
            }
            options.inSampleSize = Util.computeSampleSize(options, minSideLength, maxNumberOfPixels);
            options.inJustDecodeBounds = false;
            in = fullSizeImageData();
            if (in == null) {
                return null;
            }
            Bitmap b;
            try {
                b = BitmapFactory.decodeStream(in, null, options);
            } catch (OutOfMemoryError e) {
                b = null;
            } finally {
                Util.closeSilently(in);
            }
            if (b != null && rotate && orientation != 0) {
                Matrix m = new Matrix();
                m.setRotate(orientation);
                Bitmap r = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), m, true);
                // createBitmap may hand back the same bitmap, which must not be recycled because
                // it is returned.
                if (r != b) {
                    b.recycle();
                }
                b = r;
            }
            return b;
        }

        public Bitmap thumbBitmap(boolean rotateAsNeeded) {
            // With minSideLength -1 only the pixel limit counts: a 4000 x 3000 picture needs
            // sample 8, giving 500 x 375 = 187500 pixels, while sample 4 would give 750000, over
            // the limit of 262144.
            return decode(-1, THUMB_MAX_PIXELS, rotateAsNeeded);
        }

        public Bitmap fullSizeBitmap(int minSideLength, int maxNumberOfPixels) {
            // Full-size decodes are always turned upright.
            return decode(minSideLength, maxNumberOfPixels, true);
        }

        public String getDataPath() {
            return dataPath;
        }

        public String getTitle() {
            return title;
        }

        public long getDateTaken() {
            return dateTaken;
        }
    }
}
