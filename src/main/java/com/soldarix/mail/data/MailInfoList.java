/*
 * Typed list of mail records; adds nothing beyond ArrayList behaviour.
 */
package com.soldarix.mail.data;

import java.util.ArrayList;

public class MailInfoList extends ArrayList<MailInfo> {

	private static final long serialVersionUID = 1L;

}
