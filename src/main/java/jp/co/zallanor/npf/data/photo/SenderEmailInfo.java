/*
 * Holds a sender's name and email address with a check flag that starts false. Name and address
 * stay null until set, and nothing here links the three values.
 */
package jp.co.zallanor.npf.data.photo;

public class SenderEmailInfo
{
	private String senderName;
	private boolean isCheck;
	private String emailAddress;
	
	public SenderEmailInfo()
	{
		this.isCheck = false;
	}

	public String getSenderName()
	{
		return senderName;
	}

	public void setSenderName(String senderName)
	{
		this.senderName = senderName;
	}

	public boolean isCheck()
	{
		return isCheck;
	}

	public void setCheck(boolean isCheck)
	{
		this.isCheck = isCheck;
	}

	public String getEmailAddress()
	{
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress)
	{
		this.emailAddress = emailAddress;
	}
}
