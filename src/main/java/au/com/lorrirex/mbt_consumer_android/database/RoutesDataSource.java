/*
 * Stores transit routes and their stops in SQLite and reads them back as Route objects, sorted or
 * filtered in several ways. addListRoutes is the bulk import: it writes routes, waypoints and the
 * route-to-waypoint link rows in one transaction, and the query methods either read the routes
 * table directly or join through the link table. Every read maps rows through cursorToRoute by
 * position, so each SELECT yields id, code, name, type, polyline in that order. open() must be
 * called first, since every method uses the handle it sets.
 */
package au.com.lorrirex.mbt_consumer_android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import au.com.lorrirex.mbt_consumer_android.models.Route;
import au.com.lorrirex.mbt_consumer_android.models.Waypoint;

import java.util.ArrayList;
import java.util.List;

public class RoutesDataSource {
  private SQLiteDatabase database;
  private SQLiteHelper dbHelper;
  private String[] allColumns = { SQLiteHelper.COLUMN_ID,
                                  SQLiteHelper.COLUMN_CODE,
                                  SQLiteHelper.COLUMN_NAME,
                                  SQLiteHelper.COLUMN_TYPE,
                                  SQLiteHelper.COLUMN_POLYLINE };
  private static final String TAG = "RoutesDataSource";

