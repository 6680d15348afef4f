/*
 * Stores mail accounts, received mails and their photo attachments, and runs the POP3 mail check
 * that fills those stores. Account rows go through an AccountDatabaseAdapter that is opened and
 * closed inside each call, and passwords are kept only in the form produced by EncryptionHelper.
 * Mail and photo rows go through the ContentResolver at the Def URIs. Most mail and photo methods
 * first call getAccountActive and filter by that account's user name, so what they see depends on
 * which account row has status_active "1", a flag that login, updateAccount and logout change.
 * checkMail connects through the static MailUtilities, parses each INBOX message with MailParser,
 * saves it with saveMail and savePhoto, reports to the MailHander and flags the server copy
 * deleted, while the updateSelected methods maintain the photo "selected" flags that the slideshow
 * queries read.
 */
package com.soldarix.mail.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;

import com.soldarix.lib.util.Log;
import com.soldarix.lib.util.SDCardUtil;
import com.soldarix.mail.data.MailAccount;
import com.soldarix.mail.data.MailInfo;
import com.soldarix.mail.data.MailInfoList;
import com.soldarix.mail.data.MailParser;
import com.soldarix.mail.data.MailPhotoInfo;
import com.soldarix.mail.data.MailPhotoInfoList;
import com.soldarix.mail.exception.NotFoundCardException;
import com.soldarix.mail.exception.NotFoundSDCardException;
import com.soldarix.mail.service.MailInterface;
import com.soldarix.mail.sql.AccountDatabaseAdapter;
import com.soldarix.mail.sql.EmojiAdapter;
import com.soldarix.mail.utils.Def;
import com.soldarix.mail.utils.MailHander;
import com.soldarix.mail.utils.MailUtilities;
import com.soldarix.mail.utils.PreferencesUtils;
import com.soldarix.mail.utils.Utility;
import com.sun.mail.pop3.POP3Message;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.mail.AuthenticationFailedException;
import javax.mail.Flags;
import javax.mail.Message;
import javax.mail.MessagingException;

/**
 * The Class MailController.
 * 
 */
public class MailController implements MailInterface {

    /** The Constant TAG. */
    protected static final String TAG = "MailController";

    /**
     * Negative results that checkMail returns instead of a mail count, so a caller can test for a
     * value below zero to detect that no normal check happened. DON_NOT_CHECK_SAMPLE_ACCOUNT (-8)
     * is private, yet the public checkMail still returns it.
     */
    public static final int ERROR_BREAK_CHECK_MAIl = -7;
    public static final int ERROR_MAX_CAPICITY = -2;
    public static final int ERROR_NOT_FOUND_SDCARD = -3;
    public static final int ERROR_SDCARD_CAN_NOT_WRITE = -4;
    public static final int ERROR_SDCARD_FULL = -5;
    public static final int ERROR_GET_ACC_ERROR = -6;
    private static final int DON_NOT_CHECK_SAMPLE_ACCOUNT = -8;
    /**
     * Returned when the persisted checking-mail flag is already true, so a second checkMail call
     * does not start while one is recorded as running.
     */
    public static final int STATUS_IS_CHECKKING_MAIL = -1;

    /** The mail handler. */
    private MailHander mMailHandler;

    /** The m context. */
    private Context mContext;

    /** The mail utilities. */
    private static MailUtilities mMailUtils = new MailUtilities();

    /**
     * Instantiates a new mail controller.
     */
    public MailController() {
        // Leaves both context and handler null, so this instance is usable only for calls that
        // never touch mContext, which every database and ContentResolver method here does.
        this(null, null);
    }

    /**
     * Instantiates a new mail controller.
     * 
     * @param context
     *            the context
     */
    public MailController(Context context) {
        // Without a handler, checkMail notifications behind a null check are skipped. Some
        // checkMail paths, such as the missing-card and wrong-password paths, call the handler
        // directly, so pass a handler whenever checkMail will run.
        this(context, null);
    }

    /**
     * Instantiates a new mail controller.
     * 
     * @param context
     *            the context
     * @param handler
     *            the handler
     */
    public MailController(Context context, MailHander handler) {
        // Both references are kept as given. The MailUtilities connection, in contrast, is a
        // static field shared by every controller instance.
        mMailHandler = handler;
        mContext = context;
    }

    /**
     * Inserts a new account row after logoutAllAccount has run and returns true only when the
     * adapter reports a positive row id. Any exception during open or insert is printed and gives
     * false. The adapter is closed in finally on both paths. status_active is not put here, so the
     * new row's active state is whatever the adapter or table supplies.
     */
    @Override
    public boolean addAccount(MailAccount mailAccount) {
        Log.d(TAG, ">>addAccount");
        
        //logout all previous account before adding the new one
        logoutAllAccount();
        ContentValues values = new ContentValues();
        values.clear();
        // The column names written here must match those read back by getAllAccount,
        // getAccountByName and getAccountActive, because readers look every column up by name.
        values.put("user_id", mailAccount.getUserName());

        //Begin encrypt password
        EncryptionHelper encryptionHelper = EncryptionHelper.getInstance();
        // Only the encrypted Base64 text is stored. Readers reverse it with decryptBase64ToString,
        // and getAllAccount alone turns a null result into an empty password.
        String encryptPass = encryptionHelper.encryptBase64ToString(mailAccount.getPassWord());
        values.put("user_pass", encryptPass);
        
        values.put("full_name", mailAccount.getDisplayName());
        // Stored as the text of epoch milliseconds because readers rebuild the Date with
        // Long.parseLong. For example "86400000" reads back as one day after the epoch, and any
        // non-numeric text would make that parse throw.
        values.put("update_date", String.valueOf(System.currentTimeMillis()));
        // last_date starts at 0, which readers turn into new Date(0), the epoch itself.
        values.put("last_date", 0);

        // Server in
        values.put("port_in", mailAccount.getPortIn());
        values.put("host_in", mailAccount.getHostIn());
        // The SSL flag is stored inverted: true becomes 0 and false becomes 1. Every reader maps 0
        // back to true, so a change to this encoding must be made on both sides together.
        values.put("ssl_in", mailAccount.isSslIn() == true ? 0 : 1);

        // Server out
        values.put("port_out", mailAccount.getPortOut());
        values.put("host_out", mailAccount.getHostOut());
        values.put("ssl_out", mailAccount.isSslOut() == true ? 0 : 1);

        // account type
        values.put("isSystemAccount", mailAccount.isSystemAccountInt());
        // getAllAccount uses the stored sample flag to put the sample account at the front of the
        // list it returns.
        values.put("isSampleAccount", mailAccount.isSampleAccountInt());
        // New accounts start with filter mode 0. updateAccount later writes the account object's
        // own mode.
        values.put("mail_filter_mode", 0);

        AccountDatabaseAdapter lNECAdapter = null;
        // result stays 0 when construction, open or insert throws, which makes the method return
        // false.
        long result = 0;
        try {
            // store into database
            lNECAdapter = new AccountDatabaseAdapter(mContext);
            lNECAdapter.open();
            result = lNECAdapter.addAccount(values);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (lNECAdapter != null) {
                lNECAdapter.close();
            }
        }
        Log.d(TAG, "<<addAccount");
        return result > 0;
    }
    
    /**
     * Chooses between update and insert by looking the user name up first. An existing row is
     * overwritten and marked active, and an unknown name is inserted as a new row. Both branches
     * start by calling logoutAllAccount.
     */
    @Override
    public boolean login(MailAccount mailAccount) {
        Log.d(TAG, ">>login");
        boolean accountIsExits = checkAccountExits(mailAccount.getUserName());
        if(accountIsExits){
            Log.d(TAG, "<<login");
            return updateAccount(mailAccount, true);
        }else{
            Log.d(TAG, "<<login");
            return addAccount(mailAccount);
        }
    }
    
