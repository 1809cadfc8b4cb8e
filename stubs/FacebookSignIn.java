/*
 * Stand-in for Facebook's sign-in, which the SDK's LoginActivity runs on a phone: it leaves what a
 * login leaves behind, an open active session for an access token, which the SDK also caches.
 */
package stubs;

import android.content.Context;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Session;

public class FacebookSignIn {

	/** Signs in with a token that ApiServer's data gives to a user. */
	public static Session signIn(Context context, String token) {
		AccessToken accessToken = AccessToken.createFromExistingAccessToken(token, null, null,
				AccessTokenSource.FACEBOOK_APPLICATION_WEB, null);
		// Opens the session from the token alone, with no login screen.
		return Session.openActiveSessionWithAccessToken(context, accessToken, null);
	}
}