  public RoutesDataSource(Context context, String db_name, int db_version) {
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

  /**
   * Inserts one route without a polyline, then reads the row back by id. If the insert fails, for
   * example on an existing id, the error is logged and the row already stored under that id is
   * returned.
   */
  public Route createRoute(String id, String code, String name, String type) {
    ContentValues values = new ContentValues();
    values.put(SQLiteHelper.COLUMN_ID, id);
    values.put(SQLiteHelper.COLUMN_CODE, code);
    values.put(SQLiteHelper.COLUMN_NAME, name);
    values.put(SQLiteHelper.COLUMN_TYPE, type);

    try {
      database.insertOrThrow(SQLiteHelper.TABLE_ROUTES, null, values);
    } catch (SQLiteException e) {
      Log.e(TAG, e.toString());
    } catch (Exception e) {
      Log.e(TAG, e.toString());
    }

    Cursor cursor = database.query(SQLiteHelper.TABLE_ROUTES,
            allColumns, SQLiteHelper.COLUMN_ID + " = ?", new String[]{ id },
            null, null, null);

    cursor.moveToFirst();
    Route newRoute = cursorToRoute(cursor);
    cursor.close();
    return newRoute;

  }

  public void addListRoutes(List<Route> routes) {

    // The five unnamed placeholders fill columns in table order (id, code, name, type, polyline),
    // and OR IGNORE skips a row whose id already exists rather than replacing it.
    String sql = String.format("INSERT OR IGNORE INTO %s VALUES (?, ?, ?, ?, ?)", SQLiteHelper.TABLE_ROUTES);
    SQLiteStatement stm = database.compileStatement(sql);

    // Same positional order for waypoints: id, name, stop, latitude, longitude. A waypoint shared
    // by several routes is stored once, the later inserts being ignored.
    String waypointsql = String.format("INSERT OR IGNORE INTO %s VALUES (?, ?, ?, ?, ?)", SQLiteHelper.TABLE_WAYPOINTS);
    SQLiteStatement waypointstm = database.compileStatement(waypointsql);

    // Columns are named so SQLite fills the autoincrement id; with that fresh key OR IGNORE finds
    // no conflict, so each call adds a link row.
    String routewaypointsql = String.format("INSERT OR IGNORE INTO %s (%s, %s) VALUES (?, ?)", SQLiteHelper.TABLE_ROUTEWAYPOINTS,
            SQLiteHelper.COLUMN_ROUTE_ID, SQLiteHelper.COLUMN_WAYPOINT_ID);
    SQLiteStatement routewaypointstm = database.compileStatement(routewaypointsql);

    try {
      // All writes share one transaction; it commits only if setTransactionSuccessful is reached,
      // and endTransaction in the finally block rolls back otherwise.
      database.beginTransaction();
      for(Route route : routes) {
        // Routes with a null or empty stop list are skipped entirely, so no route row is written
        // for them.
        if (route.stop_waypoints != null && route.stop_waypoints.size() > 0) {
          try {
            // Android's bindString rejects null, so a route with a null field throws here and is
            // logged and skipped; the next route rebinds all five indexes, so leftover bindings
            // are overwritten.
            stm.bindString(1, route.id);
            stm.bindString(2, route.code);
            stm.bindString(3, route.name);
            stm.bindString(4, route.type);
            stm.bindString(5, route.polyline_encoded);
            stm.execute();
            stm.clearBindings();
          } catch (SQLiteException e) {
            Log.e(TAG, "Routes: " + e.toString());
          } catch (Exception e) {
            Log.e(TAG, "Routes: " + e.toString());
          }

          for (int i = 0; i < route.stop_waypoints.size(); i++) {
            Waypoint waypoint = route.stop_waypoints.get(i);
            if (waypoint != null) {
              // The waypoint insert and its link insert share one try, so if the waypoint fails to
              // bind, its link row is not written either.
              try {
                waypointstm.bindString(1, waypoint.id);
                waypointstm.bindString(2, waypoint.name);
                // stop is stored as 1 or 0, and coordinates are written as decimal text to match
                // the TEXT columns, for example 10.5 becomes "10.5".
                waypointstm.bindLong(3, waypoint.stop ? 1 : 0);
                waypointstm.bindString(4, String.valueOf(waypoint.position.latitude));
                waypointstm.bindString(5, String.valueOf(waypoint.position.longitude));

                waypointstm.execute();
                waypointstm.clearBindings();

                routewaypointstm.bindString(1, route.id);
                routewaypointstm.bindString(2, waypoint.id);
                routewaypointstm.execute();
                routewaypointstm.clearBindings();

              } catch (SQLiteException e) {
                Log.e(TAG, e.toString());
              } catch (Exception e) {
                Log.e(TAG, e.toString());
              }
            } else {
              Log.e("RouteDataSource", "No waypoint found for " + route.code);
            }
          }
        }
      }
      database.setTransactionSuccessful();
    } catch(Exception e) {
      Log.e("RoutesDataSource - addRoute()", String.format("%s - %s", e.toString(), e.getMessage() != null ? e.getMessage() : e.getLocalizedMessage() != null ? e.getLocalizedMessage() : ""));
    } finally {
      database.endTransaction();
      stm.close();
      waypointstm.close();
      routewaypointstm.close();
    }
  }

  public void deleteRoute(Route route) {
    // Removes only the routes row; link rows and waypoints for this route stay.
    database.delete(SQLiteHelper.TABLE_ROUTES, SQLiteHelper.COLUMN_ID + " = ?", new String[]{ route.id });
  }

  public List<Route> getAllRoutes() {
    List<Route> routes = new ArrayList<Route>();

    // code is TEXT, so the sort is by string: codes 10, 2, 100 come back as 10, 100, 2.
    Cursor cursor = database.query( SQLiteHelper.TABLE_ROUTES,
            allColumns, null, null,
            null, null, SQLiteHelper.COLUMN_CODE + " ASC");

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Route route = cursorToRoute(cursor);
      routes.add(route);
      cursor.moveToNext();
    }

    // Make sure to close the cursor
    cursor.close();

    return routes;
  }

