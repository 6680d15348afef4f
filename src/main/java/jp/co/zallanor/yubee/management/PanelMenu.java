/*
 * Builds a horizontal bar of menu buttons from three groups, normal (0), plugin (1) and final (2),
 * which buildLayout joins in that order. Normal and plugin items are inserted at a requested
 * position or appended, and final items are always appended. buildLayout adds items as equal-width
 * children until a fifth arrives; from then on the bar holds the first two plus a More button, and
 * a QuickVerticalActionMenu holds the rest. The listener gets onPreparePanelMenu before each show
 * and onPanelItemSelected for clicks on bar buttons and popup entries.
 */
package jp.co.zallanor.yubee.management;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;

import com.soldarix.lib.util.Log;
import com.soldarix.lib.views.popup.ActionItem;
import com.soldarix.lib.views.popup.QuickVerticalActionMenu;

import java.util.ArrayList;

import jp.co.zallanor.yubee.R;

public class PanelMenu
{
	/**
	 * Id given to the More button.
	 */
	public static final int MENU_MORE = 2457;

	private LinearLayout layout;
	private Context context;
	/**
	 * Tracks visibility so show and hide animate only on a change.
	 */
	private boolean isShowing;
	/**
	 * Shared by every bar child; width 0 with weight 1 splits the bar's width equally.
	 */
	private LinearLayout.LayoutParams linearParams;
	private boolean isMoreOptionIncluded = false;
	
	/**
	 * Combined list from the last buildLayout, which findItem searches.
	 */
	private ArrayList<PanelMenuItem> mArrayMenu = new ArrayList<PanelMenuItem>();
	private ArrayList<PanelMenuItem> mArrayNormalMenu = new ArrayList<PanelMenuItem>();
	private ArrayList<PanelMenuItem> mArrayPluginMenu = new ArrayList<PanelMenuItem>();
	private ArrayList<PanelMenuItem> mArrayFinalMenu = new ArrayList<PanelMenuItem>();

	public PanelMenu(Context ct)
	{
		context = ct;
		setupView();
	}

