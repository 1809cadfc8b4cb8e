/*
 * Holds one Facebook friend's id, display name, username and decoded profile picture in plain
 * mutable fields. Every field is null until set, and no setter checks its input.
 */
package com.org.tokks.data;

import android.graphics.Bitmap;

/**
 * One Facebook friend in FacebookContactsList.
 */
public class FacebookContact {
	private String id;
	private String name;
	private String username;
	/**
	 * Keeps the decoded Bitmap in memory rather than a picture address.
	 */
	private Bitmap profilePic;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public Bitmap getProfilePic() {
		return profilePic;
	}
	public void setProfilePic(Bitmap profilePic) {
		this.profilePic = profilePic;
	}
}
