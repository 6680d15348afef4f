/*
 * Describes one installed plugin app. On top of the inherited app fields (package, activity,
 * labels) it holds the names of the plugin's selector, slideshow and upload activities, whether it
 * is the selected plugin, whether it may be uninstalled, and its free or pro version. The
 * component and intent getters join the package name with the selector or slideshow activity name
 * into explicit launch targets. They return null when either part is null or empty. PluginManager
 * fills instances from package queries or stored rows, and PluginInfoList keeps one of them marked
 * as selected.
 */
package jp.co.zallanor.yubee.plugin;

import android.content.ComponentName;
import android.content.Intent;

import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.app.AppInfo;

import jp.co.zallanor.yubee.data.common.EYubeeVersion;

public class PluginInfo extends AppInfo
{
	private static final String TAG = "PluginInfo";
	private String selectorActivityName;
	private String uploadActivityName;
	private String slideshowActivityName;
	/**
	 * PluginInfoList.setSelected clears this flag on every element before setting it on one.
	 * Calling this setter directly does not clear the others.
	 */
	private boolean selected = false;
	
	/**
	 * Only the seven-argument constructor changes this default.
	 */
	private boolean allowUninstall = true;
	
	/**
	 * PluginManager.searchPlugins overwrites this from the plugin's own resources. Instances built
	 * from stored rows keep the free default, because the version is not persisted.
	 */
	private EYubeeVersion yubeeVersion = EYubeeVersion.FREE_VERSION;
	
	public String getUploadActivityName()
	{
		return uploadActivityName;
	}
	
	public void setUploadActivityName(String uploadActivityName)
	{
		this.uploadActivityName = uploadActivityName;
	}
	
	public PluginInfo()
	{
		super();
	}
	
	/**
	 * Copies the inherited identity, label and icon fields of a package-query result. The
	 * selector, slideshow and upload names stay null until set, and until then the component
	 * getters return null. A null argument gives a blank instance.
	 */
	public PluginInfo(AppInfo appInfo)
	{
		if(appInfo != null)
		{
			this.setLabelApp(appInfo.getLabelApp());
			this.setLabelActivity(appInfo.getLabelActivity());
			this.setAction(appInfo.getAction());
			this.setCategory(appInfo.getCategory());
			this.setId(appInfo.getId());
			this.setPackagename(appInfo.getPackageName());
			this.setActivityname(appInfo.getActivityName());
			this.setIconApp(appInfo.getIconApp());
			this.setIconActivity(appInfo.getIconActivity());
		}		
	}
	
	/**
	 * Leaves the activity label, upload activity name and version at their defaults.
	 */
	public PluginInfo(String labelApp, String packagename, String activityname, String selectorActivityName, String slideshowActivityName, boolean selected, boolean allowUninstall)
	{
		super();
		
		this.setLabelApp(labelApp);
		this.setSelectorActivityName(selectorActivityName);
		this.setPackagename(packagename);
		this.setActivityname(activityname);
		this.setSlideshowActivityName(slideshowActivityName);
		this.setSelected(selected);
		this.setAllowUninstall(allowUninstall);
	}

	public String getSelectorActivityName() 
	{
		return selectorActivityName;
	}

	public void setSelectorActivityName(String selectorActivityName) 
	{
		this.selectorActivityName = selectorActivityName;
	}
	
	public void setSlideshowActivityName(String slideshowActivityName)
	{
		this.slideshowActivityName = slideshowActivityName;
	}
	
	public String getSlideshowActivityName()
	{
		return this.slideshowActivityName;
	}
	
	public void setSelected(boolean selected)
	{
		this.selected = selected;
	}
	
	public boolean isSelected()
	{
		return this.selected;
	}
	
	/**
	 * Returns null and logs when the package name or slideshow activity name is null or empty.
	 * Both must be present to build the target.
	 */
	public ComponentName getSlideshowComponentName()
	{
		ComponentName compo = null;

		if (getPackageName() == null || getPackageName().equals(""))
		{
			Log.e(TAG, "getSlideshowComponentName->packageName is null");
		} 
		else if (slideshowActivityName == null || slideshowActivityName.equals(""))
		{
			Log.e(TAG,
					"getSlideshowComponentName->slideshowActivityName is null");
		} else 
		{
			compo = new ComponentName(getPackageName(), getSlideshowActivityName());
		}

		return compo;
	}
	
	/**
	 * The explicit intent carries only the component, with no action or extras. A null result
	 * means the target could not be built, so callers check it before launching.
	 */
	public Intent getSlideshowIntent()
	{
		ComponentName compo = getSlideshowComponentName();
		if(compo == null)
			return null;
		
		Intent intent = new Intent();
		intent.setComponent(compo);

		return intent;
	}
	
	/**
	 * Same checks as the slideshow variant, applied to the selector activity name.
	 */
	public ComponentName getSelectorComponentName()
	{
		ComponentName compo = null;

		if (getPackageName() == null || getPackageName().equals(""))
		{
			Log.e(TAG, "getSelectorComponentName->packageName is null");
		} 
		else if (selectorActivityName == null || selectorActivityName.equals(""))
		{
			Log.e(TAG, "getSelectorComponentName->selectorActivityName is null");
		} 
		else
		{
			compo = new ComponentName(getPackageName(), getSelectorActivityName());
		}

		return compo;
	}
	
	public Intent getSelectorIntent()
	{
		ComponentName compo = getSelectorComponentName();
		if(compo == null)
			return null;		
		Intent intent = new Intent();
		intent.setComponent(compo);

		return intent;
	}

	public void setAllowUninstall(boolean allowUninstall) 
	{
		this.allowUninstall = allowUninstall;
	}

	public boolean isAllowUninstall() 
	{
		return allowUninstall;
	}

	public void setYubeeVersion(EYubeeVersion yubeeVersion)
	{
		this.yubeeVersion = yubeeVersion;
	}

	public EYubeeVersion getYubeeVersion() 
	{
		return yubeeVersion;
	}
}
