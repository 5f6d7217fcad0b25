/*
 * Keeps favourite stops as waypoint ids in the favouritestops table and reads them back as full
 * Waypoint objects by joining against the waypoints table. open() must be called before any other
 * method, since every query uses the handle it sets, and close() releases it so a later open()
 * fetches a fresh one. Waypoint rows themselves are written by other classes; only ids are stored
 * here.
 */
package au.com.lorrirex.mbt_consumer_android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import au.com.lorrirex.mbt_consumer_android.models.Position;
import au.com.lorrirex.mbt_consumer_android.models.Waypoint;

import java.util.ArrayList;
import java.util.List;

public class FavouriteStopsDataSource {
  private SQLiteDatabase database;
  private SQLiteHelper dbHelper;
  private String[] allColumns = { SQLiteHelper.COLUMN_ID,
          SQLiteHelper.COLUMN_WAYPOINT_ID, };
  private static final String TAG = "FavouritesStopsDataSource";

  public FavouriteStopsDataSource(Context context, String db_name, int db_version) {
    dbHelper = new SQLiteHelper(context, db_name, db_version);

  }

  /**
   * Opens at most once until close(); later calls keep the open handle.
   */
  public void open() {
    if(database == null) {
      database = dbHelper.getWritableDatabase();
    }
  }

  /**
   * Clears the handle after closing so the null check in open() reopens on the next call; a second
   * close() does nothing.
   */
  public void close() {
    if(database != null) {
      database.close();
      database = null;
    }
  }

  /**
   * The table has no unique constraint on waypoint_id, so adding the same id twice stores two
   * rows; insert failures are logged and not rethrown.
   */
  public void addFavouriteStop(String waypoint_id) {
    ContentValues values = new ContentValues();
    values.put(SQLiteHelper.COLUMN_WAYPOINT_ID, waypoint_id);

    try {
      database.insertOrThrow(SQLiteHelper.TABLE_FAVOURITESTOPS, null, values);
    } catch (SQLiteException e) {
      Log.e(TAG, e.toString());
    } catch (Exception e) {
      Log.e(TAG, e.toString());
    }

  }

  public List<Waypoint> getAllFavouritedStops() {
    List<Waypoint> waypoints = new ArrayList<Waypoint>();
    // The inner join drops favourites whose id has no waypoints row and yields one entry per
    // favourite row, so an id added twice comes back twice; the select order must match the
    // indexes read in cursorToWaypoint.
    String query =  "SELECT  w." + SQLiteHelper.COLUMN_ID + ", w." + SQLiteHelper.COLUMN_NAME + ", "
            + "w." + SQLiteHelper.COLUMN_STOP + ", w." + SQLiteHelper.COLUMN_LATITUDE + ", w." + SQLiteHelper.COLUMN_LONGITUDE + " "
            + " FROM " + SQLiteHelper.TABLE_WAYPOINTS +" w"
            + " INNER JOIN " + SQLiteHelper.TABLE_FAVOURITESTOPS + " fs ON w." + SQLiteHelper.COLUMN_ID + " = fs." + SQLiteHelper.COLUMN_WAYPOINT_ID;

    Cursor cursor = database.rawQuery(query, null);

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Waypoint waypoint = cursorToWaypoint(cursor);
      waypoints.add(waypoint);
      cursor.moveToNext();
    }
    // make sure to close the cursor
    cursor.close();
    return waypoints;
  }

  public boolean isFavouriteStop(String waypoint_id) {
    String query = "SELECT COUNT(*) FROM " + SQLiteHelper.TABLE_FAVOURITESTOPS
            + " WHERE "	+  SQLiteHelper.COLUMN_WAYPOINT_ID + " = ?";

    Cursor cursor = database.rawQuery(query, new String[]{waypoint_id});
    cursor.moveToFirst();
    // COUNT(*) always returns exactly one row, so moveToFirst succeeds even for an unknown id,
    // giving 0 and false.
    int count = cursor.getInt(0);
    cursor.close();

    return count > 0;
  }

  public void deleteAllFavouritedStops() {
      database.delete(SQLiteHelper.TABLE_FAVOURITESTOPS, null, null);
  }

  public void deleteFavouriteStop(String waypoint_id) {
    // Removes every row with this id, including duplicates.
    database.delete(SQLiteHelper.TABLE_FAVOURITESTOPS, SQLiteHelper.COLUMN_WAYPOINT_ID + " = ?", new String[]{ waypoint_id });
  }

  /**
   * Convert the Cursor to a Waypoint object
   */
  private Waypoint cursorToWaypoint(Cursor cursor) {
    Waypoint waypoint = new Waypoint();

    waypoint.id = cursor.getString(0);
    waypoint.name = cursor.getString(1);
    // stop is stored as INTEGER 1 or 0, while latitude and longitude are stored as TEXT, so they
    // are parsed back with Double.valueOf.
    waypoint.stop = cursor.getInt(2) != 0;
    Position position = new Position();
    position.latitude = Double.valueOf(cursor.getString(3));
    position.longitude = Double.valueOf(cursor.getString(4));
    waypoint.position = position;

    return waypoint;
  }
}
