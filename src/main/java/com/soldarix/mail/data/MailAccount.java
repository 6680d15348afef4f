/*
 * Holds one mail account's credentials, incoming and outgoing server settings, dates and flags,
 * and can fill the server settings from the address's domain. setUserName also seeds the display
 * name from the part before the "@", so the order of setUserName and setDisplayName decides which
 * value wins. Three flags are each kept twice, as a boolean and as an int, and every setter of one
 * form rewrites the other. The auto-config table is written twice: once as a static factory that
 * returns a new account or null, and once as an instance method that returns a success flag.
 */
package com.soldarix.mail.data;

import com.soldarix.lib.util.Log;
import com.soldarix.mail.utils.Def;

import java.util.Date;

public class MailAccount {
    private static final String TAG = "MailAccount";
    /**
     * Starts empty rather than null, so getCorrectUserName and getProvider take their empty-name
     * path on a fresh account.
     */
    private String userName = "";
    private String passWord = "";
    /**
     * Stays empty until setUserName or setDisplayName fills it; setUserName fills it only while it
     * is still empty.
     */
    private String displayName = "";
    private int portIn = 0;
    private String hostIn;
    private boolean sslIn = false;
    private int portOut = 0;
    private String hostOut;
    private boolean sslOut = false;
    private Date updateDate = null;
    private Date lastDate = null;
    private String active = "0";

    /**
     * Each boolean below has an int twin; the setters keep the pair in step, with 1 meaning true.
     */
    private boolean isSystemAccount = false;
    private int isSystemAccountInt = 0;
    private boolean isSampleAccount = false;
    private int isSampleAccountInt = 0;
    private boolean isSelected = false;
    private int isSelectedInt = 0;
    
    private int mailFilterMode = 0;

