/*
 * Adapts the shared YubeeProvider base to plugin records by supplying the table name, the content
 * URI that PluginManager queries, and the SQL that creates the table. PluginManager uses the names
 * in PluginColumns as keys both for ContentValues and for cursor reads. Renaming a column
 * therefore means changing the create statement and the stored data together.
 */
package jp.co.zallanor.yubee.plugin;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.soldarix.lib.util.Log;

import jp.co.zallanor.yubee.database.YubeeProvider;

public class PluginProvider extends YubeeProvider
{	
	private static final String TAG = "PluginProvider";
	private static final String DATABASE_TABLE_NAME = "yubee_plugin_data";

	/**
	 * The resolver routes requests here only if this authority matches the one under which the
	 * provider is declared.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://jp.co.zallanor.yubee.photoframe.provider.plugins");
	
	public static class PluginColumns {
		public static final String COL_PACKAGE_NAME = "package_name";
		public static final String COL_LABEL_APP		= "label_app";
		public static final String COL_LABEL_ACTIVITY	= "label_activity";
		public static final String COL_SERVICE_ACTIVITY_NAME = "service_activity_name";
		public static final String COL_SLIDESHOW_ACTIVITY_NAME = "slideshow_activity_name";
		public static final String COL_SELECTOR_ACTIVITY_NAME = "selector_activity_name";
		/**
		 * Holds BooleanStr text rather than an integer, and selection queries match on that text.
		 */
		public static final String COL_SELECTED		= "selected";
	}
	
	@Override
	public boolean onCreate()
	{
		Log.d(TAG, "onCreate");
		
		return super.onCreate();
	}
	
	@Override
	protected void onCreateDataBaseTable(SQLiteDatabase db)
	{
		Log.d(TAG, "onCreateDB=DBname="+DATABASE_TABLE_NAME);
		// With IF NOT EXISTS, a database that already has this table keeps its old schema, so
		// column changes here do not reach it. Every column except the activity label is not null,
		// so rows lacking any of the others fail to insert.
		String PLUGIN_INFO_CREATE = "create table IF NOT EXISTS " + DATABASE_TABLE_NAME + " (_id integer primary key autoincrement, " +
				PluginColumns.COL_PACKAGE_NAME + " text not null, " +
				PluginColumns.COL_LABEL_APP + " text not null, " +
				PluginColumns.COL_LABEL_ACTIVITY + " text, " +
				PluginColumns.COL_SERVICE_ACTIVITY_NAME + " text not null, " +
				PluginColumns.COL_SLIDESHOW_ACTIVITY_NAME + " text not null, " +
				PluginColumns.COL_SELECTOR_ACTIVITY_NAME + " text not null, " +
				PluginColumns.COL_SELECTED + " text not null); ";
		db.execSQL(PLUGIN_INFO_CREATE);
	}

	@Override
	protected String getDataBaseTableName() 
	{
		return DATABASE_TABLE_NAME;
	}

	@Override
	protected Uri getContentUri() 
	{
		return CONTENT_URI;
	}	
}
