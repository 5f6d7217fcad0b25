/*
 * Reads waypoints back from the shared schema in three ways: the stops of one route through the
 * link table, a name search, and the ten waypoints nearest a point. Nothing here writes waypoints.
 * open() must run before any query, since each uses the handle it sets, and close() clears it so a
 * later open() reopens.
 */
package au.com.lorrirex.mbt_consumer_android.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import au.com.lorrirex.mbt_consumer_android.models.Position;
import au.com.lorrirex.mbt_consumer_android.models.Waypoint;

import java.util.ArrayList;
import java.util.List;

public class WaypointsDataSource {
  private SQLiteDatabase database;
  private SQLiteHelper dbHelper;
  /**
   * Ordered to match the indexes read in cursorToWaypoint.
   */
  private String[] allColumns = { SQLiteHelper.COLUMN_ID,
                                  SQLiteHelper.COLUMN_NAME,
                                  SQLiteHelper.COLUMN_STOP,
                                  SQLiteHelper.COLUMN_LATITUDE,
                                  SQLiteHelper.COLUMN_LONGITUDE,  };

  public WaypointsDataSource(Context context, String db_name, int db_version) {
    dbHelper = new SQLiteHelper(context, db_name, db_version);

  }

  public void open() {
    if(database == null) {
      database = dbHelper.getWritableDatabase();
    }
  }

  public void close() {
    if(database != null) {
      database.close();
      database = null;
    }
  }

  public List<Waypoint> getAllWaypointsByRoute(String route_id) {
    List<Waypoint> waypoints = new ArrayList<Waypoint>();
    // The left join to routes adds the route's type as a sixth column, which cursorToWaypoint
    // finds by name; if the route row is missing, type is null. No ORDER BY is given, so the stops
    // come back in whatever order SQLite returns them.
    String query =    "SELECT  w." + SQLiteHelper.COLUMN_ID + ", w." + SQLiteHelper.COLUMN_NAME + ", "
                    + "w." + SQLiteHelper.COLUMN_STOP + ", w." + SQLiteHelper.COLUMN_LATITUDE + ", w." + SQLiteHelper.COLUMN_LONGITUDE + ", r." + SQLiteHelper.COLUMN_TYPE + " "
                    + " FROM " + SQLiteHelper.TABLE_WAYPOINTS +" w"
                    + " JOIN " + SQLiteHelper.TABLE_ROUTEWAYPOINTS + " rw ON w." + SQLiteHelper.COLUMN_ID + " = rw." + SQLiteHelper.COLUMN_WAYPOINT_ID + " "
                    + " LEFT OUTER JOIN " + SQLiteHelper.TABLE_ROUTES +  " r ON rw." + SQLiteHelper.COLUMN_ROUTE_ID + " = r." + SQLiteHelper.COLUMN_ID + " "
                    + " WHERE rw." + SQLiteHelper.COLUMN_ROUTE_ID + " = ?";

    Cursor cursor = database.rawQuery(query, new String[]{ route_id });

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

  public List<Waypoint> getAllWaypointsBySearchQuery(String query) {
    List<Waypoint> waypoints = new ArrayList<Waypoint>();
    // SELECT * yields the schema order id, name, stop, latitude, longitude, matching
    // cursorToWaypoint; with no type column, routeType is left unset. % and _ in the query act as
    // wildcards.
    String sql =  "SELECT *"
             + " FROM " + SQLiteHelper.TABLE_WAYPOINTS
             + "  WHERE " + SQLiteHelper.COLUMN_NAME + " LIKE ?";

    Cursor cursor = database.rawQuery(sql, new String[]{ "%" + query + "%" });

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

  public List<Waypoint> getClosestWaypoints(Double latitude, Double longitude) {
    List<Waypoint> waypoints = new ArrayList<Waypoint>();
    String query =  "SELECT  " + allColumns[0] + ", " + allColumns[1] + ", " + allColumns[2] + ", " + allColumns[3] + ", " + allColumns[4]
                  + "  FROM " + SQLiteHelper.TABLE_WAYPOINTS
                  + " ORDER BY abs(" + SQLiteHelper.COLUMN_LATITUDE + " - (?)) +  abs(" + SQLiteHelper.COLUMN_LONGITUDE + " - (?)) LIMIT 10";

    Cursor cursor = database.rawQuery(query, new String[]{ latitude.toString(), longitude.toString() });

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

  /**
   * Convert the Cursor to a Waypoint object
   */
  private Waypoint cursorToWaypoint(Cursor cursor) {
    Waypoint waypoint = new Waypoint();

    waypoint.id = cursor.getString(0);
    waypoint.name = cursor.getString(1);
    waypoint.stop = cursor.getInt(2) != 0;
    Position position = new Position();
    position.latitude = Double.valueOf(cursor.getString(3));
    position.longitude = Double.valueOf(cursor.getString(4));
    waypoint.position = position;
    // getColumnIndex returns -1 when the column is absent, so only queries that select type, such
    // as the by-route one, fill routeType.
    if(cursor.getColumnIndex(SQLiteHelper.COLUMN_TYPE) != -1) {
      waypoint.routeType = cursor.getString(cursor.getColumnIndex(SQLiteHelper.COLUMN_TYPE));
    }

    return waypoint;
  }
}
