package jp.co.zallanor.npf.ui.management.mail;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;

import com.soldarix.lib.data.EThumbnailState;
import com.soldarix.lib.util.Log;
import com.soldarix.mail.controller.MailController;
import com.soldarix.mail.data.MailPhotoInfo;
import com.soldarix.mail.service.MailInterface;

import jp.co.zallanor.npf.data.photo.PhotoNECInfo;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.utils.MenuDef;

/**
 * Albums of photos in a Web mail.
 */
public class MailPhotoSelector extends NECPhotoListActivity {
	private static final String TAG = "MailPhotoSelector";

	/*** Mail service */
	private MailInterface mMailService = null;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		Log.i(TAG, "onCreate");
		mMailService = new MailController(this);
		// Must be set before super.onCreate, which builds the list in its selecting form.
		mIsSelecting = true;
		super.onCreate(savedInstanceState);

		setEnableFooterLayout(true);

		setVisibilityCancelBtn(View.GONE);
		setVisibilityOkBtn(View.GONE);
		if (mGridViewAdapter != null) {
			mGridViewAdapter.setEnabledCheckIcon(true);
		}
		if (mListViewAdapter != null) {
			mListViewAdapter.setEnabledCheckIcon(true);
		}

		setVisibleTakenDateButton(false);
		setEnableSlideshow(false);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(getString(R.string.menu));
		menu.add(0, MenuDef.MENU_DETAILS, 0, getString(R.string.menu_details));
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Drops menu items 1 and 33 that the parent activity adds, which are not used when
		// selecting.
		menu.removeItem(1);
		menu.removeItem(MenuDef.MENU_ACCOUNT_SETTING);
		return true;
	}

	/**
	 * Handle click on items.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		final PhotoInfo photoInfo = mMailsListAll.get(position);
		onClickedPhotoItem(photoInfo, position);
	}

	/**
	 * Handle interactions when clicking on item.
	 * @param photoInfo clicked item
	 * @param position position of the clicked item
	 */
	protected void onClickedPhotoItem(final PhotoInfo photoInfo, final int position) {
		if (photoInfo == null) {
			return;
		}
		final boolean isChecked = photoInfo.isSelected();
		setSelection(photoInfo, !isChecked);
		notifyDataChanged();
	}

	/**
	 * Handle when user click Checkall option menu
	 */
	@Override
	protected void onClickCheckAll() {
		if (mMailsListAll != null) {
			final CheckClearAllProcessing t = new CheckClearAllProcessing(true);
			t.start();
		}
	}

	/**
	 * Handle when user click Clearall option menu
	 */
	@Override
	protected void onClickClearAll() {
		if (mMailsListAll != null) {
			final CheckClearAllProcessing t = new CheckClearAllProcessing(false);
			t.start();
		}
	}

	/**
	 * Update server data with selected infor of item. Check icon will be
	 * updated also.
	 * @param photoInfo
	 *            Media item to be updated.
	 * @param selected
	 *            Information to update for item selection. If <code>true</code>
	 *            item will be checked, otherwise <code>false</code>.
	 */
	private void setSelection(final PhotoInfo photoInfo, final boolean selected) {
		final MailPhotoInfo mailPhotoInfo = ((PhotoNECInfo) photoInfo).getNecPhotoInfo();

		// Skip items without an ID, items whose thumbnail failed to load, and
		// items already in the requested state
		if (mailPhotoInfo.getPhotoID() != null && !mailPhotoInfo.getPhotoID().equals("")) {
			if (photoInfo.getThumbnailSmallState() != EThumbnailState.LOAD_FAIL) {
				// True only when the current state differs from selected, so no request is sent
				// for an item that would not change.
				if ((!photoInfo.isSelected() || !selected) && (photoInfo.isSelected() || selected)) {
					boolean result = false;

					// call webservice
					try {
						result = mMailService.updateSelectePhoto(mailPhotoInfo.getPhotoID(), selected);
					} catch (Exception e) {
						e.printStackTrace();
					}

					Log.d(TAG, "update selected photos, request selected=" + selected + ", result = " + result);

					// The local check state changes only when the service confirms it; a thrown
					// exception leaves result false.
					if (result) {
						// set checked state for item
						photoInfo.setSelected(selected);
					}
				}
			}
		}
	}

	/**
	 * Processing in parallel for Checkall and Clearall option.
	 */
	private class CheckClearAllProcessing extends Thread {

		private boolean checkAll = false;

		public CheckClearAllProcessing(final boolean checkAll) {
			this.checkAll = checkAll;
		}

		@Override
		public void run() {
			// Runs on a background thread and calls the service once per photo, so selecting or
			// clearing all takes time in proportion to the list size.
			showProgressDlg(true);

			for (final PhotoInfo photoInfo : mMailsListAll) {
				if (photoInfo != null) {
					setSelection(photoInfo, checkAll);
				}
			}

			notifyDataChanged();
			showProgressDlg(false);
		}

	}

}
