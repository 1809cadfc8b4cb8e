/*
 * Supplies Scribe with the three OAuth 1.0a URLs it needs, each built at call time from
 * Configuration.twitterUrl().
 */
package com.org.tokks.util;

import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.Token;

/**
 * The OAuth 1.0a endpoints of Twitter, under the Twitter base of Configuration. It signs the
 * Twitter calls and runs the Twitter login.
 */
public class YelpApi2 extends DefaultApi10a {

	@Override
	public String getRequestTokenEndpoint() {
		return Configuration.twitterUrl() + "oauth/request_token";
	}

	@Override
	public String getAccessTokenEndpoint() {
		return Configuration.twitterUrl() + "oauth/access_token";
	}

	@Override
	public String getAuthorizationUrl(Token requestToken) {
		return Configuration.twitterUrl() + "oauth/authorize?oauth_token=" + requestToken.getToken();
	}
}
