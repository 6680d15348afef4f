/*
 * A dialog that lists sender addresses obtained from MailController, each with a checkbox. The
 * constructor loads the addresses into mEmailList, marks those whose address already appears in
 * the caller's list, and wraps mEmailList in a SenderEmailAdapter. Checkbox taps, row taps,
 * check-all and clear-all change the SenderEmailInfo objects directly. Only OK copies the checked
 * entries back into the caller's list, which is the same object that was passed in, and then
 * dismisses; cancel leaves that list untouched.
 */
package jp.co.zallanor.npf.ui.management.mail;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.soldarix.lib.util.Log;
import com.soldarix.mail.controller.MailController;
import com.soldarix.mail.exception.NotFoundSDCardException;

import java.util.ArrayList;
import java.util.List;

import jp.co.zallanor.npf.data.photo.SenderEmailInfo;
import jp.co.zallanor.photoframe.R;

/**
 * sender email address picker 
 */
public class SenderEmailSelectorDlg extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener
{
    private static final String TAG = "SenderEmailSelectorDlg";
    private Context mContext;
    private ListView mSenderEmailList;

    private Button mOK;
    private Button mCancel;
    private Button mCheckAll;
    private Button mClearAll;
    /**
     * Every address shown in the list; the adapter holds this same list object.
     */
    private ArrayList<SenderEmailInfo> mEmailList = new ArrayList<SenderEmailInfo>();
    /**
     * The caller's list itself, not a copy; saveSenderEmailChecked clears and refills it.
     */
    private ArrayList<SenderEmailInfo> mEmailCheckedList = new ArrayList<SenderEmailInfo>();
    private SenderEmailAdapter mSenderEmailAdapter;
    /**
     * Set when the address list could not be read, so OK leaves the caller's selection as it was.
     */
    private boolean mSenderListUnavailable = false;

    private MailController necController;

