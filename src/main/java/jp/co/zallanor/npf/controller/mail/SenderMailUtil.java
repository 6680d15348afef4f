package jp.co.zallanor.npf.controller.mail;

import com.soldarix.lib.util.Log;

import java.util.ArrayList;

/**
 * Convert email format between display format (name + address), Local format (name only), and Normal format(email only) 
 */
public class SenderMailUtil {
    public static final String TAG = "SenderMailUtil";

    /**
     * Build the display format of a sender
     * 
     * First Last [example@example.com]
     * 
     * @param firstName name of the sender, may be null
     * @param senderMail address of the sender, may be null
     * @return the display format, or an empty string when both are null
     */
    public static String formatSenderMailAddress(String firstName, String senderMail) {
        Log.d(TAG, "formatSenderMailAddress");
        String res = "";
        // Examples: (null, "a@b") gives "a@b"; ("Ann", null) gives "Ann"; ("Ann", "a@b") gives
        // "Ann [a@b]".
        if (firstName == null && senderMail != null) {
            res = senderMail;
        } else if (firstName != null && senderMail == null) {
            res = firstName;
        } else if (firstName != null && senderMail != null) {
            StringBuilder sb = new StringBuilder();

            sb.append(firstName);
            sb.append(" ");
            sb.append("[");
            sb.append(senderMail);
            sb.append("]");
            res = sb.toString();
        }
        return res;
    }

    /**
     * Convert a list of sender to email array
     * 
     * @param senderMail senders separated by ";"
     */
    public static String[] convertFromSlideShowDBToEmailList(String senderMail) {
        // Throws on null input. Trailing empty entries are dropped by split, so "a;b;" yields two
        // addresses.
        String[] emailLists = senderMail.split(";");
        int length = emailLists.length;
        String[] output = new String[length];
        for (int i = 0; i < length; i++) {
            output[i] = convertOneEmailFromSender(emailLists[i]);
        }
        return output;
    }

    /**
     * Convert a list of sender to email list
     * 
     * @param sender list of sender that store in database
     */
    public static ArrayList<String> convertFromDBToEmailList(String sender){
        // Same splitting rule as the array version, but returns a list.
        String[] emailLists = sender.split(";");
        int length = emailLists.length;
        ArrayList<String> output = new ArrayList<String>();
        for(int i = 0; i < length ; i++){
            output.add(convertOneEmailFromSender(emailLists[i])) ;
        }
        return output;
    }
    
    /**
     * convert one sender to Email
     * 
     * @param sender
     */
    public static String convertOneEmailFromSender(String sender) {
        int beginEmail = sender.indexOf("[");
        String output;
        if (beginEmail < 0)
            output = sender;
        else {
            // Assumes the address ends with "]": "Ann [a@b]" gives "a@b"; any character after the
            // bracket is cut instead.
            output = sender.substring(beginEmail + 1, sender.length() - 1);
        }
        return output;
    }

    /**
     * convert one sender to sender name
     * 
     * @param sender Name First [address]
     */
    public static String convertOneSenderNameFromSender(String sender) {
        int beginEmail = sender.indexOf("[");
        String output;
        if (beginEmail < 0)
            output = null;
        else {
            // Assumes one space before "["; "Ann [a@b]" gives "Ann". A "[" at index 0 throws.
            String sub = sender.substring(0, beginEmail - 1);
            output = sub.trim();
        }
        return output;
    }

}
