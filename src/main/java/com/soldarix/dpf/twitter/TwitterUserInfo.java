/*
 * Holds one Twitter user's data as plain mutable fields: id, name, thumbnail URL and local path,
 * latest tweet with its status id, a following flag, and creation time as text. TwitterService
 * receives instances from TwitterParser and checks getTwitterId to decide whether a request
 * succeeded. Every field starts as null or false, so callers must handle null from any getter.
 */
package com.soldarix.dpf.twitter;

public class TwitterUserInfo
{
	private String twitterId=null;
	private String username=null;
	private String thumbnailURL=null;
	private String thumbnailPath=null;
	private String tweet = null;
	private String statusId =null;
	private boolean following = false;
	private String createAt = null;
	
	public TwitterUserInfo()
	{
	}
	
	/**
	 * The arguments are in a different order from the field declarations, with statusId before
	 * tweet, so callers must pass them in this order.
	 */
	public TwitterUserInfo(String twitterId, String username, String thumbURL, String thumbPath, String statusId, String tweet, boolean following, String creatAt)
	{
		this.twitterId = twitterId;
		this.username = username;
		this.thumbnailURL = thumbURL;
		this.thumbnailPath = thumbPath;
		this.statusId = statusId;
		this.tweet = tweet;
		this.following = following;
		this.createAt =creatAt;
	}
	
	public String getTwitterId() {
		return twitterId;
	}
	public void setTwitterId(String twitterId) {
		this.twitterId = twitterId;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getThumbnailURL() {
		return thumbnailURL;
	}
	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}
	
	public String getTweet() {
		return tweet;
	}

	public void setTweet(String tweet) {
		this.tweet = tweet;
	}

	public void setThumbnailPath(String path) {
		this.thumbnailPath = path;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public void setStatusId(String statusId) {
		this.statusId = statusId;
	}

	public String getStatusId() {
		return statusId;
	}

	public void setFollowing(boolean following) {
	    this.following = following;
    }

    public boolean isFollowing() {
            return following;
    }

    /**
     * createAt is kept as an unparsed string; no date conversion happens here.
     */
    public void setCreateAt(String createAt) {
        this.createAt =createAt;
}

public String getCreateAt() {
        return createAt;
}
}
