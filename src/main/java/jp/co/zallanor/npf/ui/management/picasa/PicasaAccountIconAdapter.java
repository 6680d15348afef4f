package jp.co.zallanor.npf.ui.management.picasa;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.lib.util.BaseCustomAdapter;
import com.soldarix.lib.util.Log;

import java.util.ArrayList;

import jp.co.zallanor.yubee.data.photo.PhotoAlbumInfo;
import jp.co.zallanor.yubee.utils.YubeeUtils;

/**
 * Class for adapter of account grid view, supply data for view.
 * 
 */
public class PicasaAccountIconAdapter extends BaseCustomAdapter {
  private static final String TAG = "PicasaAccountIconAdapter";
  private ArrayList<PicasaAccount> mItems = new ArrayList<PicasaAccount>();
  private Context mContext;
  protected boolean mContainTabs = true;
  protected int mOrientation = Configuration.ORIENTATION_LANDSCAPE;

  /**
   * Constructor.
   * 
   * @param context
   *          the context where adapter created.
   */
  public PicasaAccountIconAdapter(Context context) {
    super(context);
    mContext = context;
    mItems.clear();
    mOrientation = mContext.getResources().getConfiguration().orientation;
  }

  /**
   * Constructor.
   * 
   * @param context
   *          the context where adapter created.
   */
  public PicasaAccountIconAdapter(Context context, ArrayList<PicasaAccount> accountList) {
    super(context);
    mContext = context;
    // The caller's list is shared, not copied; passing null makes getCount and getItem throw.
    mItems = accountList;
    mOrientation = mContext.getResources().getConfiguration().orientation;
  }

  /**
   * Get number of items.
   * 
   * @return number of items.
   */
  public int getCount() {
    return mItems.size();
  }

  /**
   * Get item at specific position.
   * 
   * @param position
   *          the position contain item.
   * @return the item at specific position.
   */
  public PicasaAccount getItem(int position) {
    return mItems.get(position);
  }

  /**
   * Get item id at specific position within the adapter.
   * 
   * @param position
   *          position of item
   * @return item id
   */
  public long getItemId(int position) {
    return position;
  }

  /**
   * Get a View that displays the data at the specified position in the data set. You can either
   * create a View manually or inflate it from an XML layout file. When the View is inflated, the
   * parent View (GridView, ListView...) will apply layout parameters defined in the XML file. See
   * {@link android.widget.Adapter#getView(int, View, ViewGroup)} for more information.
   * 
   * @param position
   *          the position of item will be provide view.
   * @param convertView
   *          The old view to reuse, if possible. This is null if the parent list view could not
   *          find any view to be reused.
   * @param parent
   *          the parent GridView put by this method.
   */
  public View getView(int position, View convertView, ViewGroup parent) {

    // Make an AccountItemView to show the account
    PicasaAccount accountInfo = null;
    // An out-of-range position is caught here and handled like a null account below.
    try {
      accountInfo = mItems.get(position);
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    if (accountInfo == null) {
      Log.e(TAG, "album info at pos=" + position + " is null, return empty view");
      // A plain empty View is returned for a missing account, so a later call may hand it back as
      // convertView; the check below does not reuse it.
      return new View(mContext);
    } else {

      AccountItemView accountIconView;

      if (!(convertView instanceof AccountItemView)) {
        accountIconView = new AccountItemView(mContext);
      }
      else {
        accountIconView = (AccountItemView) convertView;
      }
      // Each row gets an equal share of the screen height, e.g. 800 pixels over 2 rows gives 400
      // per item.
      int itemHeight = YubeeUtils.getScreenHeight(mContext) / mNumberRows;
      accountIconView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, itemHeight));
      accountIconView.setAccountData(accountInfo);
      return accountIconView;
    }
  }

  /**
   * Insert item into specific position.
   * 
   * @param liPos
   *          position of item inserted
   * @param item
   *          item inserted
   */
  public synchronized void insert(int liPos, PicasaAccount item) {
    int position = liPos;

    // Positions past the end are clamped to an append, e.g. inserting at 10 into 3 items adds at
    // index 3; a negative position still throws.
    if (position > mItems.size()) {
      position = mItems.size();
    }
    // Unlike clear, insert, addItem, removeItem and setListItems do not notify the view, so the
    // caller must refresh it.
    mItems.add(position, item);
  }

  /**
   * Add item.
   * 
   * @param item
   *          item to be added
   */
  public synchronized void addItem(PicasaAccount item) {
    // Duplicates are ignored, using PicasaAccount equality.
    if ((mItems.contains(item)) == false) {
      mItems.add(item);
    }
  }

  /**
   * Remove item.
   * 
   * @param item
   *          item to be removed
   */
  public synchronized void removeItem(PhotoAlbumInfo item) {
    // Given a PhotoAlbumInfo, this only removes an entry the list's equality check matches against
    // a PicasaAccount.
    if (mItems.contains(item)) {
      mItems.remove(item);
    }
  }

  public synchronized void setListItems(ArrayList<PicasaAccount> items) {
    mItems = items;
  }

  public void onConfigurationChanged(Configuration newConfig) {
    updateOrientation(newConfig.orientation);

  }

  /**
   * Only records the orientation; the item height in getView depends on mNumberRows, not on this
   * value.
   */
  public void updateOrientation(int orientation) {
    mOrientation = orientation;
  }

  public void clear() {
    if (mItems != null) {
      mItems.clear();
      notifyDataSetChanged();
    }
  }
}
