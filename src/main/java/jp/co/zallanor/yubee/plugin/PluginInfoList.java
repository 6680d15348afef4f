/*
 * Holds the known plugins as an ArrayList and adds lookups by selection and by package/activity
 * pair, per-position label arrays for display, and single-selection marking. Indexed get and
 * remove swallow any exception and return null instead of throwing. Both the label methods and
 * setSelected rely on that null for out-of-range positions.
 */
package jp.co.zallanor.yubee.plugin;

import com.soldarix.lib.util.Log;

import java.util.ArrayList;
import java.util.Collection;

public class PluginInfoList extends ArrayList<PluginInfo>
{
	private static final String TAG = "PluginInfoList";

	private static final long serialVersionUID = 1L;

	public PluginInfoList()
	{
		super();
			
	}
	
	public PluginInfoList(Collection<? extends PluginInfo> collection)
	{
		super(collection);
	}
	
	/**
	 * An out-of-range location prints the stack trace and returns null. A null element also
	 * returns null, so callers cannot tell the two apart.
	 */
	@Override
	public PluginInfo get(int location)
	{
		PluginInfo pluginInfo = null;
		try
		{
			pluginInfo = super.get(location);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return pluginInfo;
	}
	
	/**
	 * Like get, a bad index yields null instead of an exception, and the list is unchanged.
	 */
	@Override
	public PluginInfo remove(int location)
	{
		PluginInfo pluginInfo = null;
		try
		{
			pluginInfo = super.remove(location);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return pluginInfo;
	}
	
	@Override
	public void clear()
	{
		super.clear();
	}
	
	
	/**
	 * Returns the first selected element in list order, or null when none is selected.
	 */
	public PluginInfo searhSelectedPluginInfo()
	{
		PluginInfo selectedPluginInfo = null;
		
		for (PluginInfo pluginInfo : this)
		{
			boolean selected = pluginInfo.isSelected();

			if (selected)
			{
				selectedPluginInfo = pluginInfo;
				break;
			}
		}
		
		return selectedPluginInfo;
	}
	
	/**
	 * Returns null without scanning if either argument is null or empty. Elements with an empty
	 * package or activity name are skipped, and the first exact match on both names wins.
	 */
	public PluginInfo searchPluginInfo(String packageName, String activityName)
	{
		Log.d(TAG, "Searching plugin info have activity name="+activityName);
		
		PluginInfo pluginInfo = null;
		
		if(packageName == null || packageName.equals("")
			|| activityName == null || activityName.equals(""))
		{
			return null;
		}
		
		for(PluginInfo tmpPluginInfo : this)
		{
			String tmpPackageName = tmpPluginInfo.getPackageName();
			if(tmpPackageName == null || tmpPackageName.equals(""))
			{
				continue;
			}
			
			String tmpActivityName = tmpPluginInfo.getActivityName();
			if(tmpActivityName == null || tmpActivityName.equals(""))
			{
				continue;
			}
			
			if(packageName.equals(tmpPackageName) && activityName.equals(tmpActivityName))
			{
				pluginInfo = tmpPluginInfo;
				break;
			}
		}
		return pluginInfo;
	}
	
	/**
	 * One entry per element in list order, so array index i matches list position i. A null
	 * element becomes an empty string.
	 */
	public String[] getLabelsApp()
	{
		String[] labels = new String[this.size()];
		for (int i = 0; i < labels.length; i++)
		{
			labels[i] = this.get(i) != null ? this.get(i).getLabelApp() : "";
		}
		return labels;
	}

	public String[] getLabelsActivity()
	{
		String[] labels = new String[this.size()];
		for (int i = 0; i < labels.length; i++)
		{
			labels[i] = this.get(i) != null ? this.get(i).getLabelActivity() : "";
		}
		return labels;
	}
	
	/**
	 * Clears every element first so at most one stays selected. An out-of-range position leaves
	 * none selected, since get then returns null.
	 */
	public void setSelected(int position)
	{
		for (PluginInfo info : this)
		{
			info.setSelected(false);
		}

		PluginInfo info = this.get(position);
		if (info != null)
		{
			info.setSelected(true);
		}
	}
}
