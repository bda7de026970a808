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
 * insert gives a row and an empty file external-storage/RELATIVE_PATH/DISPLAY_NAME; openFile opens
 * that file; query lists the rows with _id, _display_name, relative_path, mime_type and _data (the
 * file's path).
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
        if (!row.relativePath.endsWith("/")) {
            row.relativePath += "/";
        }
        row.name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        File dir = new File(Environment.getExternalStorageDirectory(), row.relativePath);
        row.file = new File(dir, row.name);
        try {
            dir.mkdirs();
            row.file.createNewFile();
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

    /**
     * The selection, its arguments and the sort order are ignored, unlike Android's MediaStore,
     * which filters and orders by them; matching rows come in id order.
     */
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
    public String getType(Uri uri) {
        // Always null here, whereas Android's MediaStore answers with the item's MIME type.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Removes nothing and gives 0, unlike Android's MediaStore, which deletes matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Changes nothing and gives 0, unlike Android's MediaStore, which updates matching rows.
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