   /**
    * Returns true when getAccountByName's cursor has at least one row. A null cursor, an empty
    * cursor and any exception all count as "not found", which sends login to addAccount.
    */
   private boolean checkAccountExits(String accountName){
       AccountDatabaseAdapter lNECAdapter = null;
       Cursor lCSAccount = null;
       try {
           lNECAdapter = new AccountDatabaseAdapter(mContext);
           lNECAdapter.open();
           lCSAccount = lNECAdapter.getAccountByName(accountName);
           if (lCSAccount != null) {
               if (lCSAccount.moveToFirst()) {
                   // Returning from inside try still runs finally, so the cursor and the adapter
                   // are closed on the true path as well.
                   return true;
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       } finally {
           try {
               // The cursor is closed before the adapter. Any error while closing is printed and
               // ignored so that the method's result still comes back.
               if ((lCSAccount != null) && !lCSAccount.isClosed()) {
                   lCSAccount.close();
               }

               if (lNECAdapter != null) {
                   lNECAdapter.close();
               }
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
       return false;
   }
    
   /**
    * Writes status_active "0" through adapter.updateAccount with no user-name filter in this call,
    * then returns the adapter's row count. The count is 0 both when there are no rows and when an
    * exception was caught. Neither caller in this class reads the result.
    */
   private long logoutAllAccount(){
       long result = 0;
       ContentValues values = null;
       AccountDatabaseAdapter lNECAdapter = null;
       try {
           values = new ContentValues();
           values.clear();
           //set all accounts inactive
           values.put("status_active", "0");
           // store into database
           lNECAdapter = new AccountDatabaseAdapter(mContext);
           lNECAdapter.open();
           result = lNECAdapter.updateAccount(values);
       } catch (Exception e) {
           e.printStackTrace();
       } finally {
           if (lNECAdapter != null) {
               lNECAdapter.close();
           }
       }
       return result;
   }
   
   /**
    * Rewrites the stored account whose user name matches, after logoutAllAccount has cleared the
    * active flags. When isActive is false, status_active is not written, so the row keeps the "0"
    * that logoutAllAccount has just set, and normally no account is left active. Returns true when
    * the adapter reports at least one affected row.
    */
   @Override
   public boolean updateAccount(MailAccount mailAccount, boolean isActive) {
       Log.d(TAG, ">>updateAccount");
       long result = 0;
       AccountDatabaseAdapter lNECAdapter = null;
       //logout all previous account before update account and set active for this account
       logoutAllAccount();
       
       ContentValues values = new ContentValues();
       values.clear();

       //Begin encrypt password
       EncryptionHelper encryptionHelper = EncryptionHelper.getInstance();
       // user_id is not put into the values. The user name is used only as the match key, so this
       // method cannot rename an account.
       String encryptPass = encryptionHelper.encryptBase64ToString(mailAccount.getPassWord());
       values.put("user_pass", encryptPass);
       
       values.put("full_name", mailAccount.getDisplayName());

       // Server in
       values.put("port_in", mailAccount.getPortIn());
       values.put("host_in", mailAccount.getHostIn());
       values.put("ssl_in", mailAccount.isSslIn() == true ? 0 : 1);

       // Server out
       values.put("port_out", mailAccount.getPortOut());
       values.put("host_out", mailAccount.getHostOut());
       values.put("ssl_out", mailAccount.isSslOut() == true ? 0 : 1);

       // account type
       values.put("isSystemAccount", mailAccount.isSystemAccountInt());
       values.put("isSampleAccount", mailAccount.isSampleAccountInt());
       
       // Unlike addAccount, the filter mode comes from the account object, so a mode saved earlier
       // survives a later login.
       values.put("mail_filter_mode", mailAccount.getMailFilterMode());
       
       if (isActive) {
           //Finally got value, now active this account
           values.put("status_active", "1");
       }
       try {
           lNECAdapter = new AccountDatabaseAdapter(mContext);
         
           lNECAdapter.open();
           // An unknown user name gives 0 affected rows and a false result, but the accounts have
           // already been marked inactive by then.
           result = lNECAdapter.updateAccountByName(values, mailAccount.getUserName());
       } catch (Exception e) {
           e.printStackTrace();
       } finally {
           if (lNECAdapter != null) {
               lNECAdapter.close();
           }
       }
       Log.d(TAG, "<<updateAccountActive");
       return result > 0;
   }

   /**
    * Sets status_active "0" on the named account only. If that was the active account,
    * getAccountActive then finds none, and the mail and photo methods return empty results, null
    * or false.
    */
   @Override
   public boolean logout(String userName) {
       Log.d(TAG, ">>logout");
       long result = 0;
       ContentValues values = null;
       AccountDatabaseAdapter lNECAdapter = null;
       try {
           values = new ContentValues();
           values.clear();
           values.put("status_active", "0");
           lNECAdapter = new AccountDatabaseAdapter(mContext);
           lNECAdapter.open();
           result = lNECAdapter.updateAccountByName(values, userName);
       } catch (Exception e) {
           e.printStackTrace();
       } finally {
           if (lNECAdapter != null) {
               lNECAdapter.close();
           }
       }
       Log.d(TAG,"<<logout");
       return result > 0;
   }

   /**
    * Returns true when the adapter's active-by-name query gives at least one row, and false on a
    * null cursor, an empty cursor or an error. Cursor and adapter are closed in the same order as
    * in checkAccountExits.
    */
   private boolean checkAccountIsActive(MailAccount mailAccount) {
       AccountDatabaseAdapter lNECAdapter = null;
       Cursor lCSAccount = null;
       try {
           lNECAdapter = new AccountDatabaseAdapter(mContext);
           lNECAdapter.open();
           lCSAccount = lNECAdapter.getAccountActiveByAccountName(mailAccount.getUserName());
           if (lCSAccount != null) {
               if (lCSAccount.moveToFirst()) {
                   return true;
               }
           }
       } catch (Exception e) {
           e.printStackTrace();
       } finally {
           try {
               if ((lCSAccount != null) && !lCSAccount.isClosed()) {
                   lCSAccount.close();
               }
               if (lNECAdapter != null) {
                   lNECAdapter.close();
               }
           } catch (Exception e) {
               e.printStackTrace();
           }
       }
       return false;
   }

    /**
     * Reads every account row into a MailAccount with a decrypted password and returns the sample
     * account first, then the others in cursor order. The result list is built only after finally
     * has run, so an exception part-way through still returns the accounts read before it. An
     * empty table gives an empty list.
     */
    @Override
    public ArrayList<MailAccount> getAllAccount() {
        Log.d(TAG, ">>getAllAccount");
        AccountDatabaseAdapter lNECAdapter = null;
        Cursor lCSAccount = null;
        ArrayList<MailAccount> listAcc = new ArrayList<MailAccount>();
        ArrayList<MailAccount> listAccNoSample = new ArrayList<MailAccount>();
        MailAccount sampleAcc = null;
        try {
            lNECAdapter = new AccountDatabaseAdapter(mContext);
            lNECAdapter.open();
            lCSAccount = lNECAdapter.getAccounts();
            if (lCSAccount != null) {
                // These -1 values are placeholders. Each index is looked up again by column name
                // for every row before it is used.
                int indexAccID = -1;
                int indexAccPass = -1;
                int indexDisplayName = -1;
                int indexHostIn = -1;
                int indexHostOut = -1;
                int indexPortIn = -1;
                int indexPortOut = -1;
                int indexSSLIn = -1;
                int indexSSLOut = -1;
                int indexUpdatetime = -1;
                int indexLastDateTime = -1;
                int indexSystemAcc = -1;
                int indexActive = -1;
                int indexIsSampleAccount = -1;
                int indexFilterMode = -1;

                if (lCSAccount.moveToFirst()) {
                    do {
                        MailAccount mailAccount = new MailAccount();

                        indexAccID = lCSAccount.getColumnIndex("user_id");
                        mailAccount.setUserName(lCSAccount.getString(indexAccID));

                        indexAccPass = lCSAccount.getColumnIndex("user_pass");
                        
                        //Begin decrypt password
                        String data = lCSAccount.getString(indexAccPass);
                        EncryptionHelper encryptionHelper = EncryptionHelper.getInstance();
                        String passwordAfterDecrypt = encryptionHelper.decryptBase64ToString(data);
                        if(passwordAfterDecrypt == null){
                            passwordAfterDecrypt = new String("");
                        }
                        mailAccount.setPassWord(passwordAfterDecrypt);
                        

                        indexDisplayName = lCSAccount.getColumnIndex("full_name");
                        mailAccount.setDisplayName(lCSAccount.getString(indexDisplayName));

                        indexHostIn = lCSAccount.getColumnIndex("host_in");
                        mailAccount.setHostIn(lCSAccount.getString(indexHostIn));

                        indexPortIn = lCSAccount.getColumnIndex("port_in");
                        // The port is read as a string and parsed. A non-numeric value throws
                        // NumberFormatException, and the catch below then ends the loop, so later
                        // rows are missing from the result.
                        mailAccount.setPortIn(Integer.parseInt(lCSAccount.getString(indexPortIn)));

                        indexSSLIn = lCSAccount.getColumnIndex("ssl_in");
                        int sSLIn = lCSAccount.getInt(indexSSLIn);
                        // A stored 0 means true, matching the inverted encoding that addAccount
                        // writes.
                        mailAccount.setSslIn(sSLIn == 0 ? true : false);

                        indexHostOut = lCSAccount.getColumnIndex("host_out");
                        mailAccount.setHostOut(lCSAccount.getString(indexHostOut));

                        indexPortOut = lCSAccount.getColumnIndex("port_out");
                        mailAccount.setPortOut(Integer.parseInt(lCSAccount.getString(indexPortOut)));

                        indexSSLOut = lCSAccount.getColumnIndex("ssl_out");
                        mailAccount.setSslOut(lCSAccount.getInt(indexSSLOut) == 0 ? true : false);

                        indexUpdatetime = lCSAccount.getColumnIndex("update_date");
                        // update_date and last_date must hold epoch milliseconds as text. A value
                        // of 0 yields the epoch Date.
                        mailAccount.setUpdateDate(new Date(Long.parseLong(lCSAccount.getString(indexUpdatetime))));
                        
                        indexLastDateTime = lCSAccount.getColumnIndex("last_date");
                        mailAccount.setLastDate(new Date(Long.parseLong(lCSAccount.getString(indexLastDateTime))));

                        indexSystemAcc = lCSAccount.getColumnIndex("isSystemAccount");
                        mailAccount.setSystemAccountInt(lCSAccount.getInt(indexSystemAcc));

                        indexIsSampleAccount  = lCSAccount.getColumnIndex("isSampleAccount");
                        mailAccount.setSampleAccountInt(lCSAccount.getInt(indexIsSampleAccount));
                        
                        indexActive  = lCSAccount.getColumnIndex("status_active");
                        String isActive =  lCSAccount.getString(indexActive);
                        mailAccount.setActive(isActive);
                        
                        indexFilterMode = lCSAccount.getColumnIndex("mail_filter_mode");
                        mailAccount.setMailFilterMode(lCSAccount.getInt(indexFilterMode));
                        
                        // Sample accounts are held apart. If several rows are flagged as samples,
                        // each one overwrites sampleAcc, so only the last one read reaches the
                        // result.
                        if (!mailAccount.isSampleAccount()) {
                            listAccNoSample.add(mailAccount);
                        } else {
                            sampleAcc = mailAccount;
                        }
                        
                    } while (lCSAccount.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if ((lCSAccount != null) && !lCSAccount.isClosed()) {
                    lCSAccount.close();
                }

                if (lNECAdapter != null) {
                    lNECAdapter.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        // Only one sample account, always placed as the first account
        if (sampleAcc != null) {
            listAcc.add(sampleAcc);
        }

        // Non-sample accounts follow in cursor order. For example, rows A, S (sample), B come back
        // as S, A, B.
        listAcc.addAll(listAccNoSample);
        Log.d(TAG, "<<getAllAccount");
        return listAcc;
    }
    
    /**
     * Loads one account by user name and uses the first row when several match. Returns null when
     * there is no row, on any exception, or when the stored user name is null. The password may be
     * null here because a failed decryption is not replaced.
     */
    @Override
    public MailAccount getAccountByName(String userName) {
        Log.d(TAG, ">>getAccountByName");
        AccountDatabaseAdapter lNECAdapter = null;
        Cursor lCSAccount = null;
        int indexAccID = -1;
        int indexAccPass = -1;
        int indexDisplayName = -1;
        int indexHostIn = -1;
        int indexHostOut = -1;
        int indexPortIn = -1;
        int indexPortOut = -1;
        int indexSSLIn = -1;
        int indexSSLOut = -1;
        int indexUpdatetime = -1;
        int indexLastDateTime = -1;
        int indexActive = -1;
        int indexIsSampleAccount = -1;
        int indexSystemAccount = -1;
        int indexFilter = -1;

        MailAccount mailAccount = null;
        try {
            lNECAdapter = new AccountDatabaseAdapter(mContext);
            lNECAdapter.open();
            lCSAccount = lNECAdapter.getAccountByName(userName);
            if (lCSAccount != null) {
                if (lCSAccount.moveToFirst()) {
                    mailAccount = new MailAccount();

                    indexAccID = lCSAccount.getColumnIndex("user_id");
                    mailAccount.setUserName(lCSAccount.getString(indexAccID));

                    indexAccPass = lCSAccount.getColumnIndex("user_pass");
                    
                    //Begin decrypt password
                    String data = lCSAccount.getString(indexAccPass);
                    EncryptionHelper encryptionHelper = EncryptionHelper.getInstance();
                    // Unlike getAllAccount, a null decryption result is passed on as it is, so
                    // callers of this method must handle a null password.
                    String passwordAfterDecrypt = encryptionHelper.decryptBase64ToString(data);
                    mailAccount.setPassWord(passwordAfterDecrypt);
                    
                    indexDisplayName = lCSAccount.getColumnIndex("full_name");
                    mailAccount.setDisplayName(lCSAccount.getString(indexDisplayName));

                    indexHostIn = lCSAccount.getColumnIndex("host_in");
                    mailAccount.setHostIn(lCSAccount.getString(indexHostIn));

                    indexPortIn = lCSAccount.getColumnIndex("port_in");
                    mailAccount.setPortIn(Integer.parseInt(lCSAccount.getString(indexPortIn)));

                    indexSSLIn = lCSAccount.getColumnIndex("ssl_in");
                    int sSLIn = lCSAccount.getInt(indexSSLIn);
                    mailAccount.setSslIn(sSLIn == 0 ? true : false);

                    indexHostOut = lCSAccount.getColumnIndex("host_out");
                    mailAccount.setHostOut(lCSAccount.getString(indexHostOut));

                    indexPortOut = lCSAccount.getColumnIndex("port_out");
                    mailAccount.setPortOut(Integer.parseInt(lCSAccount.getString(indexPortOut)));

                    indexSSLOut = lCSAccount.getColumnIndex("ssl_out");
                    mailAccount.setSslOut(lCSAccount.getInt(indexSSLOut) == 0 ? true : false);

                    indexUpdatetime = lCSAccount.getColumnIndex("update_date");
                    mailAccount
                            .setUpdateDate(new Date(Long.parseLong(lCSAccount.getString(indexUpdatetime))));

                    indexLastDateTime = lCSAccount.getColumnIndex("last_date");
                    mailAccount
                            .setLastDate(new Date(Long.parseLong(lCSAccount.getString(indexLastDateTime))));
                    
                    indexActive  = lCSAccount.getColumnIndex("status_active");
                    String isActive =  lCSAccount.getString(indexActive);
                    mailAccount.setActive(isActive);
                    
                    
                    indexIsSampleAccount  = lCSAccount.getColumnIndex("isSampleAccount");
                    mailAccount.setSampleAccountInt(lCSAccount.getInt(indexIsSampleAccount));
                    
                    indexSystemAccount  = lCSAccount.getColumnIndex("isSystemAccount");
                    mailAccount.setSystemAccountInt(lCSAccount.getInt(indexSystemAccount));
                    
                    indexFilter = lCSAccount.getColumnIndex("mail_filter_mode");
                    mailAccount.setMailFilterMode(lCSAccount.getInt(indexFilter));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Discarding the half-filled object means a failure such as a non-numeric port returns
            // null rather than an account missing its later fields.
            mailAccount = null;
        } finally {
            try {
                if ((lCSAccount != null) && !lCSAccount.isClosed()) {
                    lCSAccount.close();
                }

                if (lNECAdapter != null) {
                    lNECAdapter.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mailAccount != null) {
            // A row whose user_id is null is reported as no account, because every mail and photo
            // query here filters by that name.
            if (mailAccount.getUserName() == null) {
                Log.e(TAG,"Mail Acc != null, but username is null, return null");
                return null;
            }
            Log.d(TAG,"Account active:" + mailAccount.getUserName());
        }
        Log.d(TAG, "<<getAccountByName");
        return mailAccount;
    }

    /**
     * Finds the account that the mail and photo methods filter by, and uses the first row when the
     * adapter returns several. Each call opens its own adapter and runs one query, so methods that
     * call this in loops repeat that work every time. Returns null when no row is active or when
     * any exception occurs.
     */
    @Override
    public MailAccount getAccountActive() {
        AccountDatabaseAdapter lNECAdapter = null;
        Cursor lCSAccount = null;
        int indexAccID = -1;
        int indexAccPass = -1;
        int indexDisplayName = -1;
        int indexHostIn = -1;
        int indexHostOut = -1;
        int indexPortIn = -1;
        int indexPortOut = -1;
        int indexSSLIn = -1;
        int indexSSLOut = -1;
        int indexUpdatetime = -1;
        int indexLastDateTime = -1;
        int indexActive = -1;
        int indexIsSampleAccount = -1;
        int indexSystemAccount = -1;
        int indexFilter = -1;

        MailAccount mailAccount = null;
        try {
            lNECAdapter = new AccountDatabaseAdapter(mContext);
            lNECAdapter.open();
            lCSAccount = lNECAdapter.getAccountActive();
            if (lCSAccount != null) {
                if (lCSAccount.moveToFirst()) {
                    mailAccount = new MailAccount();

                    indexAccID = lCSAccount.getColumnIndex("user_id");
                    mailAccount.setUserName(lCSAccount.getString(indexAccID));

                    indexAccPass = lCSAccount.getColumnIndex("user_pass");
                    
                    //Begin decrypt password
                    String data = lCSAccount.getString(indexAccPass);
                    EncryptionHelper encryptionHelper = EncryptionHelper.getInstance();
                    String passwordAfterDecrypt = encryptionHelper.decryptBase64ToString(data);
                    mailAccount.setPassWord(passwordAfterDecrypt);

                    indexDisplayName = lCSAccount.getColumnIndex("full_name");
                    mailAccount.setDisplayName(lCSAccount.getString(indexDisplayName));

                    indexHostIn = lCSAccount.getColumnIndex("host_in");
                    mailAccount.setHostIn(lCSAccount.getString(indexHostIn));

                    indexPortIn = lCSAccount.getColumnIndex("port_in");
                    mailAccount.setPortIn(Integer.parseInt(lCSAccount.getString(indexPortIn)));

                    indexSSLIn = lCSAccount.getColumnIndex("ssl_in");
                    int sSLIn = lCSAccount.getInt(indexSSLIn);
                    mailAccount.setSslIn(sSLIn == 0 ? true : false);

                    indexHostOut = lCSAccount.getColumnIndex("host_out");
                    mailAccount.setHostOut(lCSAccount.getString(indexHostOut));

                    indexPortOut = lCSAccount.getColumnIndex("port_out");
                    mailAccount.setPortOut(Integer.parseInt(lCSAccount.getString(indexPortOut)));

                    indexSSLOut = lCSAccount.getColumnIndex("ssl_out");
                    mailAccount.setSslOut(lCSAccount.getInt(indexSSLOut) == 0 ? true : false);

                    indexUpdatetime = lCSAccount.getColumnIndex("update_date");
                    mailAccount
                            .setUpdateDate(new Date(Long.parseLong(lCSAccount.getString(indexUpdatetime))));

                    indexLastDateTime = lCSAccount.getColumnIndex("last_date");
                    mailAccount
                            .setLastDate(new Date(Long.parseLong(lCSAccount.getString(indexLastDateTime))));
                    
                    indexActive  = lCSAccount.getColumnIndex("status_active");
                    String isActive =  lCSAccount.getString(indexActive);
                    mailAccount.setActive(isActive);
                    
                    
                    indexIsSampleAccount  = lCSAccount.getColumnIndex("isSampleAccount");
                    mailAccount.setSampleAccountInt(lCSAccount.getInt(indexIsSampleAccount));
                    
                    indexSystemAccount  = lCSAccount.getColumnIndex("isSystemAccount");
                    mailAccount.setSystemAccountInt(lCSAccount.getInt(indexSystemAccount));
                    
                    indexFilter = lCSAccount.getColumnIndex("mail_filter_mode");
                    mailAccount.setMailFilterMode(lCSAccount.getInt(indexFilter));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            mailAccount = null;
        } finally {
            try {
                if ((lCSAccount != null) && !lCSAccount.isClosed()) {
                    lCSAccount.close();
                }
                if (lNECAdapter != null) {
                    lNECAdapter.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mailAccount != null) {
            // Requiring a password as well means an account whose stored password no longer
            // decrypts counts as no active account, so every method that depends on this behaves
            // as if logged out.
            if (mailAccount.getUserName() == null || mailAccount.getPassWord() == null) {
                Log.e(TAG,"Mail Acc != null, but username or pass is null, return null");
                return null;
            }
        }
        return mailAccount;
    }

    /**
     * Inserts one mail row for the given account through the ContentResolver and returns the new
     * row's Uri. Returns null for a null account or a SQLException. NotFoundCardException is
     * turned into the checked NotFoundSDCardException. checkMail reads a null result as "keep this
     * mail on the server".
     */
    @Override
    public Uri saveMail(MailInfo necMailInfo, MailAccount mailAccount) throws NotFoundSDCardException {
        Log.d(TAG, ">>saveMail");
        ContentValues valuesMail = null;
        Uri uriInstertMail = null;

        if (mailAccount == null) {
            Log.w(TAG, "Has not account active, break save mail");
            return null;
        }
        try {
            // insert into mail data
            valuesMail = new ContentValues();
            valuesMail.clear();
            String accountID = mailAccount.getUserName();
            valuesMail.put("user_id", accountID);
            valuesMail.put("mail_id", necMailInfo.getMailID());
            valuesMail.put("mail_title", necMailInfo.getTitle());
            valuesMail.put("mail_content", necMailInfo.getText());
            // The date is kept only to the minute, and readers parse it with the same pattern, so
            // seconds are lost: 10:15:42 reads back as 10:15.
            String receiveDate = Utility.convertDateToString(necMailInfo.getReceivedDate(), "yyyy-MM-dd HH:mm");
            valuesMail.put("receive_date", receiveDate);
            valuesMail.put("sender_name", necMailInfo.getSenderName());
            valuesMail.put("sender_mail_addr", necMailInfo.getSenderAddress());
            valuesMail.put("size", necMailInfo.getSize());
            // unread uses 0 for unread and 1 for read. Every reader maps 0 back to unread, and
            // updateReadMail writes the same encoding.
            int readValue = necMailInfo.isUnRead() == true ? 0 : 1;
            valuesMail.put("unread", readValue);
            // message_id is the column that getListMessageId reads back and hands to
            // MailParser.parse during each mail check.
            valuesMail.put("message_id", necMailInfo.getMessageId());
            
            uriInstertMail = mContext.getContentResolver().insert(Def.MAIL_CONTENT_URI,
                    valuesMail);
            Log.d(TAG, String.valueOf(uriInstertMail));
        } catch (NotFoundCardException e) {
            Log.e(TAG, "Not found sd card, throw exception now");
            throw new NotFoundSDCardException();
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
        Log.d(TAG, "<<saveMail");
        return uriInstertMail;
    }

    /**
     * Inserts one photo row tied to a mail id and an account and returns its Uri. A SQLException
     * is only logged and gives null. NotFoundCardException becomes NotFoundSDCardException.
     * checkMail does not look at the returned Uri.
     */
    @Override
    public Uri savePhoto(MailPhotoInfo necPhotoInfo, MailAccount mailAccount)
            throws NotFoundSDCardException {
        Log.d(TAG, ">>savePhoto");
        ContentValues valuesPhoto = null;
        Uri uriInstertPhoto = null;

        if (mailAccount == null) {
            Log.w(TAG, "Has not account active, break save mail");
            return null;
        }
        try {
            // insert into photo data
            valuesPhoto = new ContentValues();
            valuesPhoto.clear();
            String accountID = mailAccount.getUserName();
            valuesPhoto.put("account_id", accountID);
            valuesPhoto.put("photo_path", necPhotoInfo.getFilePath());
            valuesPhoto.put("file_name", necPhotoInfo.getFileName());
            valuesPhoto.put("mail_id", necPhotoInfo.getMailId());
            valuesPhoto.put("photo_size", necPhotoInfo.getSize());
            valuesPhoto.put("geo_pos", necPhotoInfo.getGeoPos());
            valuesPhoto.put("resolution", necPhotoInfo.getResolution());
            // a newly saved photo is always selected
            int value;
            if (necPhotoInfo.isSelected()) {
                value = 1;
            } else {
                value = 1;
            }
            valuesPhoto.put("selected", value);
            // photo_unread uses the same encoding as the mail's unread column: 0 for unread, 1 for
            // read.
            int readValue = necPhotoInfo.isUnRead() == true ? 0 : 1;
            valuesPhoto.put("photo_unread", readValue);
            // photo_time is written only when a take date exists. Readers turn a stored value of 0
            // or less into a null take date. The date-range queries compare their bounds with
            // these epoch-millisecond values.
            if (necPhotoInfo.getTakeDate() != null) {
                Date takenDate = necPhotoInfo.getTakeDate();
                if (takenDate != null) {
                    valuesPhoto.put("photo_time", takenDate.getTime());
                }
            }
            uriInstertPhoto = mContext.getContentResolver().insert(Def.PHOTO_CONTENT_URI,
                    valuesPhoto);
            Log.d(TAG, String.valueOf(uriInstertPhoto));

        } catch (NotFoundCardException e) {
            throw new NotFoundSDCardException();
        } catch (SQLException e) {
            Log.e(TAG, "SQLException ");
        }
        Log.d(TAG, "<<savePhoto");
        return uriInstertPhoto;
    }

    /**
     * Lists the active account's mails in descending mail_id order. Each mail's photos come from
     * getPhotoByMailId, which costs one extra query per mail. With no active account the result is
     * an empty list, never null.
     */
    @Override
    public MailInfoList getAllEmailByAccount() throws NotFoundSDCardException {
        Log.d(TAG, ">>getAllEmailByAccount");
        Cursor cMail = null;
        MailInfoList arrMailNec = null;
        MailAccount mailAccount = getAccountActive();

        if (mailAccount == null) {
            Log.w(TAG, "Has not account active!!!");
            arrMailNec = new MailInfoList();
        } else {
            String accountId = mailAccount.getUserName();
            arrMailNec = new MailInfoList();
            try {
                Uri uriGetListMail = Def.MAIL_CONTENT_URI;
                cMail = mContext.getContentResolver().query(uriGetListMail, null,
                        "user_id=?", new String[] {
                            accountId
                }, "mail_id desc");
                // A null cursor or any other failure reaches the generic catch, which logs it and
                // returns the mails already added to the list.
                if (cMail.moveToFirst()) {
                    do {
                        MailInfo necMailInfo = new MailInfo();
                        // Set MailID
                        String mailId = cMail
                                .getString(cMail.getColumnIndex("mail_id"));
                        // Set Mail title
                        String title = cMail.getString(cMail
                                .getColumnIndex("mail_title"));
                        // Set Mail content

                        String text = cMail.getString(cMail
                                .getColumnIndex("mail_content"));

                        // Set Mail receive date
                        String receivedDateStr = cMail
                                .getString(cMail.getColumnIndex("receive_date"));
                        Date receivedDate = Utility.convertStringToDate(receivedDateStr,
                                "yyyy-MM-dd HH:mm");

                        // Set sender name
                        String senderName = cMail
                                .getString(cMail.getColumnIndex("sender_name"));

                        // Set size

                        String size = cMail.getString(cMail
                                .getColumnIndex("size"));
                        int readValue = cMail.getInt(cMail.getColumnIndex("unread"));
                        boolean isTrue = (readValue == 0 ? true : false);
                        String senderAdd = cMail.getString(cMail
                                .getColumnIndex("sender_mail_addr"));

                        // check sample account and get string resource with get
                        // string id:
                        if (mailAccount.isSampleAccount()) {
                            int resId = -1;
                            // set mail content
                            try {
                                resId = mContext.getResources().getIdentifier(text,
                                        "string", mContext.getPackageName());
                                if (resId != 0) {
                                    text = mContext.getString(resId);
                                    if (text == null) {
                                        text = "";
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            
                            // set mail title
                            try {
                                resId = mContext.getResources().getIdentifier(title,
                                        "string", mContext.getPackageName());
                                if (resId != 0) {
                                    title = mContext.getString(resId);
                                    if (title == null) {
                                        title = "";
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        necMailInfo.setMailID(mailId);
                        necMailInfo.setTitle(title);
                        necMailInfo.setText(text);
                        necMailInfo.setReceivedDate(receivedDate);
                        necMailInfo.setSenderName(senderName);
                        necMailInfo.setSize(size);
                        necMailInfo.setUnRead(isTrue);
                        necMailInfo.setSenderAddress(senderAdd);
                        // Set Mail photo
                        String path = cMail.getString(cMail.getColumnIndex("photo_path"));
                        path = Def.PATH_ATTACH_STORE + path;
                        necMailInfo.setPathThumnail(path);
                        necMailInfo.setPhotoList(getPhotoByMailId(mailId));
                        arrMailNec.add(necMailInfo);
                    } while (cMail.moveToNext());
                }
            } catch (NotFoundCardException e) {
                throw new NotFoundSDCardException();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ((cMail != null) && !cMail.isClosed()) {
                    cMail.close();
                }
            }
            Log.d(TAG, "<<getAllEmailByAccount");
        }
        return arrMailNec;
    }

    /**
     * Builds the same MailInfo objects as getAllEmailByAccount, but only for mails whose sender
     * address is in the array. The sample-account resource lookup is not done here.
     */
    @Override
    public MailInfoList getMailListBySenderList(String[] senderEmails)
            throws NotFoundSDCardException {
        Log.d(TAG, ">>getMailListBySenderList");
        Cursor cMail = null;
        MailInfoList arrMailNec = null;
        MailAccount mailAccount = getAccountActive();

        if (mailAccount == null) {
            Log.w(TAG, "Has not account active!!!");
            arrMailNec = new MailInfoList();
        } else {
            String accountId = mailAccount.getUserName();
            arrMailNec = new MailInfoList();
            try {
                String filter = "";
                // One placeholder per sender, with the account id in the extra last slot for the
                // trailing user_id=?. For senders a, b and c the clause is "sender_mail_addr IN
                // (?,?,?) AND user_id=?" and the args are [a, b, c, accountId]. An empty array
                // yields "IN ()" with only the account id bound.
                String[] args = new String[senderEmails.length + 1];
                for (int i = 0; i < senderEmails.length; i++) {
                    if (i == 0) {
                        filter += "?";
                    } else {
                        filter += ",?";
                    }
                    args[i] = String.valueOf(senderEmails[i]);
                }
                args[senderEmails.length] = accountId;
                Uri uriGetListMail = Def.MAIL_CONTENT_URI;
                cMail = mContext.getContentResolver().query(uriGetListMail, null,
                        "sender_mail_addr IN (" + filter + ") AND user_id=?", args, "mail_id desc");
                if (cMail.moveToFirst()) {
                    do {
                        MailInfo necMailInfo = new MailInfo();
                        // Set MailID
                        String mailId = cMail
                                .getString(cMail.getColumnIndex("mail_id"));
                        // Set Mail title
                        String title = cMail.getString(cMail
                                .getColumnIndex("mail_title"));
                        // Set Mail content

                        String text = cMail.getString(cMail
                                .getColumnIndex("mail_content"));

                        // Set Mail receive date
                        String receivedDateStr = cMail
                                .getString(cMail.getColumnIndex("receive_date"));
                        Date receivedDate = Utility.convertStringToDate(receivedDateStr,
                                "yyyy-MM-dd HH:mm");

                        // Set sender name
                        String senderName = cMail
                                .getString(cMail.getColumnIndex("sender_name"));

                        // Set size

                        String size = cMail.getString(cMail
                                .getColumnIndex("size"));
                        int readValue = cMail.getInt(cMail.getColumnIndex("unread"));
                        boolean isTrue = (readValue == 0 ? true : false);
                        String senderAdd = cMail.getString(cMail
                                .getColumnIndex("sender_mail_addr"));
                        necMailInfo.setMailID(mailId);
                        necMailInfo.setTitle(title);
                        necMailInfo.setText(text);
                        necMailInfo.setReceivedDate(receivedDate);
                        necMailInfo.setSenderName(senderName);
                        necMailInfo.setSize(size);
                        necMailInfo.setUnRead(isTrue);
                        necMailInfo.setSenderAddress(senderAdd);
                        // Set Mail photo
                        String path = cMail.getString(cMail.getColumnIndex("photo_path"));
                        path = Def.PATH_ATTACH_STORE + path;
                        necMailInfo.setPathThumnail(path);
                        necMailInfo.setPhotoList(getPhotoByMailId(mailId));
                        arrMailNec.add(necMailInfo);
                    } while (cMail.moveToNext());
                }
            } catch (NotFoundCardException e) {
                throw new NotFoundSDCardException();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ((cMail != null) && !cMail.isClosed()) {
                    cMail.close();
                }
            }
            Log.d(TAG, "<<getMailListBySenderList");
        }
        return arrMailNec;
    }

    /**
     * Deletes the mail row whose mail id and active account both match. Photo rows and files are
     * left alone. Returns true when at least one row was deleted. Returns false with no active
     * account or when any exception occurs.
     */
    @Override
    public boolean deleteMail(String mailId) throws NotFoundSDCardException {
        Log.d(TAG, ">>deleteMail");
        boolean isDelete = false;
        MailAccount mailAccount = getAccountActive();
        if (mailAccount == null) {
            Log.w(TAG, "deleteMail:Has not account active!!!");
        } else {
            String accountId = mailAccount.getUserName();
            Log.d(TAG,"start deleteMail - mailId=" + mailId);
            try {
                int result = 0;
                //=============Delete mail in mail DB=========//
                Uri uriMail = Def.MAIL_CONTENT_URI;
                result = mContext.getContentResolver().delete(uriMail,
                        "mail_id=? AND user_id=?", new String[] {
                            mailId,accountId
                        });
                if (result > 0) {
                    isDelete = true;
                } else {
                    isDelete = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
                isDelete = false;
            }
            Log.d(TAG, "end deleteMail - mailId=" + mailId + ", result = " + isDelete);
            Log.d(TAG, "<<deleteMail");
        }
        return isDelete;
    }

    /**
     * Delete from sdcard.
     * 
     * @param spath
     *            the spath
     * @return true, if successful
     */
    private static boolean deleteFromSdcard(String spath) {
        // Deletes only a path that is an existing regular file. Directories and missing paths give
        // false. isFile already implies that the file exists.
        boolean result = false;
        File file = new File(spath);
        if (file.isFile()) {
            if (file.exists()) {
                result = file.delete();
            }
        }
        return result;
    }

    /**
     * Loads a single mail of the active account together with its photos. Returns null when there
     * is no active account, no matching row, or a query error. The mail id in the result is copied
     * from the argument, not read from the row.
     */
    @Override
    public MailInfo getEmail(String mailId) throws NotFoundSDCardException {
        Log.d(TAG, ">>getEmail");
        Cursor c = null;
        MailInfo necMailInfo = null;
        MailAccount mailAccount = getAccountActive();

        if (mailAccount == null) {
            Log.w(TAG, "getEmail:Has not account active!!!");
        } else {
            String accountId = mailAccount.getUserName();
            try {
                Uri uri = Def.MAIL_CONTENT_URI;
                c = mContext.getContentResolver().query(uri, null,
                        "mail_id=? AND user_id=?", new String[] {
                                mailId,accountId
                        }, "");
                if (c.moveToFirst()) {
                    necMailInfo = new MailInfo();
                    // Set Mail title
                    String title = c.getString(c.getColumnIndex("mail_title"));
                    // Set Mail content
                    String text = c.getString(c.getColumnIndex("mail_content"));
                    // Set Mail receive date
                    Date receivedDate = Utility.convertStringToDate(c.getString(c
                            .getColumnIndex("receive_date")), "yyyy-MM-dd HH:mm");
                    // Set sender name
                    String senderName = c.getString(c.getColumnIndex("sender_name"));
                    // Set sender address
                    String senderAddress = c
                            .getString(c.getColumnIndex("sender_mail_addr"));
                    // Set size
                    String size = c.getString(c.getColumnIndex("size"));

                    int readValue = c.getInt(c.getColumnIndex("unread"));
                    boolean isTrue = (readValue == 0 ? true : false);

                    necMailInfo.setMailID(mailId);
                    necMailInfo.setTitle(title);
                    necMailInfo.setText(text);
                    necMailInfo.setReceivedDate(receivedDate);
                    necMailInfo.setSenderName(senderName);
                    necMailInfo.setSenderAddress(senderAddress);
                    necMailInfo.setSize(size);
                    necMailInfo.setUnRead(isTrue);
                    necMailInfo.setPhotoList(getPhotoByMailId(mailId));
                }
            } catch (NotFoundCardException e) {
                throw new NotFoundSDCardException();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ((c != null) && !c.isClosed()) {
                    c.close();
                }
            }
            Log.d(TAG, "<<getEmail");
        }
        return necMailInfo;
    }

    /**
     * Reads joined photo-and-mail rows for the active account, newest photo_id first, and links
     * each photo to a MailInfo. When isCheckMarked is false, selected is not copied, so each photo
     * keeps MailPhotoInfo's own default.
     */
    @Override
    public MailPhotoInfoList getPhotoList(boolean isCheckMarked) throws NotFoundSDCardException {
        Log.d(TAG, ">>getPhotoList");
        Cursor c = null;
        MailPhotoInfoList necPhotoList = null;
        MailAccount mailAccount = getAccountActive();

        if (mailAccount == null) {
            Log.w(TAG, "getPhotoList:Has not account active!!!");
            necPhotoList = new MailPhotoInfoList();
        } else {
            String accountId = mailAccount.getUserName();
            necPhotoList = new MailPhotoInfoList();
            try {
                Uri uri = Def.PHOTO_MAIL_CONTENT_URI;
                // The photo and mail columns both come from this cursor, so user_id is qualified
                // with the MailNEC table name to name one table's column.
                c = mContext.getContentResolver().query(uri, null,
                        "MailNEC.user_id=?", new String[] {
                                accountId
                        }, "photo_id DESC");

                
                // Keeps one MailInfo per mail id, so all photos of one mail share a single object.
                // Its fields come from the first row seen for that mail.
                HashMap<String, MailInfo> hashMap = new HashMap<String, MailInfo>();
                MailInfo necMailInfo = null;
                if (c.moveToFirst()) {
                    do {
                        MailPhotoInfo necPhotoInfo = new MailPhotoInfo();
                        String mailId = c.getString(c.getColumnIndex("mail_id"));
                        String photoID = c.getString(c.getColumnIndex("photo_id"));
                        String filePath = c.getString(c.getColumnIndex("photo_path"));
                        long sizePhoto = c.getLong(c.getColumnIndex("photo_size"));
                        // Set photo's geoPos
                        String geoPos = c.getString(c.getColumnIndex("geo_pos"));
                        necPhotoInfo.setGeoPos(geoPos);
                        String fileName = c.getString(c.getColumnIndex("file_name"));

                        int selectedNumBer = c.getInt(c.getColumnIndex("selected"));
                        boolean selected = (selectedNumBer == 0 ? false : true);
                        long timeNumber = c.getLong(c.getColumnIndex("photo_time"));
                        Date takeDate = null;
                        // A photo_time of 0 or less stands for "no take date" and becomes null,
                        // matching savePhoto, which writes the column only when a date exists.
                        if (timeNumber > 0) {
                            takeDate = new Date(timeNumber);
                        }
                        int readValue = c.getInt(c.getColumnIndex("photo_unread"));
                        boolean isTrue = (readValue == 0 ? true : false);
                        // set photo's resolution
                        String resolution = c.getString(c.getColumnIndex("resolution"));
                        necPhotoInfo.setResolution(resolution);
                        necPhotoInfo.setUnRead(isTrue);
                        necPhotoInfo.setPhotoID(photoID);
                        // Stored paths are relative. The attachment folder prefix is added here,
                        // as in every other photo reader in this class.
                        necPhotoInfo.setFilePath(Def.PATH_ATTACH_STORE + filePath);
                        necPhotoInfo.setMailId(mailId);
                        necPhotoInfo.setSize(sizePhoto);
                        necPhotoInfo.setFileName(fileName);
                        if (isCheckMarked) {
                            necPhotoInfo.setSelected(selected);
                        }
                        necPhotoInfo.setTakeDate(takeDate);

                        // --- Add mail info
                        // Set Mail title
                        String title = c.getString(c.getColumnIndex("mail_title"));
                        // Set Mail content
                        String text = c.getString(c.getColumnIndex("mail_content"));
                        // Set Mail receive date
                        String receivedDateStr = c.getString(c
                                .getColumnIndex("receive_date"));
                        Date receivedDate = Utility.convertStringToDate(receivedDateStr,
                                "yyyy-MM-dd HH:mm");

                        // Set sender name
                        String senderName = c
                                .getString(c.getColumnIndex("sender_name"));
                        // Set sender address
                        String senderAddress = c.getString(c
                                .getColumnIndex("sender_mail_addr"));
                        // Set size
                        String size = c.getString(c.getColumnIndex("size"));

                        int readmail = c.getInt(c.getColumnIndex("unread"));
                        boolean isReadMail = (readmail == 0 ? true : false);
                        // Example: two photos of mail 5 give two MailPhotoInfo objects whose
                        // setMailInfo receives the same MailInfo instance. A change to that mail's
                        // fields through one photo is therefore visible through the other.
                        if (hashMap.containsKey(mailId)) {
                            necMailInfo = hashMap.get(mailId);
                            necPhotoInfo.setMailInfo(necMailInfo);
                        } else {
                            necMailInfo = new MailInfo();
                            necMailInfo.setMailID(mailId);
                            necMailInfo.setTitle(title);
                            necMailInfo.setText(text);
                            necMailInfo.setReceivedDate(receivedDate);
                            necMailInfo.setSenderName(senderName);
                            necMailInfo.setSenderAddress(senderAddress);
                            necMailInfo.setSize(size);
                            necMailInfo.setUnRead(isReadMail);
                            hashMap.put(mailId, necMailInfo);
                            necPhotoInfo.setMailInfo(necMailInfo);
                        }
                        necPhotoList.add(necPhotoInfo);
                    } while (c.moveToNext());
                }
            } catch (NotFoundCardException e) {
                throw new NotFoundSDCardException();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ((c != null) && !c.isClosed()) {
                    c.close();
                }
            }
            Log.d(TAG, "<<getPhotoList");

        }

        return necPhotoList;
    }

    /**
     * Same mapping as getPhotoList, over the detail URI. Photos are again grouped under one shared
     * MailInfo per mail id.
     */
    @Override
    public MailPhotoInfoList getPhotoListWithMail(boolean isCheckMarked)
            throws NotFoundSDCardException {
        Log.d(TAG, ">>getPhotoListWithMail");
        Cursor c = null;
        MailPhotoInfoList necPhotoList = null;
        MailAccount mailAccount = getAccountActive();

        if (mailAccount == null) {
            Log.w(TAG, "getPhotoListWithMail:Has not account active!!!");
            necPhotoList = new MailPhotoInfoList();
        } else {
            String accountId = mailAccount.getUserName();
            necPhotoList = new MailPhotoInfoList();
            try {
                Uri uri = Def.PHOTO_MAIL_CONTENT_URI_IN_DETAIL;
                c = mContext.getContentResolver().query(uri, null,
                        "MailNEC.user_id=?", new String[] {
                                accountId
                        }, "photo_id DESC");
                
                
                HashMap<String, MailInfo> hashMap = new HashMap<String, MailInfo>();
                MailInfo necMailInfo = null;
                if (c.moveToFirst()) {
                    do {
                        MailPhotoInfo necPhotoInfo = new MailPhotoInfo();
                        // The mail id is taken from column 0 rather than by name, so this depends
                        // on the detail URI returning mail_id as its first column.
                        String mailId = c.getString(0);
                        String photoID = c.getString(c.getColumnIndex("photo_id"));
                        String filePath = c.getString(c.getColumnIndex("photo_path"));
                        long sizePhoto = c.getLong(c.getColumnIndex("photo_size"));

                        // Set photo's geoPos
                        String geoPos = c.getString(c.getColumnIndex("geo_pos"));
                        necPhotoInfo.setGeoPos(geoPos);
                        String fileName = c.getString(c.getColumnIndex("file_name"));
                        int selectedNumBer = c.getInt(c.getColumnIndex("selected"));
                        boolean selected = (selectedNumBer == 0 ? false : true);
                        long timeNumber = c.getLong(c.getColumnIndex("photo_time"));
                        Date takeDate = null;
                        if (timeNumber > 0) {
                            takeDate = new Date(timeNumber);
                        }
                        int readValue = c.getInt(c.getColumnIndex("photo_unread"));
                        boolean isTrue = (readValue == 0 ? true : false);
                        necPhotoInfo.setUnRead(isTrue);
                        // set photo's resolution
                        String resolution = c.getString(c.getColumnIndex("resolution"));
                        necPhotoInfo.setResolution(resolution);
                        
                        necPhotoInfo.setPhotoID(photoID);
                        necPhotoInfo.setFilePath(Def.PATH_ATTACH_STORE + filePath);
                        necPhotoInfo.setMailId(mailId);
                        necPhotoInfo.setSize(sizePhoto);
                        necPhotoInfo.setFileName(fileName);
                        if (isCheckMarked) {
                            necPhotoInfo.setSelected(selected);
                        }
                        necPhotoInfo.setTakeDate(takeDate);

                        // --- Add mail info
                        // Set Mail title
                        String title = c.getString(c.getColumnIndex("mail_title"));
                        // Set Mail content
                        String text = c.getString(c.getColumnIndex("mail_content"));
                        // Set Mail receive date
                        String receivedDateStr = c.getString(c
                                .getColumnIndex("receive_date"));
                        Date receivedDate = Utility.convertStringToDate(receivedDateStr,
                                "yyyy-MM-dd HH:mm");

                        // Set sender name
                        String senderName = c
                                .getString(c.getColumnIndex("sender_name"));
                        // Set sender address
                        String senderAddress = c.getString(c
                                .getColumnIndex("sender_mail_addr"));
                        // Set size
                        String size = c.getString(c.getColumnIndex("size"));

                        int readmail = c.getInt(c.getColumnIndex("unread"));
                        boolean isReadMail = (readmail == 0 ? true : false);
                        if (hashMap.containsKey(mailId)) {
                            necMailInfo = hashMap.get(mailId);
                            necPhotoInfo.setMailInfo(necMailInfo);
                        } else {
                            necMailInfo = new MailInfo();
                            necMailInfo.setMailID(mailId);
                            necMailInfo.setTitle(title);
                            necMailInfo.setText(text);
                            necMailInfo.setReceivedDate(receivedDate);
                            necMailInfo.setSenderName(senderName);
                            necMailInfo.setSenderAddress(senderAddress);
                            necMailInfo.setSize(size);
                            necMailInfo.setUnRead(isReadMail);
                            hashMap.put(mailId, necMailInfo);
                            necPhotoInfo.setMailInfo(necMailInfo);
                        }
                        necPhotoList.add(necPhotoInfo);
                    } while (c.moveToNext());
                }
                
            } catch (NotFoundCardException e) {
                throw new NotFoundSDCardException();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ((c != null) && !c.isClosed()) {
                    c.close();
                }
            }
            Log.d(TAG, "<<getPhotoListWithMail");
        }
        return necPhotoList;
    }

    /**
     * Collects the distinct sender entries of the active account's mails, in first-seen order
     * while descending by mail_id. An entry is "name;address", or just the address when the name
     * is null. Rows (N, A), (N, A), (null, A) give ["N;A", "A"], so one address appears twice when
     * its name differs. contains scans the list each time, so the cost grows with the square of
     * the number of distinct entries.
     */
    @Override
    public List<String> getSenderEmailList() throws NotFoundSDCardException {
        Log.d(TAG, ">>getSenderEmailList");
        Cursor c = null;
        List<String> listSender = null;
        MailAccount mailAccount = getAccountActive();

        if (mailAccount == null) {
            Log.w(TAG, "getSenderEmailList:Has not account active!!!");
            listSender = new ArrayList<String>();
        } else {
            String accountId = mailAccount.getUserName();
            listSender = new ArrayList<String>();
            try {
                String[] senderName = new String[] { "sender_name",
                        "sender_mail_addr" };

                Uri uri = Def.MAIL_CONTENT_URI;
                c = mContext.getContentResolver().query(uri, senderName,
                        "user_id=?", new String[] {
                                accountId
                        }, "mail_id desc");
                if (c.moveToFirst()) {
                    do {
                        String senderAdd = c.getString(c
                                .getColumnIndex("sender_mail_addr"));
                        String senderName1 = c.getString(c
                                .getColumnIndex("sender_name"));
                        String re = (senderName1 == null ? senderAdd : senderName1 + ";"
                                + senderAdd);
                        if (!listSender.contains(re)) {
                            listSender.add(re);
                        }
                    } while (c.moveToNext());
                }
            } catch (NotFoundCardException e) {
                throw new NotFoundSDCardException();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ((c != null) && !c.isClosed()) {
                    c.close();
                }
            }
            Log.d(TAG, "<<getSenderEmailList");
        }
        return listSender;
    }
    
    /**
     * Collects the message_id of every stored mail for the active account, using message_id as the
     * only projected column. There is no catch, so query exceptions reach checkMail's handlers,
     * while finally still closes the cursor.
     */
    private List<String> getListMessageId(){
        MailAccount mailAccount = getAccountActive();
        List<String> listMessageId = null;
        if (mailAccount == null) {
            Log.w(TAG, "getListMessageId:Has not account active!!!");
            listMessageId = new ArrayList<String>();
        } else {
            String accountId = mailAccount.getUserName();
            listMessageId = new ArrayList<String>();
            Cursor c = null;
            try {
                Uri uri = Def.MAIL_MESSAGE_ID_URI;
                c = mContext.getContentResolver().query(uri, new String[] {
                    "message_id"
                }, "MailNEC.user_id=?", new String[] {
                     accountId
                 }, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            final String messageId = c.getString(0);
                            listMessageId.add(messageId);
                        } while (c.moveToNext());
                    }
                }

            } finally {
                if ((c != null) && !c.isClosed()) {
                    c.close();
                }
            }
        }
        return listMessageId;
    }

    /**
     *
     * Function check mail. <br>
     * Logic: check with the given account, if it is null, check with the
     * active account of the internal database
     *
     * @return number of received mails or an error code
     * @throws Exception 
     */
    @Override
    public int checkMail(MailAccount mailAccount) throws Exception {
        // Downloads new mail for the given account, or for the active account when the argument is
        // null, and returns the number of messages handled or a negative status. The order is:
        // demo-account check, in-progress flag, storage checks, login, then one message at a time
        // through parse, save and server flag. Returns from inside the outer try still run its
        // finally, which closes the folder and disconnects.
        Log.d(TAG, ">>checkMail");
        // The demo address is compared ignoring case. Its mail is never fetched, and -8 comes back
        // before the in-progress flag is read or set.
        if(mailAccount != null && "demo.account@mail.example".equalsIgnoreCase(mailAccount.getUserName())){
            Log.i(TAG, "This is sample account, don't check mail for this account");
            return DON_NOT_CHECK_SAMPLE_ACCOUNT;
        }
        int liCount = 0;
        
        // The persisted flag guards against overlapping checks. It is set to true right after this
        // test, before any storage or network step.
        boolean isCheckingMail = PreferencesUtils.getStatusCheckingMail(mContext);
        Log.d(TAG,"Status checking mail:" + isCheckingMail);
        if(isCheckingMail){
            Log.i(TAG, "===Checking mail, so NOT check again");
            return STATUS_IS_CHECKKING_MAIL;
        }
        PreferencesUtils.saveStatusCheckingMail(mContext, true);

        // Reset flag for changing account
        MailParser.isChangedAccount = false;

        // All storage checks run before any network work: card mounted, folders created, stored
        // data below capacity, root writable, then at least 10 MiB free. These early returns
        // happen before connect, so there is nothing to close yet.
        if (!SDCardUtil.checkSDCardMounted()) {
            Log.w(TAG, "Not found SD card!!!");
            mMailHandler.notifyNotFoundSDCard();
            return ERROR_NOT_FOUND_SDCARD;
        }
        // Create folder attach
        createFolderStore();
        // isMaxSDCard compares the active account's stored photos and database file with the free
        // space minus 10 MiB.
        if (isMaxSDCard()) {
            Log.w(TAG, "Max capacity !!!!");
            // Call to application notify full memory
            mMailHandler.notifyOverMemory();
            return ERROR_MAX_CAPICITY;
        }

        File lRoot = Environment.getExternalStorageDirectory();
        // When the storage root does not exist, this test is skipped and the free-space check
        // below decides.
        if (lRoot.exists() && !lRoot.canWrite()) {
            Log.w(TAG, "Cannot write to SD card");
            return ERROR_SDCARD_CAN_NOT_WRITE;
        }
        if (!checkMemoryBeforeSave()) {
            Log.w(TAG, "Full SDCard !!!!");
            if (mMailHandler != null) {
                mMailHandler.notifyFullSDCard();
            }
            return ERROR_SDCARD_FULL;
        }
        try {
            try {
                // mMailUtils is static, so every controller shares one connection object. It is
                // recreated here if it has been cleared.
                if (mMailUtils == null) {
                    mMailUtils = new MailUtilities();
                }
                Log.d(TAG, "(1)get id/pass from internal DB(only 1 account is saved).");
                if(mailAccount == null){
                    mailAccount = getAccountActive();
                }
                if (mailAccount == null) {
                    Log.w(TAG, "mail Account is null, authentication fail...");
                    return ERROR_GET_ACC_ERROR;
                }
                try {
                    Log.d(TAG, "(2)LOGIN with the id/pass from internal DB");
                    // A rejected login returns ERROR_GET_ACC_ERROR, the same code as "no account",
                    // after telling the handler that the password is wrong. finally still closes
                    // the folder and disconnects.
                    mMailUtils.connect(mailAccount);
                    Log.d(TAG, "(3-1)succeeded to login, continue to receive mail.");
                } catch (AuthenticationFailedException e) {
                    e.printStackTrace();
                    Log.w(TAG,
                            "can not authenticate POP3 server, authentication fail!!!");
                    mMailHandler.notifyWrongPassword();
                    return ERROR_GET_ACC_ERROR;
                }

                // open inbox
                Log.i(TAG, "open inbox");
                mMailUtils.openFolder("INBOX");
                Message[] lMsgArr = mMailUtils.getMessages();
                Log.i(TAG, "TOTAL MSG NUM:" + lMsgArr.length);

                MailParser parser = new MailParser(mContext, this);
                List<Message> listDeleteMessages = new ArrayList<Message>();
                Log.d(TAG, "[IN] loop get mail:");

                for (int indexMess = 0; indexMess < lMsgArr.length; indexMess++) {
                    // check Mem
                    if (!checkMemoryBeforeSave()) {
                        Log.w(TAG, "Full SDCard !!!!");
                        if (mMailHandler != null) {
                            mMailHandler.notifyFullSDCard();
                        }
                        return liCount;
                    }
                    Log.d(TAG, "Ongoing check mail index = " + indexMess + " of account:" + mailAccount.getUserName());
                    Message mMsg = lMsgArr[indexMess];
                    // The cast requires a POP3 store. Any other Message type raises
                    // ClassCastException, which the generic catch reports as a fatal error.
                    POP3Message message = (POP3Message) mMsg;
                    // The id list is reloaded for every message, so mails saved earlier in this
                    // same run are included when the next message is parsed.
                    List<String> listMessageId = getListMessageId();
                    MailInfo necMailInfo = parser.parse(message, listMessageId);
                    Flags flags = message.getFlags();
                    // Messages already flagged deleted are passed over after parsing and are not
                    // counted.
                    if (!flags.contains(Flags.Flag.DELETED)) {
                        // If parsing has set the changed-account flag, the run stops with -7, even
                        // when earlier mails have already been saved.
                        if (MailParser.isChangedAccount) {
                            Log.d(TAG, "Account was changed, need break service check mail immediately");
                            mMailHandler.notifyTerminalCheckMail();
                            return ERROR_BREAK_CHECK_MAIl;
                        }
                        if (necMailInfo != null) {
                            if (necMailInfo.isParsed()) {
                                Log.d(TAG, "Start Service save mail and all attacment");
                                if (necMailInfo.getMailID() != null) {
                                    Log.d(TAG, "Start save mail to DB");
                                    // A failed insert skips the message without counting it or
                                    // flagging it, so the next check fetches it again.
                                    if (saveMail(necMailInfo,mailAccount) == null) {
                                        Log.w(TAG, "Save mail failed, keep mail on server");
                                        continue;
                                    }

                                    Log.d(TAG, "Start save all att to DB");
                                    List<MailPhotoInfo> listPhoto = necMailInfo
                                            .getPhotoList();
                                    // Each photo is saved without checking the result. The mail is
                                    // still counted and flagged even if a photo insert fails.
                                    for (MailPhotoInfo photo : listPhoto) {
                                        Log.d(TAG, "Saving photo (file name) : " + photo.getFileName());
                                        savePhoto(photo,mailAccount);
                                    }
                                    
                                    if (mMailHandler != null) {
                                        Log.d(TAG, "Save mail success, notify to UI");
                                        // The parser's photo list is replaced with the stored
                                        // rows, so the UI receives photo ids and full paths rather
                                        // than the parsed objects.
                                        necMailInfo
                                                .setPhotoList(getPhotoByMailId(necMailInfo
                                                        .getMailID()));
                                        mMailHandler
                                                .notifyMailReceived(necMailInfo);
                                    }
                                    Log.d(TAG, "-----------Delete mail on server----------");
                                    // delete mail from pop3 server
                                    message.setFlag(Flags.Flag.DELETED, true);
                                }
                                Log.d(TAG, "End Service save mail and all attacment");
                                // The count rises for every parsed message not skipped above. That
                                // includes a message whose mail id is null, which was neither
                                // saved nor flagged.
                                liCount++;
                            }
                        }
                    }
                }
                Log.d(TAG, "[OUT] loop get mail:");
                Log.i(TAG, "Count mail valid: " + liCount);
            } catch (NotFoundSDCardException e) {
                e.printStackTrace();
                Log.e(TAG, "Not Found SD Card");
                if (mMailHandler != null) {
                    mMailHandler.notifyNotFoundSDCard();
                }
            } catch (MessagingException e) {
                e.printStackTrace();
                Log.e(TAG, "Connection fails");
                if (mMailHandler != null) {
                    mMailHandler.notifyConnectFalse();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "Download mail fals");
                if (mMailHandler != null) {
                    mMailHandler.notifyDownloadFalse();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Log.e(TAG, "OutOfMemoryError error");
                if (mMailHandler != null) {
                    mMailHandler.notifyFaltaError();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Falta error");
                if (mMailHandler != null) {
                    mMailHandler.notifyFaltaError();
                }
            }
        } finally {
            // Runs for every exit from the outer try, including the early returns inside it, so a
            // connection opened by connect is not left open.
            Log.i(TAG, "Closed Folder");
            if (mMailUtils != null) {
                mMailUtils.closeFolder();
                mMailUtils.disconnect();
            }
        }
        Log.d(TAG, "<<checkMail");
        return liCount;
    }

    /**
     * Creates the folder store.
     */
    private void createFolderStore() {
        // Creates the attachment folder and the SD database folder if they are missing. The mkdirs
        // result is not checked, so a failure shows up only later, when something is written
        // there.
        File lFile = new File(Def.PATH_ATTACH_STORE);
        if (!lFile.exists()) {
            try {
                Log.i(TAG, "folder attach not exits, need create:");
                lFile.mkdirs();
            } catch (Exception e) {
                Log.i(TAG, "Can not create folder attachment:");
            }
        }

        File lFile1 = new File(Def.PATH_DATABASE_FOR_SDCARD);
        if (!lFile1.exists()) {
            try {
                Log.i(TAG, "folder database not exits, need create:");
                lFile1.mkdirs();
            } catch (Exception e) {
                Log.i(TAG, "Can not create folder database:");
            }
        }
    }

    /**
     * Returns the photos of one mail id, newest first. This query has no account filter. Any error
     * gives the list built so far, and the mail id on each photo is copied from the argument.
     */
    @Override
    public MailPhotoInfoList getPhotoByMailId(String mailId) {
        Log.d(TAG,">>getPhotoByMailId");
        MailPhotoInfoList necPhotoList = new MailPhotoInfoList();
        Uri uri = Def.PHOTO_CONTENT_URI;
        Cursor cPhoto = null;
        try {
            cPhoto = mContext.getContentResolver().query(uri, null,
                    "mail_id=?", new String[] {
                        mailId
            }, "photo_id DESC");
            if (cPhoto.moveToFirst()) {
                do {
                    MailPhotoInfo necPhotoInfo = new MailPhotoInfo();
                    String photoID = cPhoto.getString(cPhoto.getColumnIndex("photo_id"));
                    String filePath = cPhoto.getString(cPhoto.getColumnIndex("photo_path"));
                    long sizePhoto = cPhoto.getLong(cPhoto.getColumnIndex("photo_size"));

                    // Set photo's geoPos
                    String geoPos = cPhoto.getString(cPhoto.getColumnIndex("geo_pos"));
                    necPhotoInfo.setGeoPos(geoPos);
                    String fileName = cPhoto.getString(cPhoto.getColumnIndex("file_name"));
                    int selectedNumBer = cPhoto.getInt(cPhoto.getColumnIndex("selected"));
                    boolean selected = (selectedNumBer == 0 ? false : true);
                    long timeNumber = cPhoto.getLong(cPhoto.getColumnIndex("photo_time"));
                    Date takeDate = null;
                    if (timeNumber > 0) {
                        takeDate = new Date(timeNumber);
                    }
                    int readValue = cPhoto.getInt(cPhoto.getColumnIndex("photo_unread"));
                    boolean isTrue = (readValue == 0 ? true : false);
                    necPhotoInfo.setUnRead(isTrue);
                    // set photo's resolution
                    String resolution = cPhoto.getString(cPhoto.getColumnIndex("resolution"));
                    necPhotoInfo.setResolution(resolution);
                    necPhotoInfo.setPhotoID(photoID);
                    necPhotoInfo.setFilePath(Def.PATH_ATTACH_STORE + filePath);
                    necPhotoInfo.setMailId(mailId);
                    necPhotoInfo.setSize(sizePhoto);
                    necPhotoInfo.setFileName(fileName);
                    necPhotoInfo.setSelected(selected);
                    necPhotoInfo.setTakeDate(takeDate);
                    necPhotoList.add(necPhotoInfo);

                } while (cPhoto.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if ((cPhoto != null) && !cPhoto.isClosed()) {
                cPhoto.close();
            }
        }
        Log.d(TAG, "<<getPhotoByMailId");
        return necPhotoList;
    }

    /**
     * Counts the active account's photos whose photo_time lies between the two bounds, both
     * inclusive. The bounds are compared with epoch milliseconds, so "1000" and "5000" match
     * photos taken 1000 to 5000 ms after the epoch. Returns 0 with no active account or on error.
     */
    @Override
    public int getCountPhotoListByDateRange(final String fromDate, final String toDate) {
        Log.d(TAG, ">>getCountPhotoListByDateRange");
        Cursor c = null;
        int count = 0;
        MailAccount mailAccount = getAccountActive();
        if (mailAccount == null) {
            Log.w(TAG, "Has not account active!!!");
        } else {
            String accountId = mailAccount.getUserName();
            try {
                Uri uri = Def.PHOTO_CONTENT_URI;
                c = mContext.getContentResolver().query(uri, null,
                        "photo_time >= ? and photo_time <= ? AND account_id=?", new String[] {
                    String.valueOf(fromDate), String.valueOf(toDate), accountId
                }, "mail_id desc");
                if (c != null) {
                    count = c.getCount();
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ((c != null) && !c.isClosed()) {
                    c.close();
                }
            }
            Log.d(TAG, "<<getCountPhotoListByDateRange");
        }
        return count;
    }

    /**
     * Bind data nEC mail.
     * 
     * @param necPhotoList
     *            the nec photo list
     * @param c
     *            the c
     * @return the mail photo info list
     */
    private MailPhotoInfoList bindDataNECMail(MailPhotoInfoList necPhotoList, Cursor c){
        // For each row, builds a photo and a new MailInfo that filterByMailId fills, which costs
        // one mail query and one active-account lookup per photo. Unlike getPhotoList, photos of
        // the same mail get separate MailInfo objects. This method closes the cursor itself.
        if (c.moveToFirst()) {
            do {
                MailPhotoInfo necPhotoInfo = new MailPhotoInfo();
                String photoID = c.getString(c.getColumnIndex("photo_id"));
                String filePath = c.getString(c.getColumnIndex("photo_path"));
                long sizePhoto = c.getLong(c.getColumnIndex("photo_size"));

                // Set photo's geoPos
                String geoPos = c.getString(c.getColumnIndex("geo_pos"));
                necPhotoInfo.setGeoPos(geoPos);
                String fileName = c.getString(c.getColumnIndex("file_name"));
                int selectedNumBer = c.getInt(c.getColumnIndex("selected"));
                boolean selected = (selectedNumBer == 0 ? false : true);
                long timeNumber = c.getLong(c.getColumnIndex("photo_time"));
                Date takeDate = null;
                if (timeNumber > 0) {
                    takeDate = new Date(timeNumber);
                }
                String mailId = c.getString(c.getColumnIndex("mail_id"));
                int readValue = c.getInt(c.getColumnIndex("photo_unread"));
                boolean isTrue = (readValue == 0 ? true : false);
                necPhotoInfo.setUnRead(isTrue);

                // set photo's resolution
                String resolution = c.getString(c.getColumnIndex("resolution"));
                necPhotoInfo.setResolution(resolution);
                necPhotoInfo.setPhotoID(photoID);
                necPhotoInfo.setFilePath(Def.PATH_ATTACH_STORE + filePath);
                necPhotoInfo.setMailId(mailId);
                necPhotoInfo.setSize(sizePhoto);
                necPhotoInfo.setFileName(fileName);
                necPhotoInfo.setSelected(selected);
                necPhotoInfo.setTakeDate(takeDate);
                // --- Add mail info
                MailInfo mailInfo = new MailInfo();
                necPhotoInfo.setMailInfo(mailInfo);
                necPhotoList.add(necPhotoInfo);
                // The photo is added to the list before its MailInfo is filled. This works because
                // filterByMailId changes that same object in place.
                filterByMailId(necPhotoList, mailInfo, mailId);
            } while (c.moveToNext());
        }

        // ====== Close cursor
        if ((c != null) && !c.isClosed()) {
            c.close();
        }
        return necPhotoList;

    }
    
    /**
     * Function get data of mail from mailID.<br>
     * Fills the given MailInfo with the data of the mail that has mailID
     * in the active account.
     * 
     * @param necPhotoList
     *            the photo list
     * @param mailInfo
     *            the mail info to fill
     * @param mailId
     *            the mail id
     * @return mailPhotoInfoList
     */
    private MailPhotoInfoList filterByMailId(MailPhotoInfoList necPhotoList, final MailInfo mailInfo, final String mailId) {
        // Fills the given MailInfo from the mail rows whose id and active account match. If
        // several rows match, the last one wins because each pass overwrites the fields. With no
        // active account, mailInfo is left untouched and a new empty list is returned instead of
        // the one passed in.
        Cursor cGetInforMail = null;
        String title;
        String text;
        Date receivedDate;
        String senderName;
        String senderAddress;
        String size;
        int readValue;
        boolean isTrue;
        MailAccount mailAccount = getAccountActive();

        if (mailAccount == null) {
            Log.w(TAG, "Has not account active!!!");
            necPhotoList = new MailPhotoInfoList();
        } else {
            String accountId = mailAccount.getUserName();
            cGetInforMail = mContext.getContentResolver().query(Def.MAIL_CONTENT_URI, null,
                    "mail_id=? AND user_id=?", new String[] {
                            mailId,accountId
                    }, "mail_id desc");
            if (cGetInforMail.moveToFirst()) {
                do {
                    // Set Mail title
                    title = cGetInforMail.getString(cGetInforMail
                            .getColumnIndex("mail_title"));
                    // Set Mail content
                    text = cGetInforMail.getString(cGetInforMail
                            .getColumnIndex("mail_content"));
                    receivedDate = null;
                    // Set Mail receive date
                    String receivedDateStr = cGetInforMail
                            .getString(cGetInforMail.getColumnIndex("receive_date"));
                    receivedDate = Utility.convertStringToDate(receivedDateStr,
                            "yyyy-MM-dd HH:mm");
                    // Set sender name
                    senderName = cGetInforMail.getString(cGetInforMail
                            .getColumnIndex("sender_name"));
                    // Set sender address
                    senderAddress = cGetInforMail.getString(cGetInforMail
                            .getColumnIndex("sender_mail_addr"));
                    // Set size
                    size = cGetInforMail.getString(cGetInforMail
                            .getColumnIndex("size"));

                    readValue = cGetInforMail.getInt(cGetInforMail
                            .getColumnIndex("unread"));
                    isTrue = (readValue == 0 ? true : false);
                    mailInfo.setMailID(mailId);
                    mailInfo.setTitle(title);
                    mailInfo.setText(text);
                    mailInfo.setReceivedDate(receivedDate);
                    mailInfo.setSenderName(senderName);
                    mailInfo.setSenderAddress(senderAddress);
                    mailInfo.setSize(size);
                    mailInfo.setUnRead(isTrue);
                } while (cGetInforMail.moveToNext());
            }
            if ((cGetInforMail != null) && !cGetInforMail.isClosed()) {
                cGetInforMail.close();
            }
        }
        return necPhotoList;
    }


    /**
     * Returns the active account's photos from mails sent by the given addresses, each with its
     * own filled MailInfo. The placeholders are built as in getMailListBySenderList, with the
     * account id bound last. bindDataNECMail closes the cursor.
     */
    @Override
    public MailPhotoInfoList getPhotoListFromSenderEmail(ArrayList<String> senderEmails) {
        Log.d(TAG, ">>getPhotoListFromSenderEmail");
        Cursor c = null;
        MailPhotoInfoList necPhotoList = null;
        
        MailAccount mailAccount = getAccountActive();
        if (mailAccount == null) {
            Log.w(TAG, "Has not account active!!!");
            necPhotoList = new MailPhotoInfoList();
        } else {
            String accountId = mailAccount.getUserName();
            necPhotoList = new MailPhotoInfoList();
            try {
                Uri uri = Def.PHOTO_MAIL_CONTENT_URI_BY_SENDER;
                String filter = "";
                String[] args = new String[senderEmails.size() + 1];
                for (int i = 0; i < senderEmails.size(); i++) {
                    if (i == 0) {
                        filter += "?";
                    } else {
                        filter += ",?";
                    }
                    args[i] = String.valueOf(senderEmails.get(i));
                }
                args[senderEmails.size()] = accountId;
                c = mContext.getContentResolver().query(uri, null,
                        " sender_mail_addr IN (" + filter + ") AND user_id=?",
                        args, "mail_id DESC");
                bindDataNECMail(necPhotoList, c);
            } catch (Exception e) {
                e.printStackTrace();
            } 
            Log.d(TAG, "<<getPhotoListFromSenderEmail");
        }
        return necPhotoList;

    }

    /**
     * Returns the active account's selected photos (selected=1), newest first, each with its mail
     * loaded by getEmail. With no active account it returns null, not an empty list, so callers
     * must check for null.
     */
    @Override
    public MailPhotoInfoList getSlideshowPhotoList() {
        Log.d(TAG, ">>getSlideshowPhotoList");
        Cursor cPhoto = null;
        MailPhotoInfoList necPhotoList = null;
        MailAccount mailAccount = getAccountActive();
        
        if (mailAccount == null) {
            Log.w(TAG, "Has not account active!!!");
            necPhotoList = null;
        } else {   
            String accountId = mailAccount.getUserName();
            necPhotoList = new MailPhotoInfoList();
            try {
                Uri uri = Def.PHOTO_CONTENT_URI;
                cPhoto = mContext.getContentResolver().query(uri, null,
                        "selected=1 AND account_id=?", new String[] {
                            accountId
                        }, "photo_id DESC");

                if (cPhoto.moveToFirst()) {
                    do {
                        MailPhotoInfo necPhotoInfo = new MailPhotoInfo();
                        String mailId = cPhoto.getString(cPhoto.getColumnIndex("mail_id"));
                        String photoID = cPhoto.getString(cPhoto.getColumnIndex("photo_id"));
                        String filePath = cPhoto.getString(cPhoto
                                .getColumnIndex("photo_path"));
                        long sizePhoto = cPhoto.getLong(cPhoto
                                .getColumnIndex("photo_size"));
                        // Set photo's geoPos
                        String geoPos = cPhoto.getString(cPhoto.getColumnIndex("geo_pos"));
                        necPhotoInfo.setGeoPos(geoPos);
                        String fileName = cPhoto.getString(cPhoto
                                .getColumnIndex("file_name"));
                        long timeNumber = cPhoto.getLong(cPhoto
                                .getColumnIndex("photo_time"));
                        Date takeDate = null;
                        if (timeNumber > 0) {
                            takeDate = new Date(timeNumber);
                        }
                        int readValue = cPhoto
                                .getInt(cPhoto.getColumnIndex("photo_unread"));
                        boolean isTrue = (readValue == 0 ? true : false);
                        necPhotoInfo.setUnRead(isTrue);
                        // set photo's resolution
                        String resolution = cPhoto.getString(cPhoto.getColumnIndex("resolution"));
                        necPhotoInfo.setResolution(resolution);
                        necPhotoInfo.setPhotoID(photoID);
                        necPhotoInfo.setFilePath(Def.PATH_ATTACH_STORE + filePath);
                        necPhotoInfo.setMailId(mailId);
                        necPhotoInfo.setSize(sizePhoto);
                        necPhotoInfo.setFileName(fileName);
                        necPhotoInfo.setSelected((cPhoto.getInt(cPhoto
                                .getColumnIndex("selected")) == 0) ? false : true);
                        necPhotoInfo.setTakeDate(takeDate);
                        
                        // getEmail runs its own account lookup and queries for every photo. It may
                        // return null when the mail row is gone. If it throws
                        // NotFoundSDCardException, the generic catch here ends the list early.
                        MailInfo necMailInfo = getEmail(mailId);

                        necPhotoInfo.setMailInfo(necMailInfo);
                        necPhotoInfo.setMailId(mailId);
                        necPhotoList.add(necPhotoInfo);
                    } while (cPhoto.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ((cPhoto != null) && !cPhoto.isClosed()) {
                    cPhoto.close();
                }
            }
            Log.d(TAG, "<<getSlideshowPhotoList");
        }

        return necPhotoList;
    }

    /**
     * Same selected-photo list, ordered by file name. The sort argument is appended as it is, so
     * "ASC" gives "file_name ASC" and "DESC" gives "file_name DESC". With no active account this
     * returns an empty list, unlike getSlideshowPhotoList.
     */
    @Override
    public MailPhotoInfoList getSlideshowPhotoListBySortFileName(String sort) {
        Log.d(TAG, ">>getSlideshowPhotoListBySortFileName");
        Cursor cPhoto = null;
        MailPhotoInfoList necPhotoList = null;
        MailAccount mailAccount = getAccountActive();
        if (mailAccount == null) {
            Log.w(TAG, "Has not account active!!!");
            necPhotoList = new MailPhotoInfoList();
        } else {
            String accountId = mailAccount.getUserName();
            necPhotoList = new MailPhotoInfoList();
            try {
                Uri uri = Def.PHOTO_CONTENT_URI;
                cPhoto = mContext.getContentResolver().query(uri, null, "selected=1 AND account_id=?",
                        new String[] {
                            accountId
                        }, "file_name " + sort);

                if (cPhoto.moveToFirst()) {
                    do {
                        MailPhotoInfo necPhotoInfo = new MailPhotoInfo();
                        String mailId = cPhoto.getString(cPhoto.getColumnIndex("mail_id"));
                        String photoID = cPhoto.getString(cPhoto.getColumnIndex("photo_id"));
                        String filePath = cPhoto.getString(cPhoto
                                .getColumnIndex("photo_path"));
                        long sizePhoto = cPhoto.getLong(cPhoto
                                .getColumnIndex("photo_size"));

                        // Set photo's geoPos
                        String geoPos = cPhoto.getString(cPhoto.getColumnIndex("geo_pos"));
                        necPhotoInfo.setGeoPos(geoPos);
                        String fileName = cPhoto.getString(cPhoto
                                .getColumnIndex("file_name"));
                        long timeNumber = cPhoto.getLong(cPhoto
                                .getColumnIndex("photo_time"));
                        Date takeDate = null;
                        if (timeNumber > 0) {
                            takeDate = new Date(timeNumber);
                        }
                        int readValue = cPhoto
                                .getInt(cPhoto.getColumnIndex("photo_unread"));
                        boolean isTrue = (readValue == 0 ? true : false);
                        necPhotoInfo.setUnRead(isTrue);
                        // set photo's resolution
                        String resolution = cPhoto.getString(cPhoto.getColumnIndex("resolution"));
                        necPhotoInfo.setResolution(resolution);
                        necPhotoInfo.setPhotoID(photoID);
                        necPhotoInfo.setFilePath(Def.PATH_ATTACH_STORE + filePath);
                        necPhotoInfo.setMailId(mailId);
                        necPhotoInfo.setSize(sizePhoto);
                        necPhotoInfo.setFileName(fileName);
                        necPhotoInfo.setSelected((cPhoto.getInt(cPhoto
                                .getColumnIndex("selected")) == 0) ? false : true);
                        necPhotoInfo.setTakeDate(takeDate);
                        
                        MailInfo necMailInfo = getEmail(mailId);

                        necPhotoInfo.setMailInfo(necMailInfo);
                        necPhotoInfo.setMailId(mailId);
                        necPhotoList.add(necPhotoInfo);
                    } while (cPhoto.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ((cPhoto != null) && !cPhoto.isClosed()) {
                    cPhoto.close();
                }
            }
            Log.d(TAG, "<<getSlideshowPhotoListBySortFileName");
        }

        return necPhotoList;
    }

    /**
     * Returns the ids of the active account's selected photos, newest first. With no active
     * account or on error the result is an empty list.
     */
    @Override
    public ArrayList<String> getSelectedPhotoList() {
        Log.d(TAG, ">>getSelectedPhotoList");
        Cursor cPhoto = null;
        ArrayList<String> selectedPhotoID = null;
        MailAccount mailAccount = getAccountActive();
        if (mailAccount == null) {
            Log.w(TAG, "Has not account active!!!");
            selectedPhotoID = new ArrayList<String>();
        } else {
            String accountId = mailAccount.getUserName();
            selectedPhotoID = new ArrayList<String>();
            try {
                Uri uri = Def.PHOTO_CONTENT_URI;
                cPhoto = mContext.getContentResolver().query(uri, null, "selected=1 AND account_id=?",
                        new String[] {
                            accountId
                        }, "photo_id DESC");

                if (cPhoto.moveToFirst()) {
                    do {
                        String photoID = cPhoto.getString(cPhoto.getColumnIndex("photo_id"));
                        selectedPhotoID.add(photoID);
                    } while (cPhoto.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ((cPhoto != null) && !cPhoto.isClosed()) {
                    cPhoto.close();
                }
            }
            Log.d(TAG, "<<getSelectedPhotoList");
        }
        return selectedPhotoID;
    }

    /**
     * Reads one photo's selected flag by id, with no account filter. When no row matches or the
     * query fails it returns true, the starting value.
     */
    public boolean isSelectedPhotoInfo(String photoID) {
        Log.d(TAG, ">>isSelectedPhotoInfo");
        boolean selected = true;
        Cursor cPhoto = null;
        try {
            Uri uri = Def.PHOTO_CONTENT_URI;
            cPhoto = mContext.getContentResolver().query(uri, null,
                    "photo_id= ?", new String[] {
                        String.valueOf(photoID)
                    }, null);

            if (cPhoto.moveToFirst()) {
                int selectedNumBer = cPhoto.getInt(cPhoto.getColumnIndex("selected"));
                selected = (selectedNumBer == 0 ? false : true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if ((cPhoto != null) && !cPhoto.isClosed()) {
                cPhoto.close();
            }
        }
        Log.d(TAG, "<<isSelectedPhotoInfo");
        return selected;
    }

    /**
     * Sets or clears one photo's selected flag using the Def flag constants, with no account
     * filter. Returns true when a row changed.
     */
    @Override
    public boolean updateSelectePhoto(String photoID, boolean isSelected)
            throws NotFoundSDCardException {
        Log.d(TAG, ">>updateSelectePhoto");
        ContentValues values = null;
        int rowAffected = 0;
        values = new ContentValues();
        values.clear();
        if (isSelected) {
            values.put("selected", Def.FLAG_SELECTED);
        } else {
            values.put("selected", Def.FLAG_NOT_SELECTED);
        }
        try {
            Log.d("NECController", "updateSelectePhoto:photoID:" +photoID);
            rowAffected = mContext.getContentResolver().update(Def.PHOTO_CONTENT_URI, values, "photo_id = ?", new String[] {
                photoID
            });
        } catch (NotFoundCardException e) {
            throw new NotFoundSDCardException();
        } catch (SQLException e) {
            Log.d(TAG, "SQLException ");
        }
        Log.d(TAG, "<<updateSelectePhoto");
        return rowAffected > 0;
    }

    /**
     * Sets the flag on the active account's photos whose photo_unread is 1, which in savePhoto's
     * encoding means photos not marked unread. Photos still marked unread keep their current flag,
     * whichever way isSelected points.
     */
    @Override
    public boolean updateSelectedAll(boolean isSelected) throws NotFoundSDCardException {
        Log.d(TAG, ">>updateSelectedAll");
        MailAccount mailAccount = getAccountActive();
        if (mailAccount == null) {
            Log.w(TAG, "Has not account active!!!");
            return false;
        } else { 
            String accountId = mailAccount.getUserName();
            ContentValues values = null;
            int rowAffected = 0;
            values = new ContentValues();
            if (isSelected) {
                values.put("selected", Def.FLAG_SELECTED);
            } else {
                values.put("selected", Def.FLAG_NOT_SELECTED);
            }
            try {
                
                String where = "photo_unread = 1";
                rowAffected = mContext.getContentResolver().update(Def.PHOTO_CONTENT_URI, values, where + " AND account_id=?", new String[] {
                     accountId
                 });
            } catch (NotFoundCardException e) {
                throw new NotFoundSDCardException();
            } catch (SQLException e) {
                Log.d(TAG, "SQLException ");
            }
            Log.d(TAG, "<<updateSelectedAll");
            return rowAffected > 0;
        }
    }

    /**
     * First clears every selection of the active account, then selects its read photos whose
     * photo_time falls inside the range. Clearing first makes the selection equal to the range,
     * not the range added to earlier picks. If the second update fails, the clear has already
     * happened.
     */
    @Override
    public boolean updateSelectedWithDateRange(String fromDate, String toDate)
            throws NotFoundSDCardException {
        Log.d(TAG, ">>updateSelectedWithDateRange");
        int rowAffected = 0;
        MailAccount mailAccount = getAccountActive();
        if (mailAccount == null) {
            Log.w(TAG, "Has not account active!!!");
            return false;
        } else { 
            String accountId = mailAccount.getUserName();
            Log.d(TAG, "updateSelectedWithDateRange:fromDate-" + fromDate + "toDate-" + toDate);
            try {
                clearSlideshowPhotoList();
                ContentValues values = new ContentValues();
                values.put("selected", Def.FLAG_SELECTED);
                String where = "photo_time>= ? and photo_time<= ? and photo_unread = 1";

                rowAffected = mContext.getContentResolver().update(Def.PHOTO_CONTENT_URI, values, where + " AND account_id=?", new String[] {
                        String.valueOf(fromDate), String.valueOf(toDate), accountId
                    });
            } catch (NotFoundCardException e) {
                throw new NotFoundSDCardException();
            } catch (SQLException e) {
                Log.d(TAG, "SQLException ");
            }
            Log.d(TAG, "<<updateSelectedWithDateRange");
            return rowAffected > 0;
        }
    }

    /**
     * Finds mail ids through the sender-photo URI, with no account filter, and hands them to
     * updateSelectedWithMailIDList, which clears and then selects. A null cursor returns false
     * without clearing anything. A mail with several photos can appear several times in the list,
     * which is harmless inside an IN clause.
     */
    @Override
    public boolean updateSelectedWithSenderMail(ArrayList<String> senderEmails) throws NotFoundSDCardException {
        Log.d(TAG, ">>updateSelectedWithSenderMail");
        Cursor c = null;
        ArrayList<String> mailIDList = null;
        try {
            mailIDList = new ArrayList<String>();
            Uri uri = Def.PHOTO_MAIL_CONTENT_URI_BY_SENDER;
            String filter = "";
            String[] args = new String[senderEmails.size()];
            for (int i = 0; i < senderEmails.size(); i++) {
                if (i == 0) {
                    filter += "?";
                } else {
                    filter += ",?";
                }
                args[i] = String.valueOf(senderEmails.get(i));
            }
            c = mContext.getContentResolver().query(uri, null,
                    "sender_mail_addr IN (" + filter + ")", args, "mail_id DESC");
            if (c != null) {
                // On a new cursor, positioned before the first row, moveToNext moves to the first
                // row just as moveToFirst would.
                if (c.moveToNext()) {
                    do {
                        int columnIndex = c.getColumnIndex("mail_id");
                        String mailID = c.getString(columnIndex);
                        mailIDList.add(mailID);
                    } while (c.moveToNext());
                }
                Log.d(TAG, "<<updateSelectedWithSenderMail");
                // The delegate runs while this cursor is still open. finally closes it after the
                // result comes back.
                return updateSelectedWithMailIDList(mailIDList);
            }

        } catch (NotFoundCardException e) {
            throw new NotFoundSDCardException();
        } catch (SQLException e) {
            Log.d(TAG, "SQLException ");
        } finally {
            if ((c != null) && !c.isClosed()) {
                c.close();
            }
        }
        Log.d(TAG, "<<updateSelectedWithSenderMail");
        return false;
    }
    
    /**
     * Same as the list overload, for an array of sender addresses. Each address fills one
     * placeholder and no account id is bound.
     */
    @Override
    public boolean updateSelectedWithSenderMail(String[] senderEmails) throws NotFoundSDCardException {
        Log.d(TAG, ">>updateSelectedWithSenderMail");
        Cursor c = null;
        ArrayList<String> mailIDList = null;
        try {
            mailIDList = new ArrayList<String>();
            Uri uri = Def.PHOTO_MAIL_CONTENT_URI_BY_SENDER;
            String filter = "";
            String[] args = new String[senderEmails.length];
            for (int i = 0; i < senderEmails.length; i++) {
                if (i == 0) {
                    filter += "?";
                } else {
                    filter += ",?";
                }
                args[i] = String.valueOf(senderEmails[i]);
            }
            c = mContext.getContentResolver().query(uri, null,
                    "sender_mail_addr IN (" + filter + ")", args, "mail_id DESC");
            if (c != null) {
                if (c.moveToNext()) {
                    do {
                        int columnIndex = c.getColumnIndex("mail_id");
                        String mailID = c.getString(columnIndex);
                        mailIDList.add(mailID);
                    } while (c.moveToNext());
                }
                Log.d(TAG, "<<updateSelectedWithSenderMail");
                return updateSelectedWithMailIDList(mailIDList);
            }

        } catch (NotFoundCardException e) {
            throw new NotFoundSDCardException();
        } catch (SQLException e) {
            Log.d(TAG, "SQLException ");
        } finally {
            if ((c != null) && !c.isClosed()) {
                c.close();
            }
        }
        Log.d(TAG, "<<updateSelectedWithSenderMail");
        return false;
    }

    /**
     * Clears the active account's selections first, even for an empty list, then selects read
     * photos (photo_unread = 1) of the listed mails with no account filter. Ids "7" and "9" give
     * "mail_id IN ( ?,? ) and photo_unread = 1" with args [7, 9]. An empty list leaves an empty IN
     * clause.
     */
    @Override
    public boolean updateSelectedWithMailIDList(ArrayList<String> mailIDList)
            throws NotFoundSDCardException {
        Log.d(TAG, ">>updateSelectedWithMailIDList");
        ContentValues values = null;
        int rowAffected = 0;
        values = new ContentValues();
        clearSlideshowPhotoList();
        values.put("selected", Def.FLAG_SELECTED);
        String filter = "";
        String[] args = new String[mailIDList.size()];
        for (int i = 0; i < mailIDList.size(); i++) {
            if (i == 0) {
                filter += "?";
            } else {
                filter += ",?";
            }
            args[i] = String.valueOf(mailIDList.get(i));
        }
        try {
            String where = "mail_id IN ( " + filter + " ) and photo_unread = 1";
            rowAffected = mContext.getContentResolver().update(Def.PHOTO_CONTENT_URI, values, where, args);
        } catch (NotFoundCardException e) {
            throw new NotFoundSDCardException();
        } catch (SQLException e) {
            Log.d(TAG, "SQLException ");
        }
        Log.d(TAG, "<<updateSelectedWithMailIDList");
        return rowAffected > 0;
    }

    /**
     * Clears the selected flag on every photo of the active account. Does nothing with no active
     * account. The update and date-range selection methods call this first so that their result
     * replaces the old selection.
     */
    @Override
    public void clearSlideshowPhotoList() throws NotFoundSDCardException {
        Log.d(TAG, ">>clearSlideshowPhotoList");
        MailAccount mailAccount = getAccountActive();
        if (mailAccount == null) {
            Log.w(TAG, "Has not account active!!!");
        } else {
            String accountId = mailAccount.getUserName();
            ContentValues values = new ContentValues();
            values.clear();
            values.put("selected", Def.FLAG_NOT_SELECTED);
            try {
                mContext.getContentResolver().update(Def.PHOTO_CONTENT_URI, values, "account_id=?", new String[] {
                    accountId
                });
            } catch (NotFoundCardException e) {
                throw new NotFoundSDCardException();
            } catch (SQLException e) {
                Log.d(TAG, "SQLException", e);
            }
            Log.d(TAG, "<<clearSlideshowPhotoList");
        }
    }

    /**
     * Function convert list to string.
     * 
     * @param photoIDList
     *            the photo id list
     * @return list String
     */
    private String convertListToString(ArrayList<String> photoIDList) {
        // Joins ids with commas: ["3", "5", "8"] gives "3,5,8". Cutting at the last comma drops
        // the trailing separator. A null or empty list gives null.
        if (photoIDList == null || photoIDList.size() == 0) {
            return null;
        }
        StringBuffer buffer = new StringBuffer();
        for (String photoID : photoIDList) {
            buffer.append(photoID).append(",");
        }
        return buffer.substring(0, buffer.lastIndexOf(","));
    }

    @Override
    public int countPhotoSlideShow() throws Exception {
        // Counts the active account's selected photos with a count(*) projection read from column
        // 0. Returns 0 with no active account or on error.
        Log.d(TAG, ">>countPhotoSlideShow");
        MailAccount mailAccount = getAccountActive();
        int count = 0;
        if (mailAccount == null) {
            Log.w(TAG, "Has not account active!!!");
        } else {
            String accountId = mailAccount.getUserName();
            final Uri uri = Def.PHOTO_CONTENT_URI;
            Cursor c = null;
            try {
                c = mContext.getContentResolver().query(uri, new String[] {
                    "count(*)"
                }, "selected=1 AND account_id=?", new String[] {
                        accountId
                }, "photo_id desc");
                if(c.moveToFirst()){
                    count = c.getInt(0);
                }
                
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ((c != null)) {
                    c.close();
                }
            }
            Log.d(TAG, "<<countPhotoSlideShow");
        }
        return count;
    }

    /**
     * Function delete photo from list photoID and list photoPath<br>
     * Delete all photo rows which have photoID<br>
     * Call function deletePhotoListSDCard() to delete the files from sdcard
     * 
     * @param photoPathList
     *            the photo path list,
     * @param idList
     *            the id list
     * @throws NotFoundSDCardException
     *             the not found sd card exception
     * @return true, if successful
     */
    public boolean deletePhotoList(ArrayList<String> photoPathList, ArrayList<String> idList)
            throws NotFoundSDCardException {
        // Deletes photo rows by id, then the MediaStore entries and the files for the given paths.
        // Both lists must be non-null and non-empty. Paths are not paired with ids, so the lists
        // may differ in length. The result reflects the row deletion only, not whether any file
        // was removed.
        Log.d(TAG, "deletePhotoList");
        boolean result = true;
        if ((photoPathList.isEmpty()) || (idList.isEmpty())) {
            Log.e(TAG, "deletePhoto fail, photo is null");
            return false;
        }
        Uri uri = Def.PHOTO_CONTENT_URI;
        String filterID = "";
        String[] args = new String[idList.size()];
        for (int i = 0; i < idList.size(); i++) {
            if (i == 0) {
                filterID += "?";
            } else {
                filterID += ",?";
            }
            args[i] = String.valueOf(idList.get(i));
        }
        int value = -1;
        try {
            value = Integer.valueOf(mContext.getContentResolver().delete(uri,
                    "photo_id IN (" + filterID + ")", args));
            if (value > 0) {
                result = true;
                deletePhotoListSDCard(mContext, photoPathList);
            } else {
                Log.e(TAG, "Delete photo list fail, value=" + value);
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
        
    }

    /**
     * Delete photo.
     * 
     * @param photo
     *            the photo
     * @return true, if successful
     * @throws NotFoundSDCardException
     *             the not found sd card exception
     */
    public boolean deletePhoto(MailPhotoInfo photo) throws NotFoundSDCardException {
        // Deletes one photo row by id and, when a row went, its MediaStore entry and file. The
        // result reflects the row deletion only. The file-step result from the static overload is
        // not used.
        Log.d(TAG, ">>deletePhoto");
        boolean result = false;
        if (photo == null) {
            Log.e(TAG, "deletePhoto fail, photo is null");
            return false;
        }

        Uri uri = Def.PHOTO_CONTENT_URI;
        result = true;
        int value = -1;
        try {
            value = Integer.valueOf(mContext.getContentResolver().delete(uri,
                    "photo_id=?", new String[] {
                        photo.getPhotoID()
                    }));
            if (value > 0) {
                result = true;
                deletePhoto(mContext, photo.getFilePath());
            } else {
                Log.e(TAG, "Delete photo_id fail, value=" + value);
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        Log.d(TAG, "end delete photo_id = " + photo.getPhotoID() + ", result=" + result);
        Log.d(TAG, "<<deletePhoto");

        return result;
    }

    /**
     * Marks a mail of the active account read or unread. read true writes 1, matching saveMail's
     * encoding in which 0 means unread. Returns false with no active account or when no row
     * matches.
     */
    @Override
    public boolean updateReadMail(String mailId, boolean read) throws NotFoundSDCardException {
        boolean result = false;
        Log.d(TAG, ">>updateReadMail");
        MailAccount mailAccount = getAccountActive();
        if (mailAccount == null) {
            Log.w(TAG, "Has not account active!!!");
        } else {
            String accountId = mailAccount.getUserName();
            ContentValues values = null;
            int rowAffected = 0;
            values = new ContentValues();
            values.clear();
            values.put("unread", read == true ? 1 : 0);
            try {
                rowAffected = mContext.getContentResolver().update(Def.MAIL_CONTENT_URI, values,
                        "mail_id = ? AND user_id=?", new String[] {
                            mailId,accountId
                        });
            } catch (NotFoundCardException e) {
                throw new NotFoundSDCardException();
            } catch (SQLException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.d(TAG, "<<updateReadMail");
            result = rowAffected > 0;
        }
        return result;
    }

    /**
     * Marks one photo read or unread with the same 1-read, 0-unread encoding. The update has no
     * account filter.
     */
    @Override
    public boolean updateReadPhoto(String photoID, boolean read) throws NotFoundSDCardException {
        Log.d(TAG, ">>updateReadPhoto");
        ContentValues values = null;
        int rowAffected = 0;
        values = new ContentValues();
        values.clear();
        values.put("photo_unread", read == true ? 1 : 0);
        try {
            rowAffected = mContext.getContentResolver().update(Def.PHOTO_CONTENT_URI, values,
                    "photo_id = ?", new String[] {
                        photoID
                    });
        } catch (NotFoundCardException e) {
            throw new NotFoundSDCardException();
        } catch (SQLException e) {
            Log.d(TAG, "SQLException ");
        }
        Log.d(TAG, "<<updateReadPhoto");
        return rowAffected > 0;
    }

    /**
     * Delete mail and photo by account.
     * 
     * @param userId
     *            the account user id
     * @return the int
     */
    private int deleteMailAndPhotoByAccount(String userId) {
        // Deletes the rows with this user_id through the account content URI. Which mail or photo
        // rows go with them is decided by the provider behind that URI. Returns the deleted count,
        // or 0 after an error.
        int deleted = 0;
        Uri uri = Def.ACCOUNT_CONTENT_URI;
        try {
            deleted = mContext.getContentResolver().delete(uri, "user_id=?", new String[] {
                userId
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
        return deleted;
    }

    /**
     * Loads one photo by id. Photo id, mail id and take date are not set on the result. Returns
     * null when no row matches or the query fails.
     */
    @Override
    public MailPhotoInfo getPhotoById(String photoId) {
        Log.d(TAG, ">>getPhotoById");
        MailPhotoInfo necPhotoInfo = null;
        Uri uri = Def.PHOTO_CONTENT_URI;
        Cursor c = null;
        try {
            c = mContext.getContentResolver().query(uri, null,
                    "photo_id=?", new String[] {
                        photoId
                    }, "");

            if (c.moveToFirst()) {
                necPhotoInfo = new MailPhotoInfo();
                String filePath = c.getString(c.getColumnIndex("photo_path"));
                String fileName = c.getString(c.getColumnIndex("file_name"));
                long size = c.getLong(c.getColumnIndex("photo_size"));
                String geoPos = c.getString(c.getColumnIndex("geo_pos"));
                int readValue = c.getInt(c.getColumnIndex("photo_unread"));
                boolean isTrue = (readValue == 0 ? true : false);
                necPhotoInfo.setUnRead(isTrue);
                int selectedNumBer = c.getInt(c.getColumnIndex("selected"));
                boolean selected = (selectedNumBer == 0 ? false : true);
                necPhotoInfo.setSelected(selected);
                // set photo's resolution
                String resolution = c.getString(c.getColumnIndex("resolution"));
                necPhotoInfo.setResolution(resolution);
                necPhotoInfo.setGeoPos(geoPos);
                necPhotoInfo.setFileName(fileName);
                necPhotoInfo.setFilePath(Def.PATH_ATTACH_STORE + filePath);
                necPhotoInfo.setSize(size);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if ((c != null)) {
                c.close();
            }
        }
        Log.d(TAG, "<<getPhotoById");
        return necPhotoInfo;
    }

    /**
     * Check memory before save.
     * 
     * @return true, if successful
     * @throws MessagingException
     *             the messaging exception
     */
    private boolean checkMemoryBeforeSave() throws MessagingException {
        // An unmounted card reports "enough", so callers rely on their own mount check. The
        // threshold is 10 MiB, which is 10,485,760 bytes: 2000 free blocks of 4096 bytes give
        // 8,192,000 bytes and return false. The multiplication is done in double so it cannot
        // overflow long.
        boolean isEnoughMemory = true;
        if (!SDCardUtil.checkSDCardMounted()) {
            Log.w(TAG, "Not found SD Card, return true");
            isEnoughMemory = true;
        } else {
            Log.i(TAG, "SD Card avaiable, continues!!!");
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getAbsolutePath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getFreeBlocks();
            if (((double) availableBlocks * (double) blockSize) < (1024d * 1024d * 10)) {
                Log.w(TAG,"checkMemoryBeforeSave: not enough memory!");
                // Keep at least 10MB free in SDCard
                return false;
            } else {
                Log.i(TAG, "checkMemoryBeforeSave: enough memory!");
                return true;
            }
        }
        return isEnoughMemory;
    }

    /**
     * Gets the max size sd card.
     * 
     * @return the max size sd card
     */
    private double getMaxSizeSdCard() {
        // Free bytes minus the 10 MiB reserve. With 50 MiB free this gives 41,943,040 bytes (40
        // MiB). With less than 10 MiB free the value is negative.
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getAbsolutePath());
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getFreeBlocks();
        double memoryAvailaSDcard = (double) availableBlocks * (double) blockSize;
        return memoryAvailaSDcard - (1024d * 1024d * 10);
    }

    /**
     * Delete photo.
     * 
     * @param context
     *            the context
     * @param spath
     *            the spath
     * @return true, if successful
     */
    private static boolean deletePhoto(Context context, String spath) {
        // Removes the MediaStore entry whose _data equals the path, and deletes the file only if
        // that removed a row. A file that MediaStore does not index stays on disk and false is
        // returned. A null path also gives false.
        boolean result = false;
        try {
            if (spath != null) {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String where = "_data = ? ";
                Log.d(TAG, "delete file from attachment-spath:" + spath);
                int r = 0;
                r = context.getContentResolver().delete(uri, where, new String[] {
                    spath
                });
                Log.d(TAG, "delete file from attachment:result=" + r);
                if (r > 0) {
                    result = deleteFromSdcard(spath);
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }

    /**
     * Delete photo in sdcard.
     * 
     * @param context
     *            the context
     * @param sltPath
     *            the slt path
     * @return true, if successful
     */
    private static boolean deletePhotoListSDCard(Context context, ArrayList<String> sltPath) {
        // Runs one MediaStore delete with an IN list over all paths. If that removes any row,
        // every listed path is passed to deleteFromSdcard, including paths MediaStore did not
        // hold. The per-file results are ignored. A null or empty list gives false.
        Log.i(TAG, "deletePhotoListSDCard");
        boolean deleted = false;

        try {
            if (sltPath != null) {
                if(sltPath.isEmpty()){
                    return false;
                }
                String filterPath = "";
                String[] args = new String[sltPath.size()];
                for (int i = 0; i < sltPath.size(); i++) {
                    if (i == 0) {
                        filterPath += "?";
                    } else {
                        filterPath += ",?";
                    }
                    args[i] = String.valueOf(sltPath.get(i));
                }
                Log.d(TAG, "filterPath:" + filterPath);
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String where = "_data IN (" + filterPath + ")";
                Log.d(TAG, "delete file from attachment-spath:" + sltPath);
                int r = 0;
                r = context.getContentResolver().delete(uri, where, args);
                Log.d(TAG, "delete file from attachment:result=" + r);
                if (r > 0) {
                    for (int z = 0;z < sltPath.size(); z ++) {
                        deleteFromSdcard(sltPath.get(z));
                    }
                    deleted = true;
                } else {
                    deleted = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            deleted = false;
        }
        return deleted;
    }

    /**
     * Example: with 50 MiB free the limit is 40 MiB, so 41 MiB of stored data returns true. With
     * under 10 MiB free the limit is negative, so any size, even 0, returns true.
     */
    public boolean isMaxSDCard() throws NotFoundSDCardException {
        double folderSize = getFolderSize();
        double maxSdCard = getMaxSizeSdCard();
        if (folderSize >= maxSdCard) {
            return true;
        }
        return false;
    }

    /**
     * Gets the folder size.
     * 
     * @return the folder size
     */
    @Override
    public double getFolderSize() throws NotFoundSDCardException {
        // Returns 0 at once when the active account has no mails, even if photo files exist.
        // Otherwise it adds the sizes of the existing photo files to the SD database file's
        // length. Missing files add nothing.
        int numberMail = countMail();
        if (numberMail == 0) {
            return 0;
        }

        double sizeSdCard = 0;
        List<String> listFileAtt = getListPhotoPath();

        for (String path : listFileAtt) {
            File f = new File(path);
            if (f.exists()) {
                sizeSdCard = sizeSdCard + f.length();
            }
        }
        // The database file is looked up by a fixed name under Def.PATH_DATABASE_FOR_SDCARD.
        File database = new File(Def.PATH_DATABASE_FOR_SDCARD + File.separator + "Database_PhotoFrame");
        if (database.exists()) {
            sizeSdCard = sizeSdCard + database.length();
        }
        return sizeSdCard;
    }

    /**
     * Counts the active account's mail rows with count(*). Returns 0 with no active account or on
     * any error other than a missing card.
     */
    public int countMail() throws NotFoundSDCardException {
        int result = 0;
        Cursor c = null;
        MailAccount mailAccount = getAccountActive();
        if (mailAccount == null) {
            Log.w(TAG, "Has not account active!!!");
        } else {
            String accountId = mailAccount.getUserName();
            final Uri uri = Def.MAIL_CONTENT_URI;
            try {
                c = mContext.getContentResolver().query(uri, new String[] {
                    "count(*)"
                }, "user_id=?", new String[] {
                    accountId
                }, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        result = c.getInt(0);
                    }
                }
            } catch (NotFoundCardException e) {
                throw new NotFoundSDCardException();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ((c != null) && !c.isClosed()) {
                    c.close();
                }
            }
        }
        return result;
    }
    
    
    /**
     * Counts mail rows, not photo rows, whose sender is in the array for the active account, since
     * the query runs on the mail URI. The placeholders and args are built as in
     * getMailListBySenderList. There is no catch, so query exceptions reach the caller. The cursor
     * is closed in finally after getCount.
     */
    public int countPhotoBySenderMode(final String[] senderEmails) {
        MailAccount mailAccount = getAccountActive();
        if (mailAccount != null) {
            String accountId = mailAccount.getUserName();
            String filter = "";
            String[] args = new String[senderEmails.length + 1];
            for (int i = 0; i < senderEmails.length; i++) {
                if (i == 0) {
                    filter += "?";
                } else {
                    filter += ",?";
                }
                args[i] = String.valueOf(senderEmails[i]);
            }
            args[senderEmails.length] = accountId;
            Uri uriGetListMail = Def.MAIL_CONTENT_URI;
            Cursor cMail = mContext.getContentResolver().query(uriGetListMail, null,
                    "sender_mail_addr IN (" + filter + ") AND user_id=?", args, "mail_id desc");
            
            try {
                return cMail.getCount();
            } finally {
                cMail.close();
            }
        } else {
            Log.w(TAG, "Has not account active!!!");
            return 0;
        }
    }
    

    /**
     * Gets the list photo path.
     * 
     * @return the list photo path
     * @throws NotFoundSDCardException
     *             the not found sd card exception
     */
    private List<String> getListPhotoPath() throws NotFoundSDCardException {
        // Returns full paths of the active account's photo files, adding the attachment folder
        // prefix to each stored relative path. getFolderSize uses these to add up file sizes.
        Log.d(TAG, "getListPhotoPath");
        Cursor c = null;
        List<String> listPath = null;
        MailAccount mailAccount = getAccountActive();
        if (mailAccount == null) {
            Log.w(TAG, "Has not account active!!!");
            listPath = new ArrayList<String>();
        } else {
            String accountId = mailAccount.getUserName();
            listPath = new ArrayList<String>();
            try {
                Uri uri = Def.PHOTO_CONTENT_URI;
                c = mContext.getContentResolver().query(uri, new String[] {
                    "photo_path"
                }, "account_id=?", new String[] {
                    accountId
                }, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        do {
                            String filePath = c.getString(c
                                    .getColumnIndex("photo_path"));
                            filePath = Def.PATH_ATTACH_STORE + filePath;
                            listPath.add(filePath);
                        } while (c.moveToNext());
                    }
                }

            } catch (NotFoundCardException e) {
                throw new NotFoundSDCardException();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ((c != null) && !c.isClosed()) {
                    c.close();
                }
            }
            Log.d(TAG, "getListPhotoPath");
        }
        return listPath;
    }

    /**
     * Deletes the account row by name first, and only if that removed a row, deletes the related
     * rows through deleteMailAndPhotoByAccount. The result is true when the account row went,
     * whatever the second delete removed. Files on the card are not touched.
     */
    @Override
    public boolean deleteAccount(MailAccount mailAccount) {
        Log.d(TAG, ">>deleteAccount");
        boolean deleted = false;
        if (mailAccount == null) {
            Log.d(TAG, "Delete Account: Account is NULL");
        } else {
            String accountId = mailAccount.getUserName();
            AccountDatabaseAdapter lNECAdapter = null;
            try {
                lNECAdapter = new AccountDatabaseAdapter(mContext);
                lNECAdapter.open();
                int row = lNECAdapter.deleteAccountByName(accountId);
                // The adapter is closed before the ContentResolver delete, so the account database
                // is not held open during that second step.
                if (lNECAdapter != null) {
                    lNECAdapter.close();
                }
                if (row > 0) {
                    deleted = true;
                    Log.d(TAG, "Deleted account OK, now delete attachment relate");
                    int rowDeleted = deleteMailAndPhotoByAccount(accountId);
                    Log.d(TAG, "rowDeleted in Mail Table = " + rowDeleted);
                } else {
                    Log.d(TAG, "Deleted account failed, return immediately");
                    deleted = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (lNECAdapter != null) {
                    lNECAdapter.close();
                }
            }
            Log.d(TAG, "<<deleteAccount");
        }
        return deleted;
    }

    /**
     * Returns the active account's photos whose photo_time lies in the inclusive range, newest
     * photo_id first. Each photo's mail is loaded by getEmail, which adds an account lookup, a
     * mail query and a photo query per photo. With no active account the result is an empty list.
     */
    @Override
    public MailPhotoInfoList getPhotoListByDateRange(String fromDate, String toDate) {
        Log.d(TAG, ">>getPhotoListByDateRange");
        Cursor c = null;
        MailPhotoInfoList necPhotoList = null;
        MailAccount mailAccount = getAccountActive();
        if (mailAccount == null) {
            Log.w(TAG, "Has not account active!!!");
            necPhotoList = new MailPhotoInfoList();
        } else {
            String accountId = mailAccount.getUserName();
            necPhotoList = new MailPhotoInfoList();
            try {
                String whereClause = "photo_time >= ? and photo_time <= ? AND account_id=?";
                Uri uri = Def.PHOTO_CONTENT_URI;
                c = mContext.getContentResolver().query(uri, null, whereClause,
                        new String[] {
                            String.valueOf(fromDate), String.valueOf(toDate), accountId
                        },
                        "photo_id DESC");
                if (c.moveToFirst()) {
                    do {
                        MailPhotoInfo necPhotoInfo = new MailPhotoInfo();
                        String mailId = c.getString(c.getColumnIndex("mail_id"));
                        String photoID = c.getString(c.getColumnIndex("photo_id"));
                        String filePath = c.getString(c.getColumnIndex("photo_path"));
                        long sizePhoto = c.getLong(c.getColumnIndex("photo_size"));

                        // Set photo's geoPos
                        String geoPos = c.getString(c.getColumnIndex("geo_pos"));
                        necPhotoInfo.setGeoPos(geoPos);
                        String fileName = c.getString(c.getColumnIndex("file_name"));
                        long timeNumber = c.getLong(c.getColumnIndex("photo_time"));
                        Date takeDate = null;
                        if (timeNumber > 0) {
                            takeDate = new Date(timeNumber);
                        }
                        int readValue = c.getInt(c.getColumnIndex("photo_unread"));
                        boolean isTrue = (readValue == 0 ? true : false);
                        necPhotoInfo.setUnRead(isTrue);

                        // set photo's resolution
                        String resolution = c.getString(c.getColumnIndex("resolution"));
                        necPhotoInfo.setResolution(resolution);
                        necPhotoInfo.setPhotoID(photoID);
                        necPhotoInfo.setFilePath(Def.PATH_ATTACH_STORE + filePath);
                        necPhotoInfo.setMailId(mailId);
                        necPhotoInfo.setSize(sizePhoto);
                        necPhotoInfo.setFileName(fileName);
                        necPhotoInfo.setSelected((c.getInt(c
                                .getColumnIndex("selected")) == 0) ? false : true);
                        necPhotoInfo.setTakeDate(takeDate);
                        
                        MailInfo necMailInfo = getEmail(mailId);

                        necPhotoInfo.setMailInfo(necMailInfo);
                        necPhotoInfo.setMailId(mailId);
                        necPhotoList.add(necPhotoInfo);
                    } while (c.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if ((c != null) && !c.isClosed()) {
                    c.close();
                }
            }
            Log.d(TAG, "<<getPhotoListByDateRange");
        }

        return necPhotoList;
    }

    /**
     * Writes a photo's resolution text by id, with no account filter. Returns true when a row
     * changed. SQLException is only logged.
     */
    @Override
    public boolean updateResolution(String photoID, String resolution) {
        Log.d(TAG, ">>updateResolution");
        ContentValues values = null;
        int rowAffected = 0;
        values = new ContentValues();
        values.clear();
        values.put("resolution", resolution);
        try {
            rowAffected = mContext.getContentResolver().update(Def.PHOTO_CONTENT_URI, values,
                    "photo_id = ?", new String[] {
                        photoID
                    });
        } catch (SQLException e) {
            Log.d(TAG, "SQLException ");
        }
        Log.d(TAG, "<<updateResolution");
        return rowAffected > 0;
    }

    /**
     * Reads the emoji strings for the given type from EmojiAdapter's cursor, using column 0 of
     * each row. The cursor and adapter are closed in finally. Any error gives the list collected
     * so far.
     */
    @Override
    public List<String> getUnicodeEmoji(String type) {
        Log.d(TAG, ">>getUnicodeEmoji");
        EmojiAdapter lEmojiAdapter = null;
        Cursor lCSAccount = null;
        List<String> emojis = new ArrayList<String>();
        try {
            lEmojiAdapter = new EmojiAdapter(mContext);
            lEmojiAdapter.open();
            lCSAccount = lEmojiAdapter.getUnicodeEmoji(type);
            if (lCSAccount != null) {
                if (lCSAccount.moveToFirst()) {
                    do {
                        String unicode = lCSAccount.getString(0);
                        emojis.add(unicode);
                    } while (lCSAccount.moveToNext());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if ((lCSAccount != null) && !lCSAccount.isClosed()) {
                    lCSAccount.close();
                }

                if (lEmojiAdapter != null) {
                    lEmojiAdapter.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "<<getUnicodeEmoji");
        return emojis;
    }
}
