/*
 * Loads external images from the MediaStore through a support-library CursorLoader, groups them
 * into albums by bucket, and asks the media scanner to index files. loadFolders registers
 * CursorLoadCallbacks, which creates an ImageCursorLoader and, when the cursor arrives, builds an
 * Album list headed by an all-images album and hands it to FolderListCallback. The scan helpers
 * broadcast a media-scanner intent, and importFile copies a file into app storage before scanning
 * the copy.
 */
package com.belribex.commons.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.belribex.commons.model.Album;
import com.belribex.commons.model.Photo;
import com.belribex.belribex.util.FileCopier;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class MediaUtils {
    public static boolean debug = false;

    /**
     * Uses loader id 0; calling again while that loader exists reuses it instead of starting a new
     * query, as LoaderManager.initLoader does.
     */
    public static void loadFolders(FragmentActivity activity, FolderListCallback callback) {
        activity.getSupportLoaderManager().initLoader(0, null, new CursorLoadCallbacks(activity, callback));
    }

    /**
     * buildFolders looks up each column by name with getColumnIndexOrThrow, so every name it reads
     * must stay in this array.
     */
    public static String[] projection = {"_id", "_data", "bucket_id", "bucket_display_name", "date_added"};

    public interface FolderListCallback {
        void onFoldersLoaded(List<Album> folders);
    }

    private static ImageQuery defaultQuery() {
        // The arguments are the projection, sort order, selection and selection arguments, in that
        // order; the four placeholders pair with the four MIME types in order.
        return new ImageQuery(projection, "date_added DESC", "mime_type=? or mime_type=? or mime_type=? or mime_type=?", new String[]{"image/jpg", "image/jpeg", "image/png", "image/webp"});
    }

    static final class CursorLoadCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {
        Context mContext;
        /**
         * The constructor leaves this null, so onCreateLoader passes null and ImageCursorLoader
         * falls back to defaultQuery.
         */
        ImageQuery mQuery;
        FolderListCallback mCallback;

        public CursorLoadCallbacks(Context context, FolderListCallback mCallback) {
            mContext = context;
            this.mCallback = mCallback;
        }

        // Creates the loader for the image query
        @Override
        public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new ImageCursorLoader(mContext, mQuery);
        }

        // Called with the loaded cursor
        @Override
        public final void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            buildFolders(loader, cursor);
        }

        @Override
        public final void onLoaderReset(Loader<Cursor> loader) {
        }

        /**
         * Groups rows by bucket_id and also collects every row into an all-images album placed
         * first. contains and indexOf use Album's equals to find an existing bucket album. Because
         * rows arrive newest first, the first row of each bucket sets its cover and dateAdded.
         * With a null cursor the callback is never called. Example: rows in buckets A, A, B give
         * [All Image (3), A (2), B (1)].
         */
        private void buildFolders(Loader<Cursor> loader, Cursor cursor) {
            if (debug) {
                new StringBuilder().append(loader).append("---").append(cursor);
            }
            if (cursor != null) {
                List<Album> albums = new ArrayList();


                Album allImages = new Album();
                allImages.setName("All Image");
                allImages.setId("ALL");

                // Rewinds first, since the loader can deliver a cursor whose position has already
                // moved.
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    int id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    String folderId = cursor.getString(cursor.getColumnIndexOrThrow("bucket_id"));
                    String folder = cursor.getString(cursor.getColumnIndexOrThrow("bucket_display_name"));
                    String photoPath = cursor.getString(cursor.getColumnIndexOrThrow("_data"));

                    Album holder = new Album();
                    holder.setId(folderId);
                    holder.setName(folder);

                    if (!albums.contains(holder)) {
                        holder.setCoverPath(photoPath);
                        holder.photos.add(new Photo(id, photoPath));
                        holder.setDateAdded(cursor.getLong(cursor.getColumnIndexOrThrow("date_added")));
                        albums.add(holder);
                    } else {
                        Album folderHolder = albums.get(albums.indexOf(holder));
                        folderHolder.photos.add(new Photo(id, photoPath));
                    }
                    allImages.photos.add(new Photo(id, photoPath));
                }
                if (allImages.getPhotoPaths().size() > 0) {
                    allImages.setCoverPath(allImages.getPhotoPaths().get(0));
                }
                albums.add(0, allImages);
                // Removals are gathered first and applied after the loop, because removing from
                // albums while iterating over it would throw ConcurrentModificationException.
                // Albums with no photos or no name are dropped; a named album with no id gets one
                // from its name's hashCode.
                List<Album> remove = new ArrayList<>();
                for (Album holder : albums) {
                    if (holder.getPhotoPaths() == null || holder.getPhotoPaths().isEmpty()) {
                        remove.add(holder);
                    } else {
                        if (TextUtils.isEmpty(holder.getName())) {
                            remove.add(holder);
                        } else if (TextUtils.isEmpty(holder.getId())) {
                            holder.setId(holder.getName().hashCode() + "");
                        }
                    }
                }
                albums.removeAll(remove);
                if (mCallback != null) {
                    mCallback.onFoldersLoaded(albums);
                }
            }
        }

    }

    static final class ImageCursorLoader extends CursorLoader {
        public ImageCursorLoader(Context context, ImageQuery query) {
            super(context);
            // A null query selects defaultQuery, so the loader always gets a projection, selection
            // and sort order.
            if (query == null) {
                query = MediaUtils.defaultQuery();
            }
            setUri(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            setProjection(query.projection);
            setSortOrder(query.sortOrder);
            setSelection(query.selection);
            setSelectionArgs(query.selectionArgs);
        }
    }

    /**
     * Broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri, so the media scanner indexes or
     * refreshes that file in the MediaStore.
     */
    public static void scanFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(file);
        intent.setData(contentUri);
        context.sendBroadcast(intent);
    }

    public static void scanPath(Context context, String imagePath) {
        // Same broadcast as scanFile; a null path does nothing.
        if (imagePath != null) {
            File file = new File(imagePath);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            intent.setData(contentUri);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Does nothing unless fromPath names an existing file; the copy goes to the AppStorage
     * directory plus toName, and only that destination is scanned.
     */
    private static void copyToAndScan(Context context, String fromPath, String toName) {
        if (fromPath != null && !"".equals(fromPath) && new File(fromPath).exists()) {
            String toPath = AppStorage.getStorageDir(context) + "/" + toName;
            FileCopier.copyFile(context, fromPath, toPath);
            File file = new File(toPath);
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(file);
            intent.setData(contentUri);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Keeps the source's file name, so two sources with the same name target the same destination
     * path.
     */
    public static void importFile(Context context, String fromPath) {
        if (fromPath != null && !"".equals(fromPath) && new File(fromPath).exists()) {
            String name = new File(fromPath).getName();
            copyToAndScan(context, fromPath, name);
        }
    }

    public static final class ImageQuery {
        String[] projection;
        String selection;
        String[] selectionArgs;
        String sortOrder;

        public ImageQuery() {
        }

        /**
         * The parameter order differs from the field order: sortOrder comes second.
         */
        public ImageQuery(String[] projection, String sortOrder, String selection, String[] selectionArgs) {
            this.projection = projection;
            this.selection = selection;
            this.selectionArgs = selectionArgs;
            this.sortOrder = sortOrder;
        }
    }
}
