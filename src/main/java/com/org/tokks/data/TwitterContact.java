/*
 * Carries one Twitter user between TwitterContactsTable and the screens. updateContacts stores
 * idStr, name, screenName and both picture URLs on the row whose contact id equals id, and
 * getContactWrtId fills them back. profilePic never reaches the table.
 */
package com.org.tokks.data;

import android.graphics.Bitmap;

/**
 * One Twitter user in TwitterContactsList. Name and screen name stay null until the user has been
 * looked up.
 */
public class TwitterContact {
	/**
	 * The value matched against the table's contact_id column; 0 until set.
	 */
	private int id;
	private String idStr;
	private String name;
	private String screenName;
	/**
	 * The picture URLs are stored as text columns, while the Bitmap below exists only in memory.
	 */
	private String profileDp;
	private String profileDpHttps;
	private Bitmap profilePic;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getIdStr() {
		return idStr;
	}
	public void setIdStr(String idStr) {
		this.idStr = idStr;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getScreenName() {
		return screenName;
	}
	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}
	public String getProfileDp() {
		return profileDp;
	}
	public void setProfileDp(String profileDp) {
		this.profileDp = profileDp;
	}
	public String getProfileDpHttps() {
		return profileDpHttps;
	}
	public void setProfileDpHttps(String profileDpHttps) {
		this.profileDpHttps = profileDpHttps;
	}
	public Bitmap getProfilePic() {
		return profilePic;
	}
	public void setProfilePic(Bitmap profilePic) {
		this.profilePic = profilePic;
	}
}
