/*
 * Defines the four-table SQLite schema used by the data source classes and creates or rebuilds it
 * through the SQLiteOpenHelper callbacks. routes and waypoints are keyed by text ids,
 * routewaypoints links them many-to-many, and favouritestops holds waypoint ids. Each data source
 * builds its own helper, so they see the same tables when given the same database name.
 */
package au.com.lorrirex.mbt_consumer_android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SQLiteHelper extends SQLiteOpenHelper {

  /**
   * Set only in onCreate, so it stays null when the database file already existed.
   */
  public SQLiteDatabase database;
  private String DATABASE_NAME;
  private int DATABASE_VERSION;

  public static final String TABLE_ROUTES = "routes";
  public static final String COLUMN_ID = "id";
  public static final String COLUMN_CODE = "code";
  public static final String COLUMN_NAME = "name";
  public static final String COLUMN_TYPE = "type";
  public static final String COLUMN_POLYLINE = "polyline";

  public static final String TABLE_WAYPOINTS = "waypoints";
  public static final String COLUMN_STOP = "stop";
  public static final String COLUMN_LATITUDE = "latitude";
  public static final String COLUMN_LONGITUDE = "longitude";

  public static final String TABLE_ROUTEWAYPOINTS = "routewaypoints";
  public static final String COLUMN_ROUTE_ID = "route_id";
  public static final String COLUMN_WAYPOINT_ID = "waypoint_id";

  public static final String TABLE_FAVOURITESTOPS = "favouritestops";

  // CREATE QUERIES
  private static final String CREATE_ROUTES = "create table "
          + TABLE_ROUTES + "(" + COLUMN_ID
          + " TEXT UNIQUE PRIMARY KEY, " + COLUMN_CODE
          + " TEXT NOT NULL, " + COLUMN_NAME
          + " TEXT NOT NULL, " + COLUMN_TYPE
          + " TEXT, " + COLUMN_POLYLINE
          + " TEXT);";

  private static final String CREATE_WAYPOINTS = "create table "
          + TABLE_WAYPOINTS + "(" + COLUMN_ID
          + " TEXT UNIQUE PRIMARY KEY, " + COLUMN_NAME
          + " TEXT NOT NULL, " + COLUMN_STOP
          + " INTEGER NOT NULL, " + COLUMN_LATITUDE
          + " TEXT, " + COLUMN_LONGITUDE
          + " TEXT);";

  /**
   * The link table has its own autoincrement key and no uniqueness on the pair, so the same route
   * and waypoint can be linked more than once.
   */
  private static final String CREATE_ROUTEWAYPOINTS = "create table "
          + TABLE_ROUTEWAYPOINTS + "("+ COLUMN_ID
          + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_ROUTE_ID
          + " TEXT, " + COLUMN_WAYPOINT_ID
          + " TEXT, FOREIGN KEY(" + COLUMN_ROUTE_ID + ") REFERENCES " + TABLE_ROUTES +"(" + COLUMN_ID + ")"
          + ", FOREIGN KEY(" + COLUMN_WAYPOINT_ID + ") REFERENCES " + TABLE_WAYPOINTS +"(" + COLUMN_ID + "));";

  /**
   * waypoint_id here has no foreign key and no unique constraint.
   */
  private static final String CREATE_FAVOURITESTOPS = " CREATE TABLE " + TABLE_FAVOURITESTOPS
          + "(" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_WAYPOINT_ID + " TEXT NOT NULL);";

  public SQLiteHelper(Context context, String db_name, int db_version) {
    // A null cursor factory selects the default cursor; the framework runs onCreate or onUpgrade
    // on the first getWritableDatabase call, not here.
    super(context, db_name, null, db_version);
    this.DATABASE_NAME = db_name;
    this.DATABASE_VERSION = db_version;
  }

  @Override
  public void onCreate(SQLiteDatabase database) {
    database.execSQL(CREATE_ROUTES);
    database.execSQL(CREATE_WAYPOINTS);
    database.execSQL(CREATE_ROUTEWAYPOINTS);
    database.execSQL(CREATE_FAVOURITESTOPS);
    this.database = database;
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    Log.w(SQLiteHelper.class.getName(),
            "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTES);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_WAYPOINTS);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_ROUTEWAYPOINTS);
    db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOURITESTOPS);
    onCreate(db);
  }

}
