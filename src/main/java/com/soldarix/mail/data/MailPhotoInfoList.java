/*
 * Typed list of photo records; adds nothing beyond ArrayList behaviour.
 */
package com.soldarix.mail.data;

import java.util.ArrayList;

public class MailPhotoInfoList extends ArrayList<MailPhotoInfo> {

	private static final long serialVersionUID = 1L;

}
