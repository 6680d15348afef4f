package jp.co.zallanor.npf.ui.management.picasa;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.soldarix.dpf.picasa.data.PicasaAccount;
import com.soldarix.lib.util.BaseCustomAdapter;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;

/**
 * Class for Picasa account adapter.
 * 
 */
public class PicasaAccountAdapter extends BaseCustomAdapter {
  protected ArrayList<PicasaAccount> mItemsList;

  /**
   * Constructor.
   * 
   * @param context
   *          : context
   */
  public PicasaAccountAdapter(Context context, ArrayList<PicasaAccount> itemsList) {
    super(context);
    // The list passed in replaces this empty list, so the adapter shares the caller's list rather
    // than copying it.
    mItemsList = new ArrayList<PicasaAccount>();
    mItemsList = itemsList;
  }

  /**
   * Get number items within list.
   * 
   * @return the number of items
   */
  public int getCount() {
    return (mItemsList == null) ? 0 : mItemsList.size();
  }

  /**
   * Get item at specific position.
   * 
   * @param position
   *          position of item within list
   * @return item at specific position.
   */
  public Object getItem(int position) {
    return (mItemsList == null) ? null : mItemsList.get(position);
  }

  /**
   * Get item id at specific position within the adapter.
   * 
   * @param position
   *          position of item within list
   * @return item id at specific position.
   */
  public long getItemId(int position) {
    return position;
  }

  /**
   * add item.
   * 
   * @param item
   *          the item to be added
   */
  public synchronized void addItem(PicasaAccount item) {
    if (mItemsList == null) {
      mItemsList = new ArrayList<PicasaAccount>();
    }
    mItemsList.add(item);
    // Only the index of the appended item is passed, e.g. a third account notifies position 2.
    notifyDataSetChanged(mItemsList.size() - 1);
  }

  /**
   * add item to specific position, and notify list view to refresh itself.
   * 
   * @param item
   *          the item to be added
   * @param position
   *          position of added item
   */
  public synchronized void addItem(PicasaAccount item, int position) {
    if (mItemsList == null) {
      mItemsList = new ArrayList<PicasaAccount>();
    }
    // Throws IndexOutOfBoundsException when position is negative or greater than the current size.
    mItemsList.add(position, item);
    notifyDataSetChanged(position);
  }

  /**
   * Remove Item.
   * 
   * @param item
   *          the item to be removed
   */
  public synchronized void removeItem(PhotoInfo item) {
    if (mItemsList != null) {
      mItemsList.remove(item);
      notifyDataSetChanged();
    }
  }

  /**
   * The old list is cleared before the reference is replaced, so any other holder of that same
   * list object also sees it emptied.
   */
  public void setItemsList(ArrayList<PicasaAccount> itemsList) {
    if (mItemsList != null && mItemsList != itemsList) {
      mItemsList.clear();
      mItemsList = null;
    }
    mItemsList = itemsList;
  }

  /**
   * Get a View that displays the data at the specified position in the data set. You can either
   * create a View manually or inflate it from an XML layout file. When the View is inflated, the
   * parent View (GridView, ListView...) will apply layout parameters defined in the XML file. See
   * {@link android.widget.Adapter#getView(int, View, ViewGroup)} for more information.
   * 
   * @param position
   *          position of item in list
   * @param convertView
   *          The old view to reuse, if possible. This is null if the parent list view could not
   *          find any view to be reused.
   * @param parent
   *          the parent view
   */
  public View getView(int position, View convertView, ViewGroup parent) {
    PicasaAccountListViewItem pI;

    // Make a list item to show the account
    PicasaAccount account = mItemsList.get(position);
    if (account != null) {
      // The avatar is filled in on the account object itself, so the default icon persists for
      // later calls and other views of it.
      account.getThumbnail();
      // NULL -> set default icon
      if (account.getAvatarDrawable() == null) {
        account.setAvatarDrawable(mContext.getResources().getDrawable(R.drawable.ic_avatar));
      }
    }

    if (convertView == null) {
      pI = new PicasaAccountListViewItem(mContext);
    }
    else {
      // Recycled views are assumed to be PicasaAccountListViewItem; any other view type here
      // throws ClassCastException.
      pI = (PicasaAccountListViewItem) convertView;
    }

    pI.setPicasaAccountInfo(account);
    return pI;
  }

  /**
   * Get checked picasa account.
   * 
   * @return checked account, or null if none
   */
  public PicasaAccount getChecked() {
    // Returns the first selected account in list order; null entries are skipped, and null is
    // returned when none is selected.
    for (int cnt = 0; cnt < mItemsList.size(); cnt++) {
      if (mItemsList.get(cnt) != null) {
        if (mItemsList.get(cnt).isSelected()) {
          return (mItemsList.get(cnt));
        }
      }
    }

    return null;
  }

  /**
   * Parse image drawable from url.
   * 
   * @param url
   * @return drawable of image
   */
  private static Drawable parseThumbnail(String url) {
    try {
      // Any failure, including a bad URL or an unreadable stream, yields null; the stream is not
      // closed when decoding throws.
      InputStream is = (InputStream) new URL(url).getContent();
      Drawable d = Drawable.createFromStream(is, "src name");
      is.close();
      return d;
    }
    catch (Exception e) {
      return null;
    }
  }
}
