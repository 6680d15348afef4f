/*
 * Finds plugin apps through package-manager intent queries and keeps the chosen set in
 * PluginProvider's table. searchPlugins joins three query results by package name and reads each
 * plugin's version from its own string resource. insertPlugins writes such a list as rows, and
 * getPlugins and getSelectedPlugin rebuild PluginInfo objects via buildPluginFromCursor.
 * deletePlugins empties the table. Instance methods share the ContentResolver taken in the
 * constructor, while the discovery methods are static and take a context per call. Exceptions are
 * printed and swallowed, so failures surface as empty lists, null or the free version.
 */
package jp.co.zallanor.yubee.plugin;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;

import com.soldarix.lib.data.BooleanStr;
import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.app.AppInfo;
import com.soldarix.lib.util.app.AppInfoList;
import com.soldarix.lib.util.app.PackageListUtils;

import jp.co.zallanor.yubee.data.common.EYubeeVersion;

public class PluginManager
{
	private static final String TAG = "PluginManager";
	private Context mContext = null;
	private ContentResolver mContentResolver = null;
	
	/**
	 * The context must be non-null, and its resolver is cached for every later provider call.
	 */
	public PluginManager(Context context)
	{
		this.mContext = context;
		this.mContentResolver = this.mContext.getContentResolver();
	}