    /**
     * constructor 
     * @param context Context
     * @param emailCheckedList ArrayList<SenderEmailInfo> 送信元メールアドレス情報一覧
     */
    public SenderEmailSelectorDlg(Context context, ArrayList<SenderEmailInfo> emailCheckedList)
    {
        super(context);
        this.mContext = context;
        necController = new MailController(mContext);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.sender_email_selector_dialog);
        setTitle(jp.co.zallanor.yubee.R.string.sender_email_address_title);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.ic_dialog_menu_generic);

        // Must be assigned before getSenderEmailList runs, because that method checks each address
        // against it.
        mEmailCheckedList = emailCheckedList;
        getSenderEmailList();

        mSenderEmailList = (ListView)findViewById(R.id.sender_email_selector_list);
        mSenderEmailList.setBackgroundColor(Color.WHITE);
        mOK = (Button)findViewById(R.id.ok);
        mCancel = (Button)findViewById(R.id.cancel);
        mCheckAll = (Button)findViewById(R.id.check_all);
        mClearAll = (Button)findViewById(R.id.clear_all);
        
        mSenderEmailList.setFocusable(true);
        mOK.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mCheckAll.setOnClickListener(this);
        mClearAll.setOnClickListener(this);
        mSenderEmailList.setOnItemClickListener(this);

        mSenderEmailAdapter = new SenderEmailAdapter(context, mEmailList);
        mSenderEmailList.setAdapter(mSenderEmailAdapter);
    }


    /**
     * get sender email address list
     */
    private void getSenderEmailList()
    {
        try
        {
            List<String> list = necController.getSenderEmailList();
            
            for(int i = 0; i < list.size(); i++)
            {
                String email = list.get(i);
                
                Log.d(TAG, "senderEmail:" + email);
                
                SenderEmailInfo emailInfo = new SenderEmailInfo();
                // ";"区切りなしの場合（メールアドレスのみ）
                if(email.indexOf(";") < 0)
                {
                    // With no ";" the whole string is the address and the sender name is null.
                    emailInfo.setSenderName(null);
                    emailInfo.setEmailAddress(email);
                }
                
                // list.get(i) 形式 "senderName;EmailAddress" 
                else 
                {
                    // For example, "Name;addr" gives name "Name" and address "addr"; any parts
                    // after a second ";" are dropped.
                    String[] info = email.split(";");
                    emailInfo.setSenderName(info[0]);
                    emailInfo.setEmailAddress(info[1]);
                }
                // The row starts checked when the caller's list already holds this address.
                boolean check = isEmailChecked(emailInfo);
                emailInfo.setCheck(check);
                
                mEmailList.add(emailInfo);
            }
        }
        catch (NotFoundSDCardException e)
        {
            // The list stays empty, or holds only the entries added before the exception. The flag
            // makes OK keep the caller's existing selection.
            mSenderListUnavailable = true;
            e.printStackTrace();
        }
    }
    
    /**
     * check email list
     * @return boolean
     */
    private boolean isEmailChecked(SenderEmailInfo emailInfo)
    {
        boolean ret = false;
        for(int i = 0; i < mEmailCheckedList.size(); i++)
        {
            SenderEmailInfo info = mEmailCheckedList.get(i);
            // Entries match by address alone, ignoring case and sender name, so "A@x" matches
            // "a@x".
            if(info.getEmailAddress().equalsIgnoreCase(emailInfo.getEmailAddress()))
            {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.ok:
                // Saved before dismiss, because the search dialog's dismiss listener reads the
                // list right away.
                saveSenderEmailChecked();
                dismiss();
                break;
                
            case R.id.cancel:
                // cancel() dismisses without saving, but the dismiss listener still fires.
                cancel();
                break;
                
            case R.id.check_all:
                checkAllEmail();
                break;
                
            case R.id.clear_all:
                clearAllEmail();
                break;                
        }
    }

    /**
     * clear all sender email checked status
     */
    private void clearAllEmail()
    {
        for(int i = 0; i < mSenderEmailAdapter.getCount(); i++)
        {
            SenderEmailInfo emailInfo = (SenderEmailInfo)mSenderEmailAdapter.getItem(i);
            emailInfo.setCheck(false);
        }
        // The refresh rebinds the visible rows to show the new states. Rebinding through setCheck
        // writes the same value back to each entry.
        mSenderEmailAdapter.notifyDataSetChanged();
    }

    /**
     * check all sender email 
     */
    private void checkAllEmail()
    {
        for(int i = 0; i < mSenderEmailAdapter.getCount(); i++)
        {
            SenderEmailInfo emailInfo = (SenderEmailInfo)mSenderEmailAdapter.getItem(i);
            emailInfo.setCheck(true);
        }
        mSenderEmailAdapter.notifyDataSetChanged();
    }
    
    /**
     * save sender email addresses checked status
     */
    public void saveSenderEmailChecked()
    {
        Log.i(TAG, "on saveSenderEmailSetting");
        if(mSenderListUnavailable)
        {
            return;
        }
        // Clearing the shared list empties the caller's selection in place. It is then refilled
        // with this dialog's checked entries, in display order.
        mEmailCheckedList.clear();

        for(int i = 0; i < mSenderEmailAdapter.getCount(); i++)
        {
            SenderEmailInfo emailInfo = (SenderEmailInfo)mSenderEmailAdapter.getItem(i);
            
            if(emailInfo.isCheck())
            {
                mEmailCheckedList.add(emailInfo);
            }
        }
    }
    
    /**
     * get checked email list
     * @return ArrayList<SenderEmailInfo> 
     */
    public ArrayList<SenderEmailInfo> getEmailCheckedList()
    {
        // The same object the constructor received, unless setEmailCheckedList has replaced it.
        return mEmailCheckedList;
    }
    
    /**
     * set checked email list
     * @param mEmailCheckedList ArrayList<SenderEmailInfo> 
     */
    public void setEmailCheckedList(ArrayList<SenderEmailInfo> mEmailCheckedList)
    {
        this.mEmailCheckedList = mEmailCheckedList;
    }
    
    /**
     * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        if(view != null)
        {
            if(view instanceof SenderEmailItemView)
            {
                // Toggles the entry behind the tapped row; the refresh below then redraws its
                // checkbox to match.
                SenderEmailItemView thumbView = (SenderEmailItemView)view;
                SenderEmailInfo emailInfo = (SenderEmailInfo)thumbView.getTag();
                boolean check = emailInfo.isCheck();
                emailInfo.setCheck(!check);
            }
            mSenderEmailAdapter.notifyDataSetChanged();
        }
    }
}