	// ///////////////////////////////////////////////////////////////////////
	private void setupView()
	{
		layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER);
		linearParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearParams.weight=1; // this to make the child fill the parent horizontally.
		linearParams.gravity=Gravity.CENTER;		
	}

	public void show()
	{
		if(!isShowing)
		{
			// The listener is called before the fade-in starts.
			if (mPanelItemListener != null){
			    mPanelItemListener.onPreparePanelMenu(this);
			}
			
			fade(View.VISIBLE, 0.0f, 1.0f);
			isShowing = true;
		}
	}

	public void hide()
	{
		if(isShowing)
		{
			fade(View.GONE, 1.0f, 0.0f);
			isShowing = false;
		}
	}
	
	public boolean isShowing()
	{
		return isShowing;
	}

	protected void fade(int visibility, float startAlpha, float endAlpha)
	{
		AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
		// Visibility changes right after the 500 ms alpha animation starts.
		anim.setDuration(500);
		layout.startAnimation(anim);
		layout.setVisibility(visibility);
	}

	public void setLayoutParent(ViewGroup layoutGroup)
	{
		LinearLayout.LayoutParams linearParam = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearParam.gravity = Gravity.CENTER;
		// A view can have only one parent, so a second call throws.
		layoutGroup.addView(layout, linearParam);
	}

	public void setOnPanelItemListener(OnPanelItemListener listener)
	{
		mPanelItemListener = listener;
	}

	/**
	 * Any groupId other than 0, 1 or 2 is ignored. The temporary lists are fresh for each call.
	 */
	public void add(PanelMenuItem item, int groudId, int order)
	{
		ArrayList<PanelMenuItem> mTmpArrayMenu = new ArrayList<PanelMenuItem>();
		ArrayList<PanelMenuItem> mTmpArrayPluginMenu = new ArrayList<PanelMenuItem>();
		
		
		int lastindex    = mArrayNormalMenu.size()-1;
		int lastindexofPluginMenu    = mArrayPluginMenu.size()-1;
		

		if(groudId == 0){
			addNormalMenu(lastindex, order, mTmpArrayMenu, item);
		}
		if(groudId  == 1){
			addPluginMenu(lastindexofPluginMenu, order, mTmpArrayPluginMenu, item);
		}
		if(groudId  == 2){
			mArrayFinalMenu.add(item);
		}
	}

	private void addPluginMenu(int lastindex, int order,
			ArrayList<PanelMenuItem> mTmpArrayMenu, PanelMenuItem item)
	{
		// An order of -1, or one past the current last index, appends; any other order inserts at
		// that position.
		if(order == -1){
			mArrayPluginMenu.add(item);
		} 
		else if(order > lastindex)
		{
			mArrayPluginMenu.add(item);
		}
		else
		{
			sortArrayByOrderIndex(mArrayPluginMenu, order, mTmpArrayMenu, item);
		}
	}
	
	private void addNormalMenu(int lastindex, int order,
			ArrayList<PanelMenuItem> mTmpArrayMenu, PanelMenuItem item)
	{
		if(order == -1){
			mArrayNormalMenu.add(item);
		} 
		else if(order > lastindex)
		{
			mArrayNormalMenu.add(item);
		}
		else
		{
			sortArrayByOrderIndex(mArrayNormalMenu, order, mTmpArrayMenu, item);
		}
	}

	/**
	 * Inserts item at position order. Example: [A,B,C], order 1, item X: B and C move to the
	 * temporary list, leaving [A]; X is added, giving [A,X]; then B and C are appended, giving
	 * [A,X,B,C].
	 */
	private void sortArrayByOrderIndex(ArrayList<PanelMenuItem> mainArray,int order,ArrayList<PanelMenuItem> array,PanelMenuItem item)
	{
		copyElementFromIndexToLast(mainArray, order, array); // the last part will hold the values of the main array starting from the index target
		addItemAtIndex(mainArray, item);
		copyTmpArrayToResult(mainArray, array);
	}

	private void copyTmpArrayToResult(ArrayList<PanelMenuItem> mainArray, ArrayList<PanelMenuItem> array)
	{
	    for (int i=0;i<array.size();i++){
	    	mainArray.add(array.get(i));
	    }
	}

	private void addItemAtIndex(ArrayList<PanelMenuItem> mainArray,PanelMenuItem item)
	{
		mainArray.add(item);
	}

	private void copyElementFromIndexToLast(ArrayList<PanelMenuItem> mainArray,int order,ArrayList<PanelMenuItem> tmpArray)
	{
		// Always removes at the same index, because each removal shifts the next element into that
		// slot.
		while (mainArray.size() > order){
			tmpArray.add(mainArray.get(order));
			mainArray.remove(order);
		}
	}

	/**
	 * With four or fewer items, every item becomes a bar button. With more, the bar keeps items 0
	 * and 1 plus More, and items 2 onward become popup entries in order.
	 */
	public void buildLayout()
	{
		mArrayMenu=getArrayMenuResult();
		
		if(mArrayMenu != null)
		{
			for (int i = 0; i < mArrayMenu.size(); i++)
			{
				// insert the lastitem of the normal menu after the childcount = 3
				PanelMenuItem item = mArrayMenu.get(i);
				
				if(layout.getChildCount()<=3)
				{
					if(!isMoreOptionIncluded) // size <=3
					{
						addPanelMenuItemtoLayout(item);
					}
					else //size >3
					{
						addActionItemtoMore(item);
					}
				}
				else if(layout.getChildCount()> 3) 
				{
					// On the fifth item, the last two buttons (items 2 and 3) come off the bar and
					// More takes their place. Items 2 and 3 become the first popup entries, which
					// relies on the bar starting empty so child positions match mArrayMenu
					// indices.
					if(!isMoreOptionIncluded)
					{
						isMoreOptionIncluded = true;
						layout.removeViewAt(layout.getChildCount()-1);
						layout.removeViewAt(layout.getChildCount()-1);
						addMoreOptiontoPanelMenu();
						
						addActionItemtoMore(mArrayMenu.get(2));
						addActionItemtoMore(mArrayMenu.get(3));
					}
					if(isMoreOptionIncluded)
					{
						addActionItemtoMore(item);
					}
				}
			}
		}
	}

		
	private ArrayList<PanelMenuItem> getArrayMenuResult()
	{
		// A fresh list on each call, so later add or remove calls do not change a layout that is
		// already built.
		ArrayList<PanelMenuItem> result = new ArrayList<PanelMenuItem>();
		copyFromArrayToResult(mArrayNormalMenu,result);
		copyFromArrayToResult(mArrayPluginMenu,result);
		copyFromArrayToResult(mArrayFinalMenu,result);
		
		return result;
	}

	private void copyFromArrayToResult(ArrayList<PanelMenuItem> array, ArrayList<PanelMenuItem> result)
	{
		for (int i=0;i<array.size();i++){
			result.add(array.get(i));
		}
	}
	
	// //////////////////// OnPanelItemListener ///////////////////////////////
	private void addActionItemtoMore(final PanelMenuItem item)
	{
		// mQuickMenu must already exist, and addMoreOptiontoPanelMenu creates it. A click reports
		// the PanelMenuItem, not the ActionItem, and then closes the popup.
		ActionItem actionItem = new ActionItem(context, item.getId(), item.getTitle(), item.getIcon());
		actionItem.setOnClickListener(
		 new View.OnClickListener(){
			 
			@Override
			public void onClick(View v) 
			{
				if(mPanelItemListener != null)
				{
				    mPanelItemListener.onPanelItemSelected(item);
				        
				}
				mQuickMenu.dismiss();
			}
		});
		mQuickMenu.addActionItem(actionItem);
	}

	private QuickVerticalActionMenu mQuickMenu;
	private void addMoreOptiontoPanelMenu()
	{
		PanelMenuItem morePanelItem = new PanelMenuItem(context, MENU_MORE,
				context.getString(R.string.menu_more),
				context.getResources().getDrawable(android.R.drawable.ic_menu_more));
		layout.addView(morePanelItem, linearParams);
		// add QuickMenuHere.
		morePanelItem.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mQuickMenu.show();
			}
		});
		// The popup is anchored to the More button, which opens it on click.
		mQuickMenu = new QuickVerticalActionMenu(morePanelItem);
	}

	private void addPanelMenuItemtoLayout(PanelMenuItem item)
	{
		layout.addView(item, linearParams);
		item.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// The clicked view is the PanelMenuItem itself.
				PanelMenuItem item = (PanelMenuItem)v;
				if (mPanelItemListener != null)
				{
					mPanelItemListener.onPanelItemSelected(item);
				}
				else
				{
					Log.d("->listener", "==> listener is null");
				}
				
			}
		});
	}

	private OnPanelItemListener mPanelItemListener;

	public static interface OnPanelItemListener
	{
		public void onPanelItemSelected(PanelMenuItem item);
		
		public void onPreparePanelMenu(PanelMenu menu);
		
	}

	/**
	 * Looks in the popup first, then in the list from the last buildLayout. Returns null whenever
	 * the popup was never created, even if the id is on the bar.
	 */
	public ActionItem findItem(int itemId)
	{
		if(mQuickMenu != null)
		{
			ActionItem item = mQuickMenu.findItem(itemId);
			
			
			if(item == null)
			{
				for(int i = 0; i<mArrayMenu.size();i++)
				{
					if(itemId == mArrayMenu.get(i).getId())
					{
						item =mArrayMenu.get(i);
						return item;
					}
				}
				return null;
			}
			else			
				return item;
		}
		else
			return null;
	}
	
	/**
	 * Removes the first item with the id, searching the final, then normal, then plugin lists.
	 * Views already built are not touched.
	 */
	public void removeItem(int itemId){
		
		if(!mArrayFinalMenu.isEmpty()){
			for(int i = 0; i<mArrayFinalMenu.size();i++)
			{
				ActionItem item =mArrayFinalMenu.get(i);
				if(item.getId() == itemId){
					mArrayFinalMenu.remove(i);
					return;
				}
			}
		}
		
		if(!mArrayNormalMenu.isEmpty()){
			for(int i = 0; i<mArrayNormalMenu.size();i++)
			{
				ActionItem item =mArrayNormalMenu.get(i);
				if(item.getId() == itemId){
					mArrayNormalMenu.remove(i);
					return;
				}
			}
		}
		
		if(!mArrayPluginMenu.isEmpty())
		{
			for(int i = 0; i<mArrayPluginMenu.size();i++)
			{
				ActionItem item =mArrayPluginMenu.get(i);
				if(item.getId() == itemId){
					mArrayPluginMenu.remove(i);
					return;
				}
			}
		}
	}
	public boolean isShowQuickMenu()
	{
		// Returns false until the bar has overflowed into More.
		return mQuickMenu != null ? mQuickMenu.isShow() : false;
	}
	
	public void dismissQuickMenu()
	{
		if(mQuickMenu != null)
		{
			mQuickMenu.dismiss();
		}
	}

}
