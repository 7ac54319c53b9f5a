// Stand-in for the phone's media store (the MediaStore provider, authority "media"): video,
// audio and video thumbnail tables in an in-memory SQLite database. Rows come in through
// insert(), as the phone's media scanner puts them there; query() runs the caller's projection,
// selection and sort order as given, through SQLiteQueryBuilder as the real provider does.
// Nothing updates or deletes rows, so update() and delete() change none.
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

public class MediaStoreProvider extends ContentProvider {
    public static final String AUTHORITY = "media";

    private static final String[] PATHS = {
            "external/video/media", "external/audio/media", "external/video/thumbnails"};
    private static final String[] TABLES = {"video", "audio", "thumbnails"};
    // Added to a table's match code for a single row: .../media/<id>
    private static final int ITEM = 100;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < PATHS.length; i++) {
            MATCHER.addURI(AUTHORITY, PATHS[i], i);
            MATCHER.addURI(AUTHORITY, PATHS[i] + "/#", i + ITEM);
        }
    }

    // The same columns for video and audio; the audio list sorts by the last four.
    private static final String MEDIA_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + " _data TEXT, _display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER,"
            + " duration INTEGER, bucket_id INTEGER, bucket_display_name TEXT, datetaken INTEGER,"
            + " title_key TEXT, album TEXT, artist TEXT, year INTEGER)";

    private static class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            // Rows live only as long as this provider instance, unlike the phone's media store,
            // which keeps them on disk.
            super(context, null, null, 1); // no name: in memory, one per provider
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE video " + MEDIA_COLUMNS);
            db.execSQL("CREATE TABLE audio " + MEDIA_COLUMNS);
            db.execSQL("CREATE TABLE thumbnails (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " _data TEXT, video_id INTEGER, kind INTEGER, width INTEGER, height INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private Helper helper;

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        int match = match(uri);
        if (match >= ITEM) {
            selection = withId(selection);
            selectionArgs = withId(uri, selectionArgs);
        }
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLES[match % ITEM]);
        return qb.query(helper.getReadableDatabase(), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = match(uri);
        if (match >= ITEM) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        long id = helper.getWritableDatabase().insert(TABLES[match], null, values);
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        // The real media store gives the MIME type of the row or table; this always gives null.
        return null;
    }

    private static int match(Uri uri) {
        int match = MATCHER.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    // A row URI limits the selection to its id, given as the first argument.
    private static String withId(String selection) {
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] withId(Uri uri, String[] selectionArgs) {
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        for (int i = 0; i < count; i++) {
            args[i + 1] = selectionArgs[i];
        }
        return args;
    }
}
