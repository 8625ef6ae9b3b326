package com.elvator.common;

/**
 * The user's edition. The phone app that knows it cannot be reached here, so it is the charity
 * (unpaid) edition.
 */
public class UserInfo {
	public boolean isCharityEdition() {
		return true;
	}
}
