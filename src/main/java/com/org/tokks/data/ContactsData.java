/*
 * Holds one contact record as kept in the contacts table: device contact details, Facebook and
 * Twitter identities and names, three picture blobs and a choice of which picture to show. The
 * COLUMN_ constants name the table's columns and are shared by ContactsTable for its schema,
 * inserts, updates and queries. The fields are plain values with matching getters and setters and
 * no checks.
 */
package com.org.tokks.data;

public class ContactsData {
	/**
	 * These column names serve as CREATE TABLE names, ContentValues keys and query projections.
	 * Renaming one changes the stored schema, which existing databases only pick up through
	 * onUpgrade.
	 */
	public static final String COLUMN_ID	= "id";
	public static final String COLUMN_CONTACT_ID = "contact_id";
	public static final String COLUMN_CONTACT_NAME = "contact_name";
	public static final String COLUMN_PHONE_MOBILE = "phone_mobile";
	public static final String COLUMN_PHONE_HOME = "phone_home";
	public static final String COLUMN_PHONE_WORK = "phone_work";
	public static final String COLUMN_CONTACT_EMAIL = "contact_email";
	public static final String COLUMN_FACEBOOK_ID = "contact_facebook_id";
	public static final String COLUMN_TWITTER_ID = "contact_twitter_id";
	public static final String COLUMN_CONTACT_PIC_URI = "contact_pic_uri";
	public static final String COLUMN_FB_NAME = "fb_name";
	public static final String COLUMN_FB_USERNAME = "fb_username";
	public static final String COLUMN_TWITTER_NAME = "twitter_name";
	public static final String COLUMN_FB_DP = "fb_dp";
	public static final String COLUMN_TWITTER_DP = "twitter_dp";
	public static final String COLUMN_CONTACT_ORG_ID = "contact_org_id";
	public static final String COLUMN_DP_ID = "dp_id";
	public static final String COLUMN_DP = "dp";

	/**
	 * Value of the autoincrement id column. It is read back from the table but never written by
	 * inserts or updates, which leave it to the database.
	 */
	private int columnId;
	/**
	 * This is -1 until set. contact_id is the key most ContactsTable updates, lookups and deletes
	 * match on, and the empty leading entry in getContacts keeps this -1.
	 */
	private int contactId = -1;
	/**
	 * This is the key that ContactsTable.updateContact matches rows by, instead of contact_id.
	 */
	private String contactOrgId;
	private String contactName;
	private String contactProfilePicUri;
	private String contactEmail;
	private String contactPhoneMobile;
	private String contactPhoneHome;
	private String contactPhoneWork;
	private String contactFacebookId;
	private String contactFacebookName;
	private String contactFacebookUserName;
	private String contactTwitterId;
	private String contactTwitterName;
	/**
	 * Picture blobs are stored as raw bytes. The getters and setters pass the same array reference
	 * through without copying.
	 */
	private byte[] contactFacebookDp;
	private byte[] contactTwitterDp;
	private byte[] contactDp;
	/**
	 * This is -1 until set. ContactsTable writes this value to dp_id in updateContact only when it
	 * is 0, in updateFacebookContact only when it is 1 and in updateTwitterContact only when it is
	 * 2. The insert methods and updateContacts write it unconditionally.
	 */
	private int displayPicId = -1;
	
	public byte[] getContactDp() {
		return contactDp;
	}
	public void setContactDp(byte[] contactDp) {
		this.contactDp = contactDp;
	}
	public String getContactFacebookName() {
		return contactFacebookName;
	}
	public void setContactFacebookName(String contactFacebookName) {
		this.contactFacebookName = contactFacebookName;
	}
	public byte[] getContactFacebookDp() {
		return contactFacebookDp;
	}
	public void setContactFacebookDp(byte[] contactFacebookDp) {
		this.contactFacebookDp = contactFacebookDp;
	}
	public String getContactTwitterName() {
		return contactTwitterName;
	}
	public void setContactTwitterName(String contactTwitterName) {
		this.contactTwitterName = contactTwitterName;
	}
	public byte[] getContactTwitterDp() {
		return contactTwitterDp;
	}
	public void setContactTwitterDp(byte[] contactTwitterDp) {
		this.contactTwitterDp = contactTwitterDp;
	}
	public int getColumnId() {
		return columnId;
	}
	public void setColumnId(int columnId) {
		this.columnId = columnId;
	}
	public String getContactOrgId() {
		return contactOrgId;
	}
	public void setContactOrgId(String contactOrgId) {
		this.contactOrgId = contactOrgId;
	}
	public String getContactPhoneMobile() {
		return contactPhoneMobile;
	}
	public void setContactPhoneMobile(String contactPhoneMobile) {
		this.contactPhoneMobile = contactPhoneMobile;
	}
	public String getContactPhoneWork() {
		return contactPhoneWork;
	}
	public void setContactPhoneWork(String contactPhoneWork) {
		this.contactPhoneWork = contactPhoneWork;
	}
	public String getContactPhoneHome() {
		return contactPhoneHome;
	}
	public void setContactPhoneHome(String contactPhoneHome) {
		this.contactPhoneHome = contactPhoneHome;
	}
	public String getContactEmail() {
		return contactEmail;
	}
	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}
	public int getContactId() {
		return contactId;
	}
	public void setContactId(int contactId) {
		this.contactId = contactId;
	}
	public String getContactName() {
		return contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public String getContactFacebookId() {
		return contactFacebookId;
	}
	public void setContactFacebookId(String contactFacebookId) {
		this.contactFacebookId = contactFacebookId;
	}
	public String getContactTwitterId() {
		return contactTwitterId;
	}
	public void setContactTwitterId(String contactTwitterId) {
		this.contactTwitterId = contactTwitterId;
	}
	public String getContactProfilePicUri() {
		return contactProfilePicUri;
	}
	public void setContactProfilePicUri(String contactProfilePicUri) {
		this.contactProfilePicUri = contactProfilePicUri;
	}
	public int getDisplayPicId() {
		return displayPicId;
	}
	public void setDisplayPicId(int displayPicId) {
		this.displayPicId = displayPicId;
	}
	public String getContactFacebookUserName() {
		return contactFacebookUserName;
	}
	public void setContactFacebookUserName(String contactFacebookUserName) {
		this.contactFacebookUserName = contactFacebookUserName;
	}
}
