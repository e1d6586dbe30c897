/*
 * Callback of Utility.facebookLogin, which casts the calling activity to this interface.
 */
package com.dalrivo.logic;

import com.facebook.model.GraphUser;

/**
 * Told the result of a Facebook login.
 */
public interface IFacebookListener {

	void onLoginSucceed(GraphUser user);

	void onLoginFailed(boolean withMessage);
}
