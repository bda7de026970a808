package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stands in for Android's MediaStore provider (authority "media"), which Robolectric lacks. An
 * insert gives a row and an empty file external-storage/RELATIVE_PATH/DISPLAY_NAME (a taken name
 * gets " (n)" added, as MediaStore does); openFile opens that file; query lists the rows with
 * _id, _display_name, relative_path, mime_type and _data (the file's path).
 */
public class MediaStoreStandIn extends ContentProvider {
    private static final String[] COLUMNS = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.RELATIVE_PATH, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};

    private static class Row {
        String collection;
        String name;
        String relativePath;
        String mimeType;
        File file;
    }

    private final Map<Long, Row> rows = new TreeMap<>();
    private long nextId = 1;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Row row = new Row();
        row.collection = uri.toString();
        row.mimeType = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        row.relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        if (row.relativePath == null) {
            String path = uri.getPath();
            row.relativePath = path.contains("/video/") ? Environment.DIRECTORY_MOVIES
                    : path.contains("/images/") ? Environment.DIRECTORY_PICTURES
                    : path.contains("/audio/") ? Environment.DIRECTORY_MUSIC : Environment.DIRECTORY_DOWNLOADS;
        }
        if (!row.relativePath.endsWith("/")) {
            row.relativePath += "/";
        }
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (name == null) {
            name = String.valueOf(System.currentTimeMillis());
        }
        File dir = new File(Environment.getExternalStorageDirectory(), row.relativePath);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            row.name = name;
            row.file = new File(dir, name);
            for (int n = 1; !row.file.createNewFile(); n++) {
                row.name = base + " (" + n + ")" + ext;
                row.file = new File(dir, row.name);
            }
        } catch (IOException e) {
            return null;
        }
        long id = nextId++;
        rows.put(id, row);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Row row = row(uri);
        if (row == null) {
            throw new FileNotFoundException("No item at " + uri);
        }
        return ParcelFileDescriptor.open(row.file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        for (Map.Entry<Long, Row> e : rows.entrySet()) {
            Row row = e.getValue();
            if (uri.toString().equals(row.collection) || uri.equals(ContentUris.withAppendedId(
                    Uri.parse(row.collection), e.getKey()))) {
                MatrixCursor.RowBuilder b = cursor.newRow();
                b.add(MediaStore.MediaColumns._ID, e.getKey());
                b.add(MediaStore.MediaColumns.DISPLAY_NAME, row.name);
                b.add(MediaStore.MediaColumns.RELATIVE_PATH, row.relativePath);
                b.add(MediaStore.MediaColumns.MIME_TYPE, row.mimeType);
                b.add(MediaStore.MediaColumns.DATA, row.file.getAbsolutePath());
            }
        }
        return cursor;
    }

    @Override
    public synchronized String getType(Uri uri) {
        Row row = row(uri);
        return row != null ? row.mimeType : null;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        Row row = row(uri);
        if (row == null) {
            return 0;
        }
        rows.values().remove(row);
        row.file.delete();
        return 1;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    private Row row(Uri uri) {
        try {
            return rows.get(ContentUris.parseId(uri));
        } catch (RuntimeException e) {
            return null;
        }
    }
}
