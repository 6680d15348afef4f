/*
 * Builds a PhotoNECInfo from a MailPhotoInfo, copying the name, taken date, position, and read and
 * selected flags, and keeping the mail object itself; the resolution is measured from the image
 * file when no stored value is usable.
 */
package jp.co.zallanor.npf.controller.mail;

import com.soldarix.lib.util.ImageOperation;
import com.soldarix.lib.util.ImageResolution;
import com.soldarix.mail.data.MailPhotoInfo;

import jp.co.zallanor.npf.data.photo.PhotoNECInfo;

/**
 * Utilities for Mail controller
 *
 */
public class MailControllerUtil {

    /**
     * Parser photo mail to normal photo.
     * 
     * @param mailInfo the photo mail.
     * @return photo mail NEC info
     */
    public static PhotoNECInfo convertToPhotoInfo(MailPhotoInfo mailInfo) {
        PhotoNECInfo photoMailNECInfo = new PhotoNECInfo();

        ImageResolution res;
        String filePath = mailInfo.getFilePath();
        
        String resolutionDB = mailInfo.getResolution();
        // A null, empty or "0x0" stored resolution counts as unknown, so the size is measured from
        // the file at filePath; any other string is handed to ImageResolution as it is.
        if(resolutionDB == null || resolutionDB.equalsIgnoreCase("") || resolutionDB.equalsIgnoreCase("0x0")) {
            res = ImageOperation.getImageResolution(filePath);
        } else {
            res = new ImageResolution(resolutionDB);
        }
        photoMailNECInfo.setResolution(res);
        photoMailNECInfo.setFileName(mailInfo.getFileName());
        photoMailNECInfo.setTakenDate(mailInfo.getTakeDate());
        photoMailNECInfo.setGeoPos(mailInfo.getGeoPos());
        photoMailNECInfo.setUnRead(mailInfo.isUnRead());
        photoMailNECInfo.setSelected(mailInfo.isSelected());
        photoMailNECInfo.setNecPhotoInfo(mailInfo);
        return photoMailNECInfo;
    }
}