    public String getActive() {
        return active;
    }
    public void setActive(String active) {
        this.active = active;
    }
    public String getUserName() {
        return userName;
    }
    public void setUserName(String userName) {
        this.userName = userName;

        try {
            if ("".equals(this.displayName)) {
               String provider = userName.split("@")[0];
               this.displayName = provider;
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }
    public String getPassWord() {
        return passWord;
    }
    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }
    public String getDisplayName() {
        return displayName;
    }
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
    public int getPortIn() {
        return portIn;
    }
    public void setPortIn(int portIn) {
        this.portIn = portIn;
    }
    public String getHostIn() {
        return hostIn;
    }
    public void setHostIn(String host) {
        this.hostIn = host;
    }
    public boolean isSslIn() {
        return sslIn;
    }
    public void setSslIn(boolean ssl) {
        this.sslIn = ssl;
    }
    public Date getUpdateDate() {
        return updateDate;
    }
    public void setUpdateDate(Date updateDate) {
        this.updateDate = updateDate;
    }
	public Date getLastDate() {
		return lastDate;
	}
	public void setLastDate(Date lastDate) {
		this.lastDate = lastDate;
	}
    public int getPortOut() {
        return portOut;
    }
    public void setPortOut(int portOut) {
        this.portOut = portOut;
    }
    public String getHostOut() {
        return hostOut;
    }
    public void setHostOut(String host) {
        this.hostOut = host;
    }
    public boolean isSslOut() {
        return sslOut;
    }
    public void setSslOut(boolean ssl) {
        this.sslOut = ssl;
    }

    public static MailAccount autoConfigAccountSetting(String emailAddress) {
        MailAccount mailAcc = null;
        Log.d(TAG, "Auto config mail account setting of address=" + emailAddress);
        if (emailAddress == null || emailAddress.equals("")) {
            Log.e(TAG, "user name is null or empty, auto config acc setting is failed");
            return mailAcc;
        }

        mailAcc = new MailAccount();
        mailAcc.setUserName(emailAddress);

        if ((emailAddress.indexOf("@mail.goo.ne.jp")) > 0) {
            Log.d(TAG, "support @mail.goo.ne.jp");
            mailAcc.setHostIn("pop.goo.jp");
            mailAcc.setPortIn(Def.GOOMAIL_POP_PORT);
            mailAcc.setHostOut("smtp.goo.jp");
            mailAcc.setPortOut(Def.GOOMAIL_SENDER_PORT);
            mailAcc.setSslIn(true);
            mailAcc.setSslOut(true);
        } else if ((emailAddress.indexOf("@hotmail.com")) > 0) {
            Log.d(TAG, "support @hotmail.com");
            mailAcc.setHostIn("pop3.live.com");
            mailAcc.setPortIn(Def.HOTMAIL_POP_PORT);
            mailAcc.setHostOut("smtp.live.com");
            mailAcc.setPortOut(Def.HOTMAIL_SENDER_PORT);
            mailAcc.setSslIn(true);
            mailAcc.setSslOut(true);
        } else if ((emailAddress.indexOf("@yahoo.co.jp")) > 0) {
            Log.d(TAG, "support @yahoo.co.jp");
            mailAcc.setHostIn("pop.mail.yahoo.co.jp");
            mailAcc.setPortIn(Def.YMAIL_POP_PORT);
            mailAcc.setHostOut("smtp.mail.yahoo.co.jp");
            mailAcc.setPortOut(Def.YAHOO_MAIL_SENDER_PORT);
            mailAcc.setSslIn(true);
            mailAcc.setSslOut(true);
        } else if ((emailAddress.indexOf("@gmail.com")) > 0) {
            Log.d(TAG, "support @gmail.com");
            mailAcc.setHostIn("pop.gmail.com");
            mailAcc.setPortIn(Def.GMAIL_POP_PORT);
            mailAcc.setHostOut("smtp.gmail.com");
            mailAcc.setPortOut(Def.GMAIL_SENDER_PORT);
            mailAcc.setSslIn(true);
            mailAcc.setSslOut(true);
        } else if ((emailAddress.indexOf("@yahoo.")) > 0
                || (emailAddress.indexOf("@ymail.")) > 0) {
            Log.d(TAG, "support @yahoo. or @ymail.");
            mailAcc.setHostIn("plus.pop.mail.yahoo.com");
            mailAcc.setPortIn(Def.YMAIL_POP_PORT);
            mailAcc.setHostOut("smtp.mail.yahoo.com");
            mailAcc.setPortOut(Def.YAHOO_MAIL_SENDER_PORT);
            mailAcc.setSslIn(true);
            mailAcc.setSslOut(true);
        } else {
            Log.e(TAG, "host server is not supported, auto config fail");
            // The account built above is dropped, so callers get null rather than a half-filled
            // account.
            return mailAcc = null;
        }
        return mailAcc;
    }

    /**
     * Applies the same domain table to this account and returns true when a branch matched. On an
     * empty name or an unknown domain it returns false and leaves the host, port and SSL fields as
     * they were. Any change to the table must be made both here and in the static version.
     */
    public boolean autoConfigAccountSetting() {
        boolean isSupported = false;
        String emailAddress = this.getUserName();
        if (emailAddress == null || emailAddress.equals("")) {
            Log.e(TAG, "user name is null or empty, auto config acc setting is failed");
            return isSupported;
        }

        if ((emailAddress.indexOf("@mail.goo.ne.jp")) > 0) {
            Log.d(TAG, "support @mail.goo.ne.jp");
            this.setHostIn("pop.goo.jp");
            this.setPortIn(Def.GOOMAIL_POP_PORT);
            this.setHostOut("smtp.goo.jp");
            this.setPortOut(Def.GOOMAIL_SENDER_PORT);
            this.setSslIn(true);
            this.setSslOut(true);
            isSupported = true ;
        } else if ((emailAddress.indexOf("@hotmail.com")) > 0) {
            Log.d(TAG, "support @hotmail.com");
            this.setHostIn("pop3.live.com");
            this.setPortIn(Def.HOTMAIL_POP_PORT);
            this.setHostOut("smtp.live.com");
            this.setPortOut(Def.HOTMAIL_SENDER_PORT);
            this.setSslIn(true);
            this.setSslOut(true);
            isSupported = true ;
        } else if ((emailAddress.indexOf("@yahoo.co.jp")) > 0) {
            Log.d(TAG, "support @yahoo.co.jp");
            this.setHostIn("pop.mail.yahoo.co.jp");
            this.setPortIn(Def.YMAIL_POP_PORT);
            this.setHostOut("smtp.mail.yahoo.co.jp");
            this.setPortOut(Def.YAHOO_MAIL_SENDER_PORT);
            this.setSslIn(true);
            this.setSslOut(true);
            isSupported = true ;
        } else if ((emailAddress.indexOf("@gmail.com")) > 0) {
            Log.d(TAG, "support @gmail.com");
            this.setHostIn("pop.gmail.com");
            this.setPortIn(Def.GMAIL_POP_PORT);
            this.setHostOut("smtp.gmail.com");
            this.setPortOut(Def.GMAIL_SENDER_PORT);
            this.setSslIn(true);
            this.setSslOut(true);
            isSupported = true ;
        } else if ((emailAddress.indexOf("@yahoo.")) > 0
                || (emailAddress.indexOf("@ymail.")) > 0) {
            Log.d(TAG, "support @yahoo. or @ymail.");
            this.setHostIn("plus.pop.mail.yahoo.com");
            this.setPortIn(Def.YMAIL_POP_PORT);
            this.setHostOut("smtp.mail.yahoo.com");
            this.setPortOut(Def.YAHOO_MAIL_SENDER_PORT);
            this.setSslIn(true);
            this.setSslOut(true);
            isSupported = true ;
        } else {
            Log.e(TAG, "host server is not supported, auto config fail");
            isSupported = false ;
        }
        return isSupported;
    }
    
    public String getCorrectUserName() {
        String name = null;
        if (userName == null || userName.equals("")) {
            Log.e(TAG, "user name is null or empty, getCorrectUserName is failed");
            return name;
        }

        if ((userName.indexOf("@")) > 0) {
            String[] arr = userName.split("@");
            if (arr.length > 0) {
                return arr[0];
            }
        }
        return userName;
    }
    
    public String getProvider() {
        String provider = "";
        if (userName == null || userName.equals("")) {
            Log.e(TAG, "user name is null or empty, getProvider is failed");
            return provider;
        }

        if ((userName.indexOf("@")) > 0) {
            String[] arr = userName.split("@");
            if (arr.length > 1) {
                return arr[1];
            }
        }
        return provider;
    }

    /**
     * Stores the int as given, so 2 is kept as 2 while the boolean becomes false; only 1 maps to
     * true.
     */
    public void setSystemAccountInt(int flgInt) {
        this.isSystemAccountInt = flgInt;
        if (flgInt == 1) {
            this.isSystemAccount = true;
        } else {
            this.isSystemAccount = false;
        }
    }
    
    /**
     * Returns the int twin, which may be a value other than 0 or 1 if setSystemAccountInt stored
     * one.
     */
    public int isSystemAccountInt() { 
        return this.isSystemAccountInt;
    }

    public boolean isSystemAccount() {
        return isSystemAccount;
    }

    /**
     * Writing the boolean always normalises the int twin to 1 or 0.
     */
    public void setSystemAccount(boolean flg) {
        this.isSystemAccount = flg;
        if (flg) {
            this.isSystemAccountInt = 1;
        } else {
            this.isSystemAccountInt = 0;
        }
    }
    
    /**
     * Same pairing rule as the system flag: only 1 makes the boolean true, and the raw int is
     * kept.
     */
    public void setSampleAccountInt(int flgInt) {
        this.isSampleAccountInt = flgInt;
        if (flgInt == 1) {
            this.isSampleAccount = true;
        } else {
            this.isSampleAccount = false;
        }
    }
    
    public int isSampleAccountInt() {
        return this.isSampleAccountInt;
    }

    public boolean isSampleAccount() {
        return isSampleAccount;
    }

    public void setSampleAccount(boolean flg) {
        this.isSampleAccount = flg;
        if (flg) {
            this.isSampleAccountInt = 1;
        } else {
            this.isSampleAccountInt = 0;
        }
    }

    /**
     * Same pairing rule; the int getter here is named getSelectedInt rather than having an is-
     * prefix.
     */
    public void setSelectedInt(int flgInt) {
        this.isSelectedInt = flgInt;
        if (flgInt == 1) {
            this.isSelected = true;
        } else {
            this.isSelected = false;
        }
    }
    
    public int getSelectedInt() {
        return this.isSelectedInt;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean flg) {
        this.isSelected = flg;
        if (flg) {
            this.isSelectedInt = 1;
        } else {
            this.isSelectedInt = 0;
        }
    }
    
    /**
     * Stored and returned as given; this class checks no range for the mode.
     */
    public int getMailFilterMode() {
    	return this.mailFilterMode;
    }
    
    public void setMailFilterMode(int mode) {
    	this.mailFilterMode = mode;
    }
}
