/*
 * Fills a details dialog for mail photos. The constructor inflates nec_detail_photo_dialog, binds
 * the inherited photo fields (thumbnail, name, date, location) and the mail fields declared here,
 * then adds an OK button and a tap handler on the map area. onUpdatePhotoDetail writes the sender,
 * address, title, text and file size for each photo shown, and clears the mail fields when the
 * photo carries no mail.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarix.lib.data.FileInfo;
import com.soldarix.lib.util.Log;
import com.soldarix.mail.data.MailInfo;
import com.soldarix.mail.data.MailPhotoInfo;

import jp.co.zallanor.npf.data.photo.PhotoNECInfo;
import jp.co.zallanor.photoframe.R;
import jp.co.zallanor.yubee.data.photo.PhotoInfo;
import jp.co.zallanor.yubee.management.PhotoDetailDlg;

public class NECPhotoDetailDlg extends PhotoDetailDlg {
	
	private MailInfo necMailInfo = null;
	
	private TextView mMailTitle;
	private TextView mMailText;
	private TextView mFileSizeText;
	private TextView mEmailAddress;
	private TextView mSenderName;
	
	protected NECPhotoDetailDlg(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The context must be an Activity, because it is cast to one to look up the parent view.
        View layout = inflater.inflate(R.layout.nec_detail_photo_dialog, (ViewGroup)((Activity)context).findViewById(R.id.nec_detail_photo_dialog));
        mThumbnail = (ImageView)layout.findViewById(R.id.photo_thumbnail);
        mFileName = (TextView)layout.findViewById(R.id.photo_file_name);
        mTakenDate = (TextView)layout.findViewById(R.id.taken_date);
        mMailTitle = (TextView)layout.findViewById(R.id.mail_title);
        mMailText = (TextView)layout.findViewById(R.id.mai_text);
        mFileSizeText = (TextView)layout.findViewById(R.id.nec_photo_size);
        mEmailAddress = (TextView)layout.findViewById(R.id.email_address_content);
        mSenderName = (TextView)layout.findViewById(R.id.sender_address_popup);
        layout.setBackgroundColor(Color.WHITE);
        // The title string comes from the shared yubee resources, while the layout and views use
        // this module's R.
        setTitle(context.getString(jp.co.zallanor.yubee.R.string.details_title));
        // The OK listener does nothing itself; the alert dialog closes when any of its buttons is
        // pressed.
        setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				
			}
		});
        setView(layout);
        
        // The location fields come from the base class and are bound here to views of this layout.
        mGeoLatitude = (TextView)layout.findViewById(R.id.gps_lat);
        mGeoLongtitude = (TextView)layout.findViewById(R.id.gps_long);
        takenplacelayout = (LinearLayout) layout.findViewById(R.id.takenplacelayout_detail);
        maplayout = (LinearLayout) layout.findViewById(R.id.takenplace_map);
        mTakenPlace = (TextView)layout.findViewById(R.id.taken_place_detail);  
        
        maplayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("KYNT", "---> start map view");
				// Tapping the map area opens the map through the inherited startMapApplication.
				startMapApplication();
			}
		});
	}

	/**
	 * Update detail information of mail photo
	 * @param photoInfo: {mail photo info}
	 */
	@Override
	protected void onUpdatePhotoDetail(PhotoInfo photoInfo) {
		if (photoInfo == null)
			return;
		
		// necMailInfo is reset for each call, so the mail fields below never show a previous mail.
		necMailInfo = null;
		// A photo that is not a PhotoNECInfo skips this block, so it keeps the last file size text
		// and gets cleared mail fields.
		if (photoInfo instanceof PhotoNECInfo) {
			PhotoNECInfo photoNECInfo = (PhotoNECInfo)photoInfo;
			MailPhotoInfo necPhotoInfo = photoNECInfo.getNecPhotoInfo();
			// Without mail photo info the method returns before any field is written, so the
			// dialog keeps its previous text.
			if (necPhotoInfo == null)
				return;
            necMailInfo = necPhotoInfo.getMailInfo();
            
            // File size is shown only when the photo has an ID; otherwise the size text is cleared.
            if (necPhotoInfo.getPhotoID() != null) {
            	String filePath = necPhotoInfo.getFilePath();
                // FileInfo.createFileSize turns the file at this path into the text shown as the
                // size.
                String val = FileInfo.createFileSize(filePath);
                mFileSizeText.setText(val);
            } else {
                mFileSizeText.setText("");
            }
		}
		
		// Sender, title and text are cleared when there is no mail info.
		if (necMailInfo != null) {
			mSenderName.setText(necMailInfo.getSenderName());
			mEmailAddress.setText(necMailInfo.getSenderAddress());
			mMailTitle.setText(necMailInfo.getTitle());
			mMailText.setText(necMailInfo.getText());
		} else {
			mSenderName.setText("");
			mEmailAddress.setText("");
			mMailTitle.setText("");
			mMailText.setText("");
		}
	}
}
