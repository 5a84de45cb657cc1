/*
 * Keeps the lighting app's state in an SQLite database through SQLiteOpenHelper, and mirrors it in
 * public in-memory arrays. The arrays hold up to four device records, a per-device grid of scenes,
 * four shows, eight preset colours and a scene count. Fixed tables hold the count, the single
 * preset row, device info and shows, while each device's scenes live in a table of their own named
 * after its UUID. The load methods copy rows into the arrays, with loadAll running them in the
 * order the scene load needs, and callers edit the arrays and then call an update method to write
 * them back. Adding a device takes two calls: addNewLightTempDataWithUUID fills the free slot at
 * count(), and insertDevice stores it along with a fresh scene table.
 */
package au.com.cybeza.vibrancelabrary.Support.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import au.com.cybeza.vibrancelabrary.Color.STColor;
import au.com.cybeza.vibrancelabrary.Support.Bluetooth.VibranceSetting;

import java.util.ArrayList;
import java.util.List;

public class  VibranceDataBase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME ="VIBRANCE.db";
    /**
     * Raising this number makes the next open run onUpgrade, which drops all stored data,
     * including each device's scene table.
     */
    private static final int DATA_BASE_VERSION = 5;

    private static final String VIBRANCE_COUNT_TABLE_NAME = "VIBRANCE_COUNT_DB";
    private static final String VIBRANCE_PRESET_TABLE_NAME = "VIBRANCE_PRESET_DB";
    private static final String VIBRANCE_INFO_TABLE_NAME = "VIBRANCE_INFO_DB";

    /**
     * Holds one row per show, keyed by SHOW_KEY; loadAll seeds keys 0 to 3 when the table is
     * empty.
     */
    private static final String VIBRANCE_SHOW_TABLE_NAME = "VIBRANCE_SHOW_DB";



    /**
     * The count table is used as a single row at key 0, which loadCountOfScene seeds and
     * updateCount matches.
     */
    private static final String VIBRANCE_COUNT_KEY = "COUNT_KEY";

    private static final String VIBRANCE_PRESET_ID = "ID";

    private static final String VIBRANCE_COUNT_OF_SCENE = "COUNT_OF_SCENE";
    private static final String VIBRANCE_PRESET_COLOR_1 = "COLOR_1";
    private static final String VIBRANCE_PRESET_COLOR_2 = "COLOR_2";
    private static final String VIBRANCE_PRESET_COLOR_3 = "COLOR_3";
    private static final String VIBRANCE_PRESET_COLOR_4 = "COLOR_4";
    private static final String VIBRANCE_PRESET_COLOR_5 = "COLOR_5";
    private static final String VIBRANCE_PRESET_COLOR_6 = "COLOR_6";
    private static final String VIBRANCE_PRESET_COLOR_7 = "COLOR_7";
    private static final String VIBRANCE_PRESET_COLOR_8 = "COLOR_8";

    private static final String VIBRANCE_INFO_UUID = "UUID";
    private static final String VIBRANCE_INFO_NAME = "NAME";
    private static final String VIBRANCE_INFO_TYPE = "TYPE";
    private static final String VIBRANCE_INFO_PASSCODE = "PASSCODE";

    private static final String VIBRANCE_SHOW_KEY = "SHOW_KEY";
    private static final String VIBRANCE_SHOW_WEEK_DAY = "WEEK_DAY";
    private static final String VIBRANCE_SHOW_ENABLE = "ENABLE";
    private static final String VIBRANCE_SHOW_START_HOUR = "START_HOUR";
    private static final String VIBRANCE_SHOW_START_MIN = "START_MIN";
    private static final String VIBRANCE_SHOW_STOP_HOUR = "STOP_HOUR";
    private static final String VIBRANCE_SHOW_STOP_MIN = "STOP_MIN";
    private static final String VIBRANCE_SHOW_START_SCENE = "START_SCENE";
    private static final String VIBRANCE_SHOW_STOP_SCENE = "STOP_SCENE";
    private static final String VIBRANCE_SHOW_TOTAL_SCENE = "TOTAL_SCENE";

    /**
     * Column names SCENE_ORDER_0 onward, one per scene slot. They are static and filled by
     * createShowTableString, which the constructor calls before any show query, so the names exist
     * even when onCreate never runs on an existing database.
     */
    private static String[] VIBRANCE_SHOW_SCENE_ORDER;

    private static final String VIBRANCE_SCENE_KEY = "SCENE_KEY";
    private static final String VIBRANCE_SCENE_RUNTIME = "RUN_TIME";
    private static final String VIBRANCE_SCENE_FLASH_SWITCH = "FLASH_SWITCH";
    private static final String VIBRANCE_SCENE_FLASH_INDEX = "FLASH_INDEX";
    private static final String VIBRANCE_SCENE_SPEED= "SPEED";
    private static final String VIBRANCE_SCENE_START_COLOR = "START_COLOR";
    private static final String VIBRANCE_SCENE_STOP_COLOR = "STOP_COLOR";
    private static final  String VIBRANCE_SCENE_START_WHITE = "START_WHITE";
    private static final  String VIBRANCE_SCENE_STOP_WHITE = "STOP_WHITE";
    private static final String VIBRANCE_SCENE_MAX_INTENSITY = "MAX_INTENSITY";
    private static final String VIBRANCE_SCENE_SELECTED_PRESET = "SELECTED_PRESET";


   /**
    * getSimpleName gives the runtime class name, so a subclass would log under its own name.
    */
   private final String TAG = this.getClass().getSimpleName();
   private final String INTEGER = "INTEGER";
   private final  String TEXT = "TEXT";
    /**
     * Primary key value of the one preset row; initialPreset inserts it and updatePreset matches
     * on it.
     */
    private static final String ID = "PRESET";



   /**
    * Writable handle opened once in the constructor and used by every query in this class;
    * onCreate and onUpgrade work on the handle they are passed instead.
    */
   private SQLiteDatabase lightDB;

    /**
     * Device slots in stored order, four long; slots from count() up are null except the one
     * addNewLightTempDataWithUUID fills before insertDevice stores it.
     */
    public VibranceDeviceInfo[] deviceInfos;
    /**
     * Loaded from the count table, or set to 4 when that table is empty; updateCount writes the
     * table but does not change this field.
     */
    public int countOfScene;
    /**
     * Slot indexes callers set before an update: updateCustomName uses deviceInfos[editingDevice]
     * and updateShow uses shows[editingShow].
     */
    public int editingDevice;
   public int editingScene;
   public int editingShow;

    /**
     * Set by loadShow to the number of show rows, but only once its last row is read; loadAll
     * inserts four default shows while it is 0.
     */
    public int countOfShow;

    /**
     * scenes[device][slot]: the first index matches the deviceInfos slot, the second the scene
     * slot; loadScene replaces the whole grid.
     */
    public VibranceScene[][] scenes = new VibranceScene[4][VibranceShow.MAX_COUNT_OF_SCENES];
    /**
     * One entry per show key 0 to 3; loadShow refills entries in place rather than making a new
     * array.
     */
    public VibranceShow[] shows = new VibranceShow[4] ;
    /**
     * Eight preset colours, one per COLOR_n column; loadPreset sets each in place, so the objects
     * must exist before it runs.
     */
    public STColor[] presets ;


    /**
     * Opening the writable database here runs onCreate or onUpgrade when needed, so the preset
     * check that follows finds the tables. The show column names are built first because an
     * existing database skips onCreate. A new or emptied preset table gets a default row with
     * every colour -1. No device, scene or show data is read here, so callers must call loadAll.
     */
    public VibranceDataBase(Context context ){
        super(context, DATABASE_NAME , null, DATA_BASE_VERSION);
        this.createShowTableString();
        lightDB = this.getWritableDatabase();
        if(!this.isPresetExisted()){
            initialPreset();
        }

        // Four slots, matching the first dimension of scenes.
        deviceInfos = new VibranceDeviceInfo[4];
        // presets has no initialiser and nothing earlier in the constructor sets it, so this
        // branch always runs, giving eight STColor(-1) objects for loadPreset to fill.
        if(presets==null){
            presets = new STColor[8];
            for(int i=0;i<presets.length;i++){
                presets[i] = new STColor(-1);
            }
        }

        // editingDevice keeps Java's default of 0.
        editingScene =0;
        editingShow =0;

    }


    /**
     * Public, so besides being set once by shareLightDataBase it can be read or replaced directly.
     */
    public static VibranceDataBase shareLightDataBase;
    /**
     * Builds the shared instance lazily. The context is used only by the first call, and later
     * calls return the same object whatever context they pass.
     */
    public static VibranceDataBase shareLightDataBase(Context context){
        if(shareLightDataBase==null){
            shareLightDataBase = new VibranceDataBase(context);
            Log.i("shareLightDataBase", String.valueOf(shareLightDataBase));
        }
        return shareLightDataBase;
    }

    /**
     * Loads in dependency order: loadScene reads the UUIDs that loadInfo has just put in
     * deviceInfos. On a fresh instance with no show rows, countOfShow stays 0, so four default
     * shows with keys 0 to 3 are inserted and read back. Once all four inserts succeed, that sets
     * countOfShow to 4.
     */
    public void loadAll(){
        Log.i(TAG, "loadAll: ");
        this.loadPreset();
        this.loadCountOfScene();
        this.loadInfo();
        this.loadScene();
        this.loadShow();
        if(countOfShow==0){
            for(int i =0 ;i<4;i++){
                this.insertShow(i);
            }
            this.loadShow();
        }
    }



    /**
     * Runs when the database file is first made and again after onUpgrade drops everything. It
     * builds only the four fixed tables; device scene tables come later from insertSceneByUUID,
     * and IF NOT EXISTS lets the statements run where a table already exists.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i(TAG, "onCreate: ");
        String VIBRANCE_COUNT_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
                VIBRANCE_COUNT_TABLE_NAME + "(" +
                VIBRANCE_COUNT_KEY + " " +
                INTEGER +" PRIMARY KEY,"+
                VIBRANCE_COUNT_OF_SCENE + " " +
                INTEGER +
                ")";

        db.execSQL(VIBRANCE_COUNT_TABLE_CREATE);

        // ID is a TEXT primary key holding the constant ID, so the table keeps one row of eight
        // colours rather than one row per colour.
        String VIBRANCE_PRESET_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
                VIBRANCE_PRESET_TABLE_NAME + "(" +
                VIBRANCE_PRESET_ID + " " + TEXT + " PRIMARY KEY,"   +
                VIBRANCE_PRESET_COLOR_1 + " " + INTEGER + "," +
                VIBRANCE_PRESET_COLOR_2 + " " + INTEGER + "," +
                VIBRANCE_PRESET_COLOR_3 + " " + INTEGER + "," +
                VIBRANCE_PRESET_COLOR_4 + " " + INTEGER + "," +
                VIBRANCE_PRESET_COLOR_5 + " " + INTEGER + "," +
                VIBRANCE_PRESET_COLOR_6 + " " + INTEGER + "," +
                VIBRANCE_PRESET_COLOR_7 + " " + INTEGER + "," +
                VIBRANCE_PRESET_COLOR_8 + " " + INTEGER +
                ")";

        db.execSQL(VIBRANCE_PRESET_TABLE_CREATE);


        // UUID is the primary key, so a second row with the same UUID fails to insert;
        // insertDevice checks the in-memory slots before it tries.
        String VIBRANCE_INFO_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
                VIBRANCE_INFO_TABLE_NAME +
                "(" +
                VIBRANCE_INFO_UUID + " " + TEXT + " PRIMARY KEY," +
                VIBRANCE_INFO_NAME + " " + TEXT + "," +
                VIBRANCE_INFO_TYPE + " " + INTEGER + "," +
                VIBRANCE_INFO_PASSCODE + " " + INTEGER +
                ")";

        db.execSQL(VIBRANCE_INFO_TABLE_CREATE);


        // The show table's columns depend on VibranceShow.MAX_COUNT_OF_SCENES, so its SQL is built
        // at run time rather than written out.
        String VIBRANCE_SHOW_TABLE_CREATE = this.createShowTableString();

        db.execSQL(VIBRANCE_SHOW_TABLE_CREATE);

    }


    /**
     * Each device gets its own scene table, named after its UUID with the colons removed. For
     * example, "AA:BB:CC" becomes table AABBCC. The name is quoted, as an address may begin with a
     * digit. Every read, write and drop of scenes must apply the same replace and quotes so that
     * it finds this table.
     */
    private void createSceneTableWithUUID(String UUID){
        String VIBRANCE_SCENE_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS \"" + UUID.replace(":","") +
                "\"(" +
                VIBRANCE_SCENE_KEY + " " + INTEGER + " PRIMARY KEY," +
                VIBRANCE_SCENE_RUNTIME + " " + INTEGER + "," +
                VIBRANCE_SCENE_FLASH_SWITCH + " " + INTEGER + "," +
                VIBRANCE_SCENE_FLASH_INDEX + " " + INTEGER + "," +
                VIBRANCE_SCENE_SPEED + " " + INTEGER + "," +
                VIBRANCE_SCENE_START_COLOR + " " + INTEGER + "," +
                VIBRANCE_SCENE_STOP_COLOR + " " + INTEGER + "," +
                VIBRANCE_SCENE_START_WHITE + " " + INTEGER + "," +
                VIBRANCE_SCENE_STOP_WHITE + " " + INTEGER + "," +
                VIBRANCE_SCENE_MAX_INTENSITY + " " + INTEGER + "," +
                VIBRANCE_SCENE_SELECTED_PRESET + " " + INTEGER +
                ")";

        // Runs on lightDB, not on a passed handle, so it works only after the constructor has
        // opened the database.
        lightDB.execSQL(VIBRANCE_SCENE_TABLE_CREATE);

    }

    /**
     * Provides no migration. All tables, including every device's scene table, are dropped and the
     * fixed ones rebuilt empty, so devices, scenes, shows and presets are lost. The constructor
     * then adds the default preset row again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "onUpgrade: ");
        dropAllTables(db);
        onCreate(db);
    }

    /**
     * Reads every table name from sqlite_master and drops each one except those starting with
     * sqlite_, which SQLite keeps for itself. Names are gathered into a list before any drop, so
     * the cursor is not read while the schema changes. Each name is quoted because scene table
     * names may begin with a digit, and the cursor is closed in finally even if a drop throws.
     */
    private void dropAllTables(SQLiteDatabase db) {
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);

        try {
            List<String> tables = new ArrayList<String>(cursor.getCount());

            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }

            for (String table : tables) {
                if (table.startsWith("sqlite_")) {
                    continue;
                }
                db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
                Log.v(TAG, "Dropped table " + table);
            }
        } finally {
            cursor.close();
        }
    }


    /**
     * Besides returning SQL, this rebuilds the static SCENE_ORDER column names that insertShow,
     * loadShow and updateShow use. The last order column gets no trailing comma, so with three
     * scenes the list reads SCENE_ORDER_0 INTEGER,SCENE_ORDER_1 INTEGER,SCENE_ORDER_2 INTEGER
     * before the closing bracket.
     */
    private String createShowTableString(){
        VIBRANCE_SHOW_SCENE_ORDER = new String[VibranceShow.MAX_COUNT_OF_SCENES];
        for(int i =0 ; i<VibranceShow.MAX_COUNT_OF_SCENES;i++){
            VIBRANCE_SHOW_SCENE_ORDER[i] = "SCENE_ORDER_" + String.valueOf(i);
        }
        String orderColumnString = "";
        for(int i =0 ; i<VibranceShow.MAX_COUNT_OF_SCENES;i++){
            if(i!=VibranceShow.MAX_COUNT_OF_SCENES - 1){
                orderColumnString +=  VIBRANCE_SHOW_SCENE_ORDER[i] + " " + INTEGER +",";
            }else{
                orderColumnString +=  VIBRANCE_SHOW_SCENE_ORDER[i] + " " + INTEGER;
            }

        }

        String VIBRANCE_SHOW_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " +
                VIBRANCE_SHOW_TABLE_NAME +
                "(" +
                VIBRANCE_SHOW_KEY + " " + INTEGER + " PRIMARY KEY," +
                VIBRANCE_SHOW_WEEK_DAY + " " + INTEGER + "," +
                VIBRANCE_SHOW_ENABLE + " " + INTEGER + "," +
                VIBRANCE_SHOW_START_HOUR + " " + INTEGER + "," +
                VIBRANCE_SHOW_START_MIN + " " + INTEGER + "," +
                VIBRANCE_SHOW_STOP_HOUR + " " + INTEGER + "," +
                VIBRANCE_SHOW_STOP_MIN + " " + INTEGER + "," +
                VIBRANCE_SHOW_START_SCENE + " " + INTEGER + "," +
                VIBRANCE_SHOW_STOP_SCENE + " " + INTEGER + "," +
                VIBRANCE_SHOW_TOTAL_SCENE + " " + INTEGER + "," +
                orderColumnString+
                ")";

        Log.i(TAG, "createShowTableString: " + VIBRANCE_SHOW_TABLE_CREATE);
        return   VIBRANCE_SHOW_TABLE_CREATE;
    }


    /**
     * Inserts the one preset row, keyed by ID, with all eight colours -1, the same value the
     * constructor gives the in-memory presets. It runs only when the preset table is empty, as a
     * second row with key ID would fail on the primary key.
     */
    private void initialPreset(){

        ContentValues contentValues = new ContentValues();
        contentValues.put(VIBRANCE_PRESET_ID, ID);
        contentValues.put(VIBRANCE_PRESET_COLOR_1, -1);
        contentValues.put(VIBRANCE_PRESET_COLOR_2,-1);
        contentValues.put(VIBRANCE_PRESET_COLOR_3,-1);
        contentValues.put(VIBRANCE_PRESET_COLOR_4,-1);
        contentValues.put(VIBRANCE_PRESET_COLOR_5,-1);
        contentValues.put(VIBRANCE_PRESET_COLOR_6,-1);
        contentValues.put(VIBRANCE_PRESET_COLOR_7,-1);
        contentValues.put(VIBRANCE_PRESET_COLOR_8,-1);


        long success = lightDB.insert(VIBRANCE_PRESET_TABLE_NAME,null,contentValues);
        if(success!=-1){
            Log.e("","success to initial preset");
        }else{
            Log.i("","fail to initial preset");
        }
    }

    /**
     * Only stages a device in memory: it fills slot count(), the first slot past the stored
     * devices, and nothing is written until insertDevice runs. With two stored devices the new one
     * goes in slot 2 and is named Light Source 3. With four already stored there is no slot left,
     * and the write throws ArrayIndexOutOfBoundsException.
     */
    public void addNewLightTempDataWithUUID(String UUID, int productIndex){


                int index = count();
                String name = String.valueOf(count()+1);
                deviceInfos[index] = new VibranceDeviceInfo(UUID);
                deviceInfos[index].name = "Light Source "+ name;
                deviceInfos[index].type = productIndex;




    }

    /**
     * Stores the device staged at slot count() by addNewLightTempDataWithUUID, so that call must
     * come first. It returns false without writing if any stored slot has the same UUID;
     * TextUtils.equals also treats two nulls as equal. The scene table and rows are made before
     * the info row is inserted, because count() counts info rows and must still point at the new
     * slot while insertSceneByUUID fills scenes[count()]. The result reflects only the info
     * insert.
     */
    public boolean insertDevice(){
        Log.i(TAG, "insertDevice: " + deviceInfos[count()].uuid);
        boolean success = true;
        for(int i =0 ; i<count();i++){
            if(TextUtils.equals(deviceInfos[i].uuid, deviceInfos[count()].uuid)){ //if the device existed
                success = false;
                return success;
            }
        }
        //create new device scene db
        insertSceneByUUID(deviceInfos[count()].uuid);

        ContentValues contentValues = new ContentValues();
        contentValues.put(VIBRANCE_INFO_UUID, deviceInfos[count()].uuid);
        contentValues.put(VIBRANCE_INFO_NAME, deviceInfos [count()].name);
        contentValues.put(VIBRANCE_INFO_TYPE, deviceInfos [count()].type);
        contentValues.put(VIBRANCE_INFO_PASSCODE, deviceInfos [count()].passcode);
        long r = lightDB.insert(VIBRANCE_INFO_TABLE_NAME,null,contentValues);
        if(r!=-1){
            Log.i(TAG, "success to save new light");
        }else {
            success = false;
            Log.i(TAG, "fail to save new light");
        }
        return success;

    }

    /**
     * Creates the device's scene table, inserts one default row per scene slot and places each new
     * VibranceScene in scenes[count()]. It therefore expects the device to be staged in
     * deviceInfos[count()] but not yet counted. RGB devices start every scene on the colour-loop
     * effect, others on cross-fade. It returns false at the first failed insert, leaving earlier
     * rows in place, and rows are inserted rather than replaced, so a repeated SCENE_KEY fails.
     */
    public boolean insertSceneByUUID(String UUID){
        Log.i(TAG, "insert Scene: " + UUID);
        createSceneTableWithUUID(UUID);


        boolean success = true;
        for (int i =0 ; i<VibranceShow.MAX_COUNT_OF_SCENES;i++){

            ContentValues contentValues = new ContentValues();
            scenes[count()][i] = new VibranceScene(i);
            VibranceScene scene = scenes[count()][i];
            if(deviceInfos[count()].type == VibranceDeviceInfo.TYPE_RGB){
                scene.flashIndex = VibranceSetting.VIBRANCE_FX_COLOR_LOOP;
            }else {
                scene.flashIndex = VibranceSetting.VIBRANCE_FX_CROSS_FADE;
            }

            contentValues.put(VIBRANCE_SCENE_KEY, scene.key);
            contentValues.put(VIBRANCE_SCENE_RUNTIME, scene.runTime);
            contentValues.put(VIBRANCE_SCENE_FLASH_SWITCH, scene.flashSwitch);
            contentValues.put(VIBRANCE_SCENE_FLASH_INDEX, scene.flashIndex);
            contentValues.put(VIBRANCE_SCENE_SPEED, scene.speed);
            contentValues.put(VIBRANCE_SCENE_START_COLOR, scene.startColor.hexColor);
            contentValues.put(VIBRANCE_SCENE_STOP_COLOR, scene.stopColor.hexColor);
            contentValues.put(VIBRANCE_SCENE_START_WHITE, scene.startWhite);
            contentValues.put(VIBRANCE_SCENE_STOP_WHITE, scene.stopWhite);
            contentValues.put(VIBRANCE_SCENE_MAX_INTENSITY, scene.maxIntensity);
            contentValues.put(VIBRANCE_SCENE_SELECTED_PRESET, scene.selectedPreset);


            long r = lightDB.insert("\"" + UUID.replace(":","") + "\"",null,contentValues);

            if(r==-1){
                success = false;
                Log.i(TAG, "fail to save scene at index : " + String.valueOf(i));
                return success;
            }
        }
        Log.i(TAG, "success to save all new scene");
        return success;
    }

    /**
     * Replaces shows[key] with a new default VibranceShow and inserts it as a row. key must be 0
     * to 3 to fit the array. If a row with that SHOW_KEY already exists the insert fails, and the
     * in-memory default stays anyway.
     */
    public boolean insertShow(int key){
        Log.i(TAG, "insertShow: ");
        shows[key] = new VibranceShow(key);
        ContentValues contentValues = new ContentValues();
        contentValues.put(VIBRANCE_SHOW_KEY, shows[key].key);
        contentValues.put(VIBRANCE_SHOW_WEEK_DAY, shows[key].weekDay);
        contentValues.put(VIBRANCE_SHOW_ENABLE, shows[key].enable);
        contentValues.put(VIBRANCE_SHOW_START_HOUR, shows[key].startHour);
        contentValues.put(VIBRANCE_SHOW_START_MIN, shows[key].startMin);
        contentValues.put(VIBRANCE_SHOW_STOP_HOUR, shows[key].stopHour);
        contentValues.put(VIBRANCE_SHOW_STOP_MIN, shows[key].stopMin);
        contentValues.put(VIBRANCE_SHOW_START_SCENE, shows[key].startScene);
        contentValues.put(VIBRANCE_SHOW_STOP_SCENE, shows[key].stopScene);
        contentValues.put(VIBRANCE_SHOW_TOTAL_SCENE, shows[key].totalScene);

        // Uses the column names built by createShowTableString, one value per scene slot.
        for(int i =0 ; i<VibranceShow.MAX_COUNT_OF_SCENES;i++){
            contentValues.put(VIBRANCE_SHOW_SCENE_ORDER[i], shows[key].sceneOrders[i]);
        }

        boolean success = true;
        long r = lightDB.insert(VIBRANCE_SHOW_TABLE_NAME,null,contentValues);
        if(r!=-1){
            Log.i(TAG, "success to save new light");
        }else {
            success = false;
            Log.i(TAG, "fail to save new light");
        }
        return success;

    }

    /**
     * True when the preset table has any row; it selects all rows only to count them and closes
     * the cursor on both branches.
     */
    public boolean isPresetExisted(){
        Cursor res=  lightDB.rawQuery( "select * from " + VIBRANCE_PRESET_TABLE_NAME, null );
        boolean isExisted;
        int numRow = res.getCount();
        if(numRow>0){
            isExisted = true;
            res.close();
        }else{
            isExisted = false;
            res.close();
        }
        return isExisted;
    }

    /**
     * Number of device rows in the info table, queried afresh on every call. Methods here use it
     * both as the number of stored devices and as the index of the next free slot, so its meaning
     * moves on by one once insertDevice adds a row.
     */
    public int count(){
        Cursor res=  lightDB.rawQuery( "select * from " + VIBRANCE_INFO_TABLE_NAME, null );
        int count = res.getCount();
        res.close();
        return count;
    }

    /**
     * Reads COUNT_OF_SCENE into countOfScene, and with several rows the last one read wins. An
     * empty table is seeded with the value 4 at key 0, and countOfScene is set to 4 as well.
     */
    public void loadCountOfScene(){
        Cursor res=  lightDB.rawQuery( "select * from " + VIBRANCE_COUNT_TABLE_NAME, null );
        if (res != null) {
            if (res.moveToFirst()) {
                do {
                    countOfScene = res.getInt(res.getColumnIndex(VIBRANCE_COUNT_OF_SCENE));
                } while (res.moveToNext());
            }
        }
        if(res.getCount()==0){
            ContentValues contentValues = new ContentValues();
            countOfScene = 4;
            // updateCount looks the row up by key 0
            contentValues.put(VIBRANCE_COUNT_KEY, 0);
            contentValues.put(VIBRANCE_COUNT_OF_SCENE, countOfScene);
            long success = lightDB.insert(VIBRANCE_COUNT_TABLE_NAME,null,contentValues);
            if(success!=-1){
                Log.e("","success to initial preset");
            }else{
                Log.i("","fail to initial preset");
            }
        }
        res.close();

    }

    /**
     * Copies the eight colour columns into the existing presets objects with setHexColor. Every
     * row writes the same eight slots, so with more than one row the last one read wins, and an
     * empty table leaves presets unchanged.
     */
    public void loadPreset(){
        Cursor res=  lightDB.rawQuery( "select * from " + VIBRANCE_PRESET_TABLE_NAME, null );
        if (res != null) {
            if (res.moveToFirst()) {
                // i only counts rows, so the log line fires after the last one.
                int i = 0;
                do {
                    presets[0].setHexColor(res.getInt(res.getColumnIndex(VIBRANCE_PRESET_COLOR_1)));
                    presets[1].setHexColor(res.getInt(res.getColumnIndex(VIBRANCE_PRESET_COLOR_2)));
                    presets[2].setHexColor(res.getInt(res.getColumnIndex(VIBRANCE_PRESET_COLOR_3)));
                    presets[3].setHexColor(res.getInt(res.getColumnIndex(VIBRANCE_PRESET_COLOR_4)));
                    presets[4].setHexColor(res.getInt(res.getColumnIndex(VIBRANCE_PRESET_COLOR_5)));
                    presets[5].setHexColor(res.getInt(res.getColumnIndex(VIBRANCE_PRESET_COLOR_6)));
                    presets[6].setHexColor(res.getInt(res.getColumnIndex(VIBRANCE_PRESET_COLOR_7)));
                    presets[7].setHexColor(res.getInt(res.getColumnIndex(VIBRANCE_PRESET_COLOR_8)));
                    i++;
                    if(i==res.getCount()){
                        Log.i(TAG, "loaded all preset");
                    }
                } while (res.moveToNext());
            }
        }
        res.close();
    }

    /**
     * Replaces deviceInfos with a new four-slot array and fills it in cursor order, so after a
     * delete the remaining devices sit in slots 0 upward. Slots past the rows read stay null, and
     * a fifth row would overflow the array.
     */
    public void loadInfo(){
        Cursor res=  lightDB.rawQuery( "select * from " + VIBRANCE_INFO_TABLE_NAME, null );
        deviceInfos = new VibranceDeviceInfo[4];
        if (res != null) {
            if (res.moveToFirst()) {
                int i = 0;
                do {
                    String UUID = res.getString(res.getColumnIndex(VIBRANCE_INFO_UUID));
                    String name = res.getString(res.getColumnIndex(VIBRANCE_INFO_NAME));
                    int type = res.getInt(res.getColumnIndex(VIBRANCE_INFO_TYPE));
                    int pass = res.getInt(res.getColumnIndex(VIBRANCE_INFO_PASSCODE));
                    deviceInfos[i] = new VibranceDeviceInfo(UUID);
                    deviceInfos[i].type = type;
                    deviceInfos[i].passcode = pass;
                    deviceInfos[i].name = name;
                    i++;
                    // i has already been incremented, so the logged index is one-based.
                    Log.i(TAG, "loaded info with uuid: " + UUID + " , at index: " + String.valueOf(i));
                    if(i==res.getCount()){
                        Log.i(TAG, "loaded all info");
                    }
                } while (res.moveToNext());
            }
        }
        res.close();
    }

    /**
     * Rebuilds the whole scene grid from each stored device's table, putting device j into
     * scenes[j]. It reads deviceInfos[j].uuid, so loadInfo must have run first. Rows fill slots in
     * cursor order, and the stored SCENE_KEY then overwrites the key passed to the constructor. A
     * device whose table has no rows leaves its slots null.
     */
    public void loadScene(){
        scenes = new VibranceScene[4][VibranceShow.MAX_COUNT_OF_SCENES];
        for (int j = 0; j<count(); j++) {
            Log.i(TAG, "loadScene: " + deviceInfos[j].uuid.replace(":", ""));
            Cursor res = lightDB.rawQuery("select * from \"" + deviceInfos[j].uuid.replace(":", "") + "\"", null);
            Log.i(TAG, "loadScene: " + String.valueOf(res.getCount()));
            if (res != null) {
                if (res.moveToFirst()) {
                    int i = 0;
                    do {

                        scenes[j][i] = new VibranceScene(i);

                        scenes[j][i].key = res.getInt(res.getColumnIndex(VIBRANCE_SCENE_KEY));
                        scenes[j][i].runTime = res.getInt(res.getColumnIndex(VIBRANCE_SCENE_RUNTIME));
                        scenes[j][i].flashSwitch = res.getInt(res.getColumnIndex(VIBRANCE_SCENE_FLASH_SWITCH));
                        scenes[j][i].flashIndex = res.getInt(res.getColumnIndex(VIBRANCE_SCENE_FLASH_INDEX));
                        scenes[j][i].speed = res.getInt(res.getColumnIndex(VIBRANCE_SCENE_SPEED));
                        scenes[j][i].startColor.setHexColor(res.getInt(res.getColumnIndex(VIBRANCE_SCENE_START_COLOR)));
                        scenes[j][i].stopColor.setHexColor(res.getInt(res.getColumnIndex(VIBRANCE_SCENE_STOP_COLOR)));
                        scenes[j][i].startWhite = res.getInt(res.getColumnIndex(VIBRANCE_SCENE_START_WHITE));
                        scenes[j][i].stopWhite = res.getInt(res.getColumnIndex(VIBRANCE_SCENE_STOP_WHITE));
                        scenes[j][i].maxIntensity = res.getInt(res.getColumnIndex(VIBRANCE_SCENE_MAX_INTENSITY));
                        scenes[j][i].selectedPreset = res.getInt(res.getColumnIndex(VIBRANCE_SCENE_SELECTED_PRESET));
                        i++;
                        if (i == res.getCount()) {
                            Log.i(TAG, "loaded all scenes");
                        }
                    } while (res.moveToNext());
                }
            }
            res.close();
        }
    }

    /**
     * Fills shows[i] from row i in cursor order without clearing shows first. countOfShow is set
     * only when the last row is read, so an empty table leaves it at its earlier value, which is
     * what loadAll tests against 0. More than four rows would overflow shows.
     */
    public void loadShow(){
        Cursor res=  lightDB.rawQuery( "select * from " + VIBRANCE_SHOW_TABLE_NAME, null );
        if (res != null) {
            if (res.moveToFirst()) {
                int i = 0;
                do {
                    shows[i] = new VibranceShow(i);
                    shows[i].key = res.getInt(res.getColumnIndex(VIBRANCE_SHOW_KEY));
                    shows[i].weekDay = res.getInt(res.getColumnIndex(VIBRANCE_SHOW_WEEK_DAY));
                    shows[i].enable = res.getInt(res.getColumnIndex(VIBRANCE_SHOW_ENABLE));
                    shows[i].startHour = res.getInt(res.getColumnIndex(VIBRANCE_SHOW_START_HOUR));
                    shows[i].startMin = res.getInt(res.getColumnIndex(VIBRANCE_SHOW_START_MIN));
                    shows[i].stopHour = res.getInt(res.getColumnIndex(VIBRANCE_SHOW_STOP_HOUR));
                    shows[i].stopMin = res.getInt(res.getColumnIndex(VIBRANCE_SHOW_STOP_MIN));
                    shows[i].startScene = res.getInt(res.getColumnIndex(VIBRANCE_SHOW_START_SCENE));
                    shows[i].stopScene = res.getInt(res.getColumnIndex(VIBRANCE_SHOW_STOP_SCENE));
                    shows[i].totalScene = res.getInt(res.getColumnIndex(VIBRANCE_SHOW_TOTAL_SCENE));
                    for(int j = 0 ; j<VibranceShow.MAX_COUNT_OF_SCENES;j++){
                        shows[i].sceneOrders[j] = res.getInt(res.getColumnIndex(VIBRANCE_SHOW_SCENE_ORDER[j]));
                    }
                    i++;
                    if(i==res.getCount()){
                        countOfShow = i;
                        Log.i(TAG, "loaded all show");
                    }
                } while (res.moveToNext());
            }
        }
        res.close();
    }

    /**
     * Gives the same count as count(), but DatabaseUtils.queryNumEntries has SQLite count the rows
     * instead of fetching them.
     */
    public int numberOfRows(){
        return (int) DatabaseUtils.queryNumEntries(lightDB, VIBRANCE_INFO_TABLE_NAME);
    }

    /**
     * Writes the given value to the count row at key 0. The parameter shadows the field, so
     * this.countOfScene is not changed, and callers that want both must set the field themselves.
     */
    public boolean updateCount(int countOfScene){
        boolean success = true;
        ContentValues contentValues = new ContentValues();
        contentValues.put(VIBRANCE_COUNT_OF_SCENE, countOfScene);
        long r = lightDB.update(VIBRANCE_COUNT_TABLE_NAME,contentValues,"COUNT_KEY = ? ",new String[]{String.valueOf(0)});
        if(r==-1){
            Log.i(TAG, "fail to save count : " );
            success = false;
        }else{
            Log.i(TAG, "success to save count  ");
        }

        return success;
    }

    /**
     * Writes the name, type and passcode of each stored slot back to its row, matched by UUID; the
     * UUID column itself is never written. It stops at the first failure, leaving earlier rows
     * already written.
     */
    public boolean updateInfos(){
        boolean success = true;
        for(int i =0 ; i<count();i++){
            VibranceDeviceInfo lightDeviceInfo = deviceInfos[i];
            ContentValues contentValues = new ContentValues();
            Log.i(TAG, "update DB" + lightDeviceInfo.uuid);
            contentValues.put(VIBRANCE_INFO_NAME, lightDeviceInfo.name);
            contentValues.put(VIBRANCE_INFO_TYPE, lightDeviceInfo.type);
            contentValues.put(VIBRANCE_INFO_PASSCODE, lightDeviceInfo.passcode);
            long r = lightDB.update(VIBRANCE_INFO_TABLE_NAME,contentValues,"UUID = ? ",new String[]{lightDeviceInfo.uuid});
            if(r==-1){
                Log.i(TAG, "fail to save DB : " + lightDeviceInfo.uuid);
                success = false;
                return success;
            }
        }
        Log.i(TAG, "success to save info  ");
        return success;

    }

    /**
     * Writes every scene of every stored device from the scenes grid to that device's table. Each
     * row is matched by a SCENE_KEY equal to the slot index j, so slot and key must agree.
     * SCENE_KEY is not among the values, so keys never change, and the method returns at the first
     * failure.
     */
    public boolean updateScene(){
        boolean success = true;
        for(int i =0 ; i<count();i++){
            VibranceDeviceInfo lightDeviceInfo = deviceInfos[i];
            for(int j =0 ; j<VibranceShow.MAX_COUNT_OF_SCENES;j++){
                VibranceScene scene = scenes[i][j];
                ContentValues contentValues = new ContentValues();
                contentValues.put(VIBRANCE_SCENE_RUNTIME, scene.runTime);
                contentValues.put(VIBRANCE_SCENE_FLASH_SWITCH, scene.flashSwitch);
                contentValues.put(VIBRANCE_SCENE_FLASH_INDEX, scene.flashIndex);
                contentValues.put(VIBRANCE_SCENE_SPEED, scene.speed);
                contentValues.put(VIBRANCE_SCENE_START_COLOR, scene.startColor.hexColor);
                contentValues.put(VIBRANCE_SCENE_STOP_COLOR, scene.stopColor.hexColor);
                contentValues.put(VIBRANCE_SCENE_START_WHITE, scene.startWhite);
                contentValues.put(VIBRANCE_SCENE_STOP_WHITE, scene.stopWhite);
                contentValues.put(VIBRANCE_SCENE_MAX_INTENSITY, scene.maxIntensity);
                contentValues.put(VIBRANCE_SCENE_SELECTED_PRESET, scene.selectedPreset);

                long r = lightDB.update("\"" + lightDeviceInfo.uuid.replace(":","") + "\"",contentValues,"SCENE_KEY = ? ",new String[]{String.valueOf(j)});
                if(r==-1){
                    Log.i(TAG, "fail to save Scene : " + lightDeviceInfo.uuid);
                    success = false;
                    return success;
                }
            }
        }
        Log.i(TAG, "success to save Scene  ");
        return success;

    }

    /**
     * Works like updateScene, but for one scene slot across all stored devices; number must lie
     * between 0 and MAX_COUNT_OF_SCENES minus one, or scenes[i][number] throws. For number 2 with
     * three devices it writes three rows, the one with key 2 in each device's table.
     */
    public boolean updateSceneWithSceneNumber(int number){
        boolean success = true;
        for(int i =0 ; i<count();i++){
            VibranceDeviceInfo lightDeviceInfo = deviceInfos[i];
            VibranceScene scene = scenes[i][number];
                ContentValues contentValues = new ContentValues();
                contentValues.put(VIBRANCE_SCENE_RUNTIME, scene.runTime);
                contentValues.put(VIBRANCE_SCENE_FLASH_SWITCH, scene.flashSwitch);
                contentValues.put(VIBRANCE_SCENE_FLASH_INDEX, scene.flashIndex);
                contentValues.put(VIBRANCE_SCENE_SPEED, scene.speed);
                contentValues.put(VIBRANCE_SCENE_START_COLOR, scene.startColor.hexColor);
                contentValues.put(VIBRANCE_SCENE_STOP_COLOR, scene.stopColor.hexColor);
                contentValues.put(VIBRANCE_SCENE_START_WHITE, scene.startWhite);
                contentValues.put(VIBRANCE_SCENE_STOP_WHITE, scene.stopWhite);
                contentValues.put(VIBRANCE_SCENE_MAX_INTENSITY, scene.maxIntensity);
                contentValues.put(VIBRANCE_SCENE_SELECTED_PRESET, scene.selectedPreset);

                long r = lightDB.update("\"" + lightDeviceInfo.uuid.replace(":","") + "\"",contentValues,"SCENE_KEY = ? ",new String[]{String.valueOf(number)});
                if(r==-1){
                    Log.i(TAG, "fail to save Scene : " + lightDeviceInfo.uuid);
                    success = false;
                    return success;
                }

        }
        Log.i(TAG, "success to save Scene  ");
        return success;

    }

    /**
     * Writes only shows[editingShow], matched by a SHOW_KEY equal to editingShow, so callers set
     * editingShow to the show they changed before calling. The key column itself is left
     * unchanged.
     */
    public boolean updateShow(){
        boolean success = true;

            VibranceShow show = shows[editingShow];
            ContentValues contentValues = new ContentValues();
            contentValues.put(VIBRANCE_SHOW_WEEK_DAY, show.weekDay);
            contentValues.put(VIBRANCE_SHOW_ENABLE, show.enable);
            contentValues.put(VIBRANCE_SHOW_START_HOUR, show.startHour);
            contentValues.put(VIBRANCE_SHOW_START_MIN, show.startMin);
            contentValues.put(VIBRANCE_SHOW_STOP_HOUR, show.stopHour);
            contentValues.put(VIBRANCE_SHOW_STOP_MIN, show.stopMin);
            contentValues.put(VIBRANCE_SHOW_START_SCENE, show.startScene);
            contentValues.put(VIBRANCE_SHOW_STOP_SCENE, show.stopScene);
            contentValues.put(VIBRANCE_SHOW_TOTAL_SCENE, show.totalScene);


            for(int j = 0 ; j<VibranceShow.MAX_COUNT_OF_SCENES;j++){
                contentValues.put(VIBRANCE_SHOW_SCENE_ORDER[j], show.sceneOrders[j]);
            }

            long r = lightDB.update(VIBRANCE_SHOW_TABLE_NAME,contentValues,"SHOW_KEY = ? ",new String[]{String.valueOf(editingShow)});
            if(r==-1){
                Log.i(TAG, "fail to save Show : " );
                success = false;
                return success;
            }
        Log.i(TAG, "success to save Show  ");
        return success;

    }

    /**
     * Writes the eight in-memory preset colours to the single preset row keyed by ID. The loop
     * repeats that same update once per stored device, each pass writing identical values; with no
     * stored devices the body does not run and nothing is written.
     */
    public boolean updatePreset(){
        boolean success = true;
        for(int i =0 ; i<count();i++){

            ContentValues contentValues = new ContentValues();
            contentValues.put(VIBRANCE_PRESET_COLOR_1, presets[0].hexColor);
            contentValues.put(VIBRANCE_PRESET_COLOR_2, presets[1].hexColor);
            contentValues.put(VIBRANCE_PRESET_COLOR_3, presets[2].hexColor);
            contentValues.put(VIBRANCE_PRESET_COLOR_4, presets[3].hexColor);
            contentValues.put(VIBRANCE_PRESET_COLOR_5, presets[4].hexColor);
            contentValues.put(VIBRANCE_PRESET_COLOR_6, presets[5].hexColor);
            contentValues.put(VIBRANCE_PRESET_COLOR_7, presets[6].hexColor);
            contentValues.put(VIBRANCE_PRESET_COLOR_8, presets[7].hexColor);

            long r = lightDB.update(VIBRANCE_PRESET_TABLE_NAME,contentValues,"ID = ? ",new String[]{ID});
            if(r==-1){
                Log.i(TAG, "fail to save preset : " );
                success = false;
                return success;
            }


        }
        Log.i(TAG, "success to save preset  ");
        return success;

    }


    /**
     * Renames the device at editingDevice in memory first, then in its info row by UUID, so the
     * in-memory name changes even if the update fails. editingDevice must point at a filled slot.
     */
    public boolean updateCustomName(String name){
        boolean success = true;
        VibranceDeviceInfo lightDeviceInfo = this.deviceInfos[this.editingDevice];
        lightDeviceInfo.name = name;
        ContentValues contentValues = new ContentValues();
        contentValues.put(VIBRANCE_INFO_NAME, name);
        long r = lightDB.update(VIBRANCE_INFO_TABLE_NAME,contentValues,"UUID = ? ",new String[]{ lightDeviceInfo.uuid });
        if(r==-1){
            Log.i(TAG, "fail to update name");
            success = false;
        }else{
            Log.i(TAG, "success to update name ");

        }
        return success;
    }


