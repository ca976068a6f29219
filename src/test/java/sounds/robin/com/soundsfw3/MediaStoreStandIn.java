package sounds.robin.com.soundsfw3;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's part under Robolectric: a media store that keeps what is inserted into it.
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * Entries in insert order; an entry's id is its index plus one, so the first insert gets id 1.
     */
    public static final List<ContentValues> inserted = new ArrayList<>();
    /** While set, an insert takes nothing and answers null, as a full or failing store does. */
    public static boolean refuses;

    @Override
    public boolean onCreate() {
        // The list and flag are static and outlive any one provider, so each new provider starts
        // empty and accepting.
        inserted.clear();
        refuses = false;
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (refuses) {
            return null;
        }
        inserted.add(values);
        return ContentUris.withAppendedId(uri, inserted.size());
    }

    @Override
    public String getType(Uri uri) {
        // Id 1 maps to index 0; an id that no insert returned throws.
        return inserted.get((int) ContentUris.parseId(uri) - 1).getAsString("mime_type");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