	/**
	 * Null selection removes every row, and any failure is only printed. insertPlugins does not
	 * delete existing rows itself, so replacing the stored set takes this call first.
	 */
	public void deletePlugins()
	{
		try
		{
			mContentResolver.delete(PluginProvider.CONTENT_URI, null, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns false only when iterating the list itself throws, for example on a null list. Rows
	 * that are skipped or whose insert fails still leave the result true.
	 */
	public boolean insertPlugins(PluginInfoList plugins)
	{
		boolean isSuccess = true;
		try
		{
			for (PluginInfo pluginInfo : plugins)
			{
				String packageName = pluginInfo.getPackageName();
				String labelApp = pluginInfo.getLabelApp();
				String labelActivity = pluginInfo.getLabelActivity();
				String serviceActivityName = pluginInfo.getActivityName();
				String selectorActivityName = pluginInfo.getSelectorActivityName();
				String slideshowActivityName = pluginInfo.getSlideshowActivityName();
				boolean selected = pluginInfo.isSelected();
				
				// Plugins missing any of these three names are skipped, because the table declares
				// those columns not null.
				if (serviceActivityName == null
					|| selectorActivityName == null
					|| slideshowActivityName == null)
				{
					Log.e(TAG, "serviceActivityName == null || selectorActivityName == null || slideshowActivityName == null ");
					continue;
				}
				
				ContentValues initialValues = new ContentValues();
				initialValues.put(PluginProvider.PluginColumns.COL_PACKAGE_NAME, packageName);
				initialValues.put(PluginProvider.PluginColumns.COL_SELECTOR_ACTIVITY_NAME, selectorActivityName);
				initialValues.put(PluginProvider.PluginColumns.COL_LABEL_APP, labelApp);
				initialValues.put(PluginProvider.PluginColumns.COL_LABEL_ACTIVITY, labelActivity);
				initialValues.put(PluginProvider.PluginColumns.COL_SERVICE_ACTIVITY_NAME, serviceActivityName);
				initialValues.put(PluginProvider.PluginColumns.COL_SLIDESHOW_ACTIVITY_NAME, slideshowActivityName);
				// The flag is stored as BooleanStr text, the same encoding getSelectedPlugin
				// compares against in its where clause.
				String selectedStr = new BooleanStr(selected).getValue();
				initialValues.put(PluginProvider.PluginColumns.COL_SELECTED, selectedStr);
				
				// A failed insert is printed and the loop continues with the next plugin, so
				// earlier rows stay written.
				try
				{
					mContentResolver.insert(PluginProvider.CONTENT_URI, initialValues);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}			
			}
		}
		catch (Exception e)
		{
			isSuccess = false;
			e.printStackTrace();
		}
		
		return isSuccess;
	}
	
	/**
	 * Returns an empty list, not null, when the table has no rows or the query fails. Rows are
	 * added in cursor order.
	 */
	public PluginInfoList getPlugins()
	{
		PluginInfoList plugins = new PluginInfoList();
		Cursor cursor = null;
		try
		{
			cursor = mContentResolver.query(PluginProvider.CONTENT_URI,
					null, null, null, null);
			if (cursor != null && cursor.getCount() > 0)
			{
				// moveToFirst is valid here because the count was checked, and the do-while then
				// visits each row once.
				cursor.moveToFirst();
				do
				{
					plugins.add(buildPluginFromCursor(cursor));
				} while (cursor.moveToNext());
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closed in finally so the cursor is released even if building a plugin throws midway.
			// In that case the list keeps the rows read so far.
			if(cursor != null)
			{
				try
				{
					cursor.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return plugins;
	}
	
	/**
	 * The cursor must already be on a row. Version and allowUninstall are not stored, so they keep
	 * their defaults of free and true.
	 */
	private PluginInfo buildPluginFromCursor(Cursor cursor)
	{
		String packageName = cursor.getString(cursor.getColumnIndex(PluginProvider.PluginColumns.COL_PACKAGE_NAME));
		String labelApp = cursor.getString(cursor.getColumnIndex(PluginProvider.PluginColumns.COL_LABEL_APP));
		String labelActivity = cursor.getString(cursor.getColumnIndex(PluginProvider.PluginColumns.COL_LABEL_ACTIVITY));
		String selectorActivityName = cursor.getString(cursor.getColumnIndex(PluginProvider.PluginColumns.COL_SELECTOR_ACTIVITY_NAME));
		String serviceActivityName = cursor.getString(cursor.getColumnIndex(PluginProvider.PluginColumns.COL_SERVICE_ACTIVITY_NAME));
		String slideshowActivityName = cursor.getString(cursor.getColumnIndex(PluginProvider.PluginColumns.COL_SLIDESHOW_ACTIVITY_NAME));
		String selected = cursor.getString(cursor.getColumnIndex(PluginProvider.PluginColumns.COL_SELECTED));
		
		PluginInfo pluginInfo = new PluginInfo();
		pluginInfo.setLabelApp(labelApp);
		pluginInfo.setLabelActivity(labelActivity);
		pluginInfo.setPackagename(packageName);
		pluginInfo.setSelectorActivityName(selectorActivityName);
		pluginInfo.setActivityname(serviceActivityName);
		pluginInfo.setSlideshowActivityName(slideshowActivityName);
		pluginInfo.setSelected((new BooleanStr(selected).getBooleanValue()));
		
		return pluginInfo;
	}
	
	/**
	 * Builds only the first row whose selected column holds BooleanStr(true)'s text. Returns null
	 * when none matches or the query fails.
	 */
	public PluginInfo getSelectedPlugin()
	{
		PluginInfo selectedInfo = null;
		Cursor cursor = null;
		try
		{
			String where = PluginProvider.PluginColumns.COL_SELECTED +"='"+ (new BooleanStr(true)).getValue()+"'";
			
			cursor = mContentResolver.query(PluginProvider.CONTENT_URI,
					null, where, null, null);
			
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				
				selectedInfo = buildPluginFromCursor(cursor);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(cursor != null)
			{
				try
				{
					cursor.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		
		return selectedInfo;
	}
	
	/**
	 * Returns the raw query result, without the joining or version lookup that searchPlugins does.
	 */
	public static AppInfoList searchUploadPlugins(Context context) 
	{
		AppInfoList UploadServiceList = PackageListUtils.getPackageList(context.getPackageManager(), "jp.co.zallanor.yubee.photoframe.action.query_yubee_upload_service", Intent.CATEGORY_DEFAULT);
		
		return UploadServiceList;
	}

	public static PluginInfoList searchPlugins(Context context) 
	{
		PluginInfoList plugins = new PluginInfoList();

		// 1. search all main service apps
		AppInfoList mainServiceAppsList = PackageListUtils.getPackageList(context.getPackageManager(), "jp.co.zallanor.yubee.photoframe.action.query_yubee_apps", "jp.co.zallanor.yubee.photoframe.category.query_yubee_apps");
		
		// 2. then, search all slideshow and selector activities
		AppInfoList mainSlideshowAppsList = PackageListUtils.getPackageList(context.getPackageManager(), "jp.co.zallanor.yubee.photoframe.action.query_yubee_slideshow", "jp.co.zallanor.yubee.photoframe.category.query_yubee_slideshow");
		AppInfoList mainSelectorAppsList = PackageListUtils.getPackageList(context.getPackageManager(), "jp.co.zallanor.yubee.photoframe.action.query_yubee_selector", "jp.co.zallanor.yubee.photoframe.category.query_yubee_selector");
		
		// Each main service app yields one PluginInfo even when no slideshow or selector activity
		// is found. Those names then stay null, and insertPlugins skips that plugin.
		for (AppInfo appInfo : mainServiceAppsList)
		{
			
			PluginInfo pluginInfo = new PluginInfo(appInfo);
			
			// get yubee version of plugin
			EYubeeVersion version = getYubeeVersion(context, pluginInfo);
			pluginInfo.setYubeeVersion(version);
			
			plugins.add(pluginInfo);
			
			String packageName = appInfo.getPackageName();
			
			AppInfoList listTemp1 = mainSlideshowAppsList.searchAppInfo(packageName);
			
			// the selector activity is only looked up when a slideshow activity exists
			if (listTemp1 != null && listTemp1.size() != 0)
			{
				// When a package exposes several matching activities, only the first one in the
				// query result is used.
				pluginInfo.setSlideshowActivityName(listTemp1.get(0).getActivityName());
				AppInfoList listTemp2 = mainSelectorAppsList.searchAppInfo(packageName);
				if (listTemp2 != null && listTemp2.size() != 0)
					pluginInfo.setSelectorActivityName(listTemp2.get(0).getActivityName());
			}
		}
		
		return plugins;
	}
	
	/**
	 * get yubee version of plugin by reading the "yubee_version" string resource of this plugin
	 * 
	 *   - version code equal to FREE_VERSION ordinal --> free version
	 *   - version code equal to PRO_VERSION ordinal --> pro version
	 *   - otherwise --> free version
	 */
	public static EYubeeVersion getYubeeVersion(Context context, PluginInfo pluginInfo)
	{
		EYubeeVersion version = EYubeeVersion.FREE_VERSION;
		
		if(pluginInfo == null)
		{
			Log.e(TAG, "getYubeeVersion-> fail, plugin info is null");
			return version;
		}
		
		String packageName = pluginInfo.getPackageName();
		
		if(packageName == null || packageName.equals(""))
		{
			Log.e(TAG, "getYubeeVersion-> fail, package name of plugin is null or empty");
			return version;
		}
		
		Log.d(TAG, "getYubeeVersion-> checking asset folder ... of packagename="+packageName);
		
		Context packageContext = null;
		// get package context
		try 
		{	
			// A package context gives access to the plugin's own resources. createPackageContext
			// throws for a package that is not installed, and that case returns the free default.
			packageContext = context.createPackageContext(packageName, Context.MODE_PRIVATE);		 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return version;
		}
		
		// get yubee version from xml resource file
		try
		{	
			Resources res = packageContext.getResources();
			String refVersionName ="yubee_version";
			// getIdentifier returns 0 when the plugin defines no such string, and then the free
			// default is kept.
			int resId = res.getIdentifier(refVersionName, "string", packageName);
			if ( resId == 0 ) 
			{			
				Log.e(TAG, "can not find yubee_version information of this plugin, default this is free version");
			} 
			else 
			{
				String versionString = packageContext.getString(resId);
				Log.d(TAG, "version string is: "+versionString);
				
				// A non-numeric value throws NumberFormatException, which is caught below and
				// leaves free. The number is compared with enum ordinals, so reordering the
				// EYubeeVersion constants changes how existing plugins are read.
				int versionCode = Integer.parseInt(versionString);
				
				if ( versionCode == EYubeeVersion.FREE_VERSION.ordinal() ) 
				{
					version = EYubeeVersion.FREE_VERSION;
				} 
				else if (versionCode == EYubeeVersion.PRO_VERSION.ordinal()) 
				{
					version = EYubeeVersion.PRO_VERSION;
				}
			} 
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return version;		
	}
}
