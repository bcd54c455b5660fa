/*
 * Keeps two SQLite tables of the same shape, favourites and recents, and turns MediaItem objects
 * into rows and back. Every public method opens the database, does one query or write and closes
 * it, so no connection stays open between calls. Recents are ordered by insertion: adding a song
 * again deletes and reinserts it so that it sorts first.
 */
package com.apps.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.apps.model.MediaItem;

import java.io.IOException;
import java.util.ArrayList;

/**
 * SQLite store of the favourite songs and the recently played songs. Both tables keep every text
 * field of an online MediaItem; the recent table lists the newest first. Each call closes the
 * database again, as the screens make helpers of their own.
 */
public class ContextHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "karaoke.db";
    private static final String FAVOURITE = "favourite";
    private static final String RECENT = "recent";
    /**
     * The CREATE TABLE text, toValues and the getString indices in query all use this column
     * order. Moving one name means moving it in all three, or fields land in the wrong columns.
     */
    private static final String[] COLUMNS = {"id", "title", "artist", "album", "album_art", "genre", "year", "path", "lyrics", "source", "url"};

    public ContextHelper(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : new String[]{FAVOURITE, RECENT}) {
            db.execSQL("CREATE TABLE " + table + " (id TEXT PRIMARY KEY, title TEXT, artist TEXT, album TEXT, album_art TEXT, genre TEXT, year TEXT, path TEXT, lyrics TEXT, source TEXT, url TEXT)");
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Opens the store, creating it on first use. */
    public void loadFavorites() throws IOException {
        try {
            // The first getWritableDatabase call creates the file and runs onCreate. Any SQLite
            // failure there reaches the caller as an IOException.
            getWritableDatabase();
            close();
        } catch (SQLiteException e) {
            throw new IOException(e);
        }
    }

    public ArrayList<MediaItem> getFavorites() {
        return query(FAVOURITE, null);
    }

    public ArrayList<MediaItem> getRecentSongs() {
        // rowid DESC puts the row inserted last at the top. This works because addRecentSong
        // always inserts a new row.
        return query(RECENT, "rowid DESC");
    }

    public boolean isFavorite(String id) {
        Cursor cursor = getReadableDatabase().query(FAVOURITE, new String[]{"id"}, "id = ?", new String[]{id}, null, null, null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        close();
        return found;
    }

    public void addFavorite(MediaItem song) {
        // id is the primary key, so adding a song that is already a favourite overwrites its row
        // instead of failing.
        getWritableDatabase().insertWithOnConflict(FAVOURITE, null, toValues(song), SQLiteDatabase.CONFLICT_REPLACE);
        close();
    }

    public void removeFavorite(String id) {
        getWritableDatabase().delete(FAVOURITE, "id = ?", new String[]{id});
        close();
    }

    /** Moves the song to the top of the recent list. */
    public void addRecentSong(MediaItem song) {
        SQLiteDatabase db = getWritableDatabase();
        // For example, with A at rowid 1 and B at rowid 2, adding A again deletes rowid 1 and
        // inserts A at rowid 3. getRecentSongs then returns A, B and never two rows for A.
        db.delete(RECENT, "id = ?", new String[]{song.getId()});
        db.insert(RECENT, null, toValues(song));
        close();
    }

    private ContentValues toValues(MediaItem song) {
        String[] values = {song.getId(), song.getTitle(), song.getArtist(), song.getTitle2(), song.getAlbum(), song.getGenre(),
                song.getYear(), song.getPath(), song.getLyrics(), song.getSource(), song.getUrl()};
        ContentValues contentValues = new ContentValues();
        for (int i = 0; i < COLUMNS.length; i++) {
            contentValues.put(COLUMNS[i], values[i]);
        }
        return contentValues;
    }

    private ArrayList<MediaItem> query(String table, String orderBy) {
        ArrayList<MediaItem> songs = new ArrayList<>();
        // With a null orderBy the favourites come back in SQLite's default order; an empty table
        // gives an empty list.
        Cursor c = getReadableDatabase().query(table, COLUMNS, null, null, null, null, orderBy);
        while (c.moveToNext()) {
            songs.add(new MediaItem(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5),
                    c.getString(6), c.getString(7), c.getString(8), c.getString(9), c.getString(10)));
        }
        c.close();
        close();
        return songs;
    }
}
