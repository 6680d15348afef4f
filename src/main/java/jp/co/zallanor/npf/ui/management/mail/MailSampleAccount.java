package jp.co.zallanor.npf.ui.management.mail;

import com.soldarix.mail.data.MailAccount;

/**
 * Sample Account for registration
 */
public class MailSampleAccount extends MailAccount {
	public MailSampleAccount() {
		// Placeholder credentials; the active flag of "1" makes this sample count as an active
		// account.
		setUserName("demo.account@mail.example");
		setPassWord("YOUR_PASSWORD");
		setDisplayName("Yubee sample account");
		// general
		setHostIn("pop.gmail.com");
		setPortIn(995);
		setHostOut("smtp.gmail.com");
		setPortOut(465);
		setSslIn(true);
		setSslOut(true);
		// put value for additional field
		setActive("1");
	}
}
