/*
 * Holds the consumer key pair that Scribe signs Twitter requests with, and two lookups of server
 * bases that fall back to the public hosts when their property is unset.
 */
package com.org.tokks.util;

/**
 * The app's Twitter credentials and the bases of the servers that the code calls. Each base is
 * read from a Java system property when it is used, so a run can point the code at other servers.
 */
public class Configuration {
	// The app's own credentials from Twitter's developer site, for the owner to fill in.
	public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

	/** The Twitter API base, ending in "/". */
	public static String twitterUrl() {
		// Read on every call, never cached, so a property set later takes effect on the next call.
		// YelpApi2 appends paths such as "oauth/request_token" directly, so an override must keep
		// the trailing "/".
		return System.getProperty("tokks.twitter.url", "https://api.twitter.com/");
	}

	/** The Facebook Graph base, ending in "/". */
	public static String facebookUrl() {
		return System.getProperty("tokks.facebook.url", "https://graph.facebook.com/");
	}
}
