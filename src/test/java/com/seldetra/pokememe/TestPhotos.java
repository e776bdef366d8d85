/*
 * Helpers shared by these tests: they build a three-colour bitmap, read the bitmap an ImageView
 * shows, write a bitmap as a JPEG file, and register a media store provider. Each query to the
 * provider returns a single row naming one chosen file. Inserts are numbered from 1, and opened
 * files are served from the cache as media-<id>, so tests can steer both path-based and
 * stream-based reads.
 */
package com.seldetra.pokememe;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;

/** Test photos, and the phone's media store as far as the app asks it. */
class TestPhotos {

    /** A photo whose left half is red and right half blue, top-left quarter green. */
    static Bitmap quarters(int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // For 300x200: x < 150 and y < 100 is green, x < 150 and y >= 100 is red, and x >=
                // 150 is blue.
                b.setPixel(x, y, x < width / 2 ? (y < height / 2 ? Color.GREEN : Color.RED) : Color.BLUE);
            }
        }
        return b;
    }

    /** The bitmap an image view shows. */
    static Bitmap shown(ImageView view) {
        // The cast requires the view's drawable to be a BitmapDrawable.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static File writeJpeg(Bitmap bitmap, File file) throws Exception {
        // Creates any missing folders, such as the camera's output folder.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps colour loss small enough for the tests' fixed colour thresholds.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** Registers a media store whose every image row has the given file as its DATA. */
    static MediaStoreProvider mediaStore(File data) {
        // Each call registers a new provider under MediaStore.AUTHORITY; the tests rely on the
        // latest call deciding the answers.
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        provider.data = data;
        return provider;
    }

    public static class MediaStoreProvider extends ContentProvider {
        File data;
        /**
         * The number of inserts so far, which is also the id at the end of the last URI returned.
         */
        int inserted;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {
                    MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION});
            // The same row for any URI, projection or selection: _ID 1, DATA the chosen path and
            // orientation 0.
            cursor.addRow(new Object[] {1, data.getPath(), 0});
            return cursor;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            inserted++;
            // The first insert into .../images/media returns .../images/media/1.
            return Uri.withAppendedPath(uri, String.valueOf(inserted));
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(getContext().getCacheDir(), "media-" + uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
