/*
 * Keeps the Facebook users chosen in the friend picker on the Application object, so one screen
 * can set the list and another can read it. The list is null until it is first set.
 */
package com.org.tokks.facebook;

import android.app.Application;

import com.facebook.model.GraphUser;

import java.util.List;

/**
 * The application; it holds the Facebook friends chosen in the friend picker.
 */
public class TokksFriendPickerApplication extends Application {
	private List<GraphUser> selectedUsers;

	public List<GraphUser> getSelectedUsers() {
		return selectedUsers;
	}

	public void setSelectedUsers(List<GraphUser> selectedUsers) {
		this.selectedUsers = selectedUsers;
	}
}