  public List<String> getRouteIdsByRouteName(String routeName) {
    List<String> routeIds = new ArrayList<String>();
    // Exact, case-sensitive match on name; several routes may share a name, and their ids come
    // back ordered by type.
    String query =   " SELECT " + SQLiteHelper.COLUMN_ID
            + " FROM " + SQLiteHelper.TABLE_ROUTES
            + "  WHERE " + SQLiteHelper.COLUMN_NAME + " = ?"
            + "  ORDER BY " + SQLiteHelper.COLUMN_TYPE + " ASC";

    Cursor cursor = database.rawQuery(query, new String[]{ routeName });

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      routeIds.add(cursor.getString(0));
      cursor.moveToNext();
    }
    // make sure to close the cursor
    cursor.close();
    return routeIds;
  }

  public List<Route> getAllCombinedRoutes() {
    List<Route> routes = new ArrayList<Route>();
    // GROUP BY name returns one row per distinct name; the other columns come from one of the
    // grouped rows, which SQLite leaves unspecified, so the id and type returned may belong to any
    // route sharing that name.
    String query = " SELECT r." + allColumns[0] + ", r." + allColumns[1] + ", r." + allColumns[2] + ", r." + allColumns[3] + ", r." + allColumns[4]
                 + " FROM " + SQLiteHelper.TABLE_ROUTES + " r "
                 + " GROUP BY r." +  SQLiteHelper.COLUMN_NAME
                 + "  ORDER BY r." +  SQLiteHelper.COLUMN_CODE + " ";

    Cursor cursor = database.rawQuery(query, null);

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Route route = cursorToRoute(cursor);
      routes.add(route);
      cursor.moveToNext();
    }
    // make sure to close the cursor
    cursor.close();
    return routes;
  }

  public List<Route> getAllRoutesByWaypoint(String waypoint_id) {
    List<Route> routes = new ArrayList<Route>();
    // A route appears once per matching link row, so a route linked to the waypoint twice is
    // listed twice.
    String query = "SELECT r." + allColumns[0] + ", r." + allColumns[1] + ", r." + allColumns[2] + ", r." + allColumns[3] + ", r." + allColumns[4]
                 + " FROM " + SQLiteHelper.TABLE_ROUTES + " r "
                 + " INNER JOIN " + SQLiteHelper.TABLE_ROUTEWAYPOINTS + " rw ON r." + SQLiteHelper.COLUMN_ID + " = rw." + SQLiteHelper.COLUMN_ROUTE_ID
                 + "  WHERE rw." + SQLiteHelper.COLUMN_WAYPOINT_ID + " = ? "
                 + " ORDER BY r." + SQLiteHelper.COLUMN_CODE + " ASC";

    Cursor cursor = database.rawQuery(query, new String[]{ waypoint_id });

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Route route = cursorToRoute(cursor);
      routes.add(route);
      cursor.moveToNext();
    }
    // Make sure to close the cursor
    cursor.close();
    return routes;
  }

  public List<Route> getAllRoutesByStringQuery(String query) {
    List<Route> routes = new ArrayList<Route>();
    // SELECT * relies on the table's column order matching the indexes in cursorToRoute. LIKE
    // ignores ASCII case in SQLite, % or _ in the query act as wildcards, and an empty query gives
    // %%, which matches every row since code and name are NOT NULL.
    String sql = " SELECT *" +
                 " FROM " + SQLiteHelper.TABLE_ROUTES +" r "
            + " WHERE " + SQLiteHelper.COLUMN_CODE + " LIKE ?"
            + "  OR " + SQLiteHelper.COLUMN_NAME + " LIKE ?";
    String pattern = "%" + query + "%";

    Cursor cursor = database.rawQuery(sql, new String[]{ pattern, pattern });

    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Route route = cursorToRoute(cursor);
      routes.add(route);
      cursor.moveToNext();
    }
    // Make sure to close the cursor
    cursor.close();
    return routes;
  }

  public int routesCount() {
    String countQuery = "select count(*) from "+SQLiteHelper.TABLE_ROUTES;
    Cursor cursor = database.rawQuery(countQuery, null);
    cursor.moveToFirst();
    int count = cursor.getInt(0);
    cursor.close();

    return count;
  }

  /**
   * Converts the cursor to a Route object instance
   */
  private Route cursorToRoute(Cursor cursor) {
    Route route = new Route();
    route.id = cursor.getString(0);
    route.code = cursor.getString(1);
    route.name = cursor.getString(2);
    route.type = cursor.getString(3);
    route.polyline_encoded = cursor.getString(4);
    return route;
  }

  public void deleteRoutesAndWaypoints() {
    // Link rows go first, so no step leaves a link pointing at a removed route or waypoint;
    // favourite stops are not touched, and the three deletes run outside any transaction.
    database.delete(SQLiteHelper.TABLE_ROUTEWAYPOINTS, null, null);
    database.delete(SQLiteHelper.TABLE_WAYPOINTS, null, null);
    database.delete(SQLiteHelper.TABLE_ROUTES, null, null);
  }
}