/**
 * Drops the device's scene table and deletes its info row. loadInfo then repacks deviceInfos, so
 * later devices move down one slot, and loadScene reloads their scenes into the matching slots.
 */
public void deleteDeviceAtIndex(int index){

    VibranceDeviceInfo lightDeviceInfo = this.deviceInfos[index];

    // The table is dropped while deviceInfos[index] still supplies the UUID that names it.
    lightDB.execSQL("DROP TABLE IF EXISTS \""+ lightDeviceInfo.uuid.replace(":","") + "\"");
    // Deleting the row lowers count(), which loadScene then uses to read one fewer table.
    lightDB.delete(VIBRANCE_INFO_TABLE_NAME,"UUID = ? ",new String[]{ lightDeviceInfo.uuid});

    // loadInfo replaces the whole array next, so clearing this slot only matters until then.
    deviceInfos[index] = null;
   this.loadInfo();
   this.loadScene();
}



    /**
     * Returns an open cursor over every device row; the caller owns it and must close it.
     */
    public Cursor getAllDevice(){
        return lightDB.rawQuery( "select * from " + VIBRANCE_INFO_TABLE_NAME, null );
    }


    /**
     * Only 1 maps to true; 0, 2 and negative values all give false.
     */
    public boolean intToBoolean(int num){
        return num == 1;
    }

    /**
     * Inverse of intToBoolean for the 0/1 convention: true gives 1 and false gives 0.
     */
    public int booleanToInt(boolean bool){
        return bool? 1:0;
    }


    /**
     * Holds one rename listener; setting a new one replaces the old, and passing null clears it.
     */
    OnFinishedRenameListener finishedRenameListener;
    public void setOnFinishedRenameListener(OnFinishedRenameListener listener){
        this.finishedRenameListener = listener;
    }
    /**
     * Callback that receives a device's new name.
     */
    public interface OnFinishedRenameListener{
        public void OnFinishedRename(String name);
    }


}
