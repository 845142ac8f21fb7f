/* Stand-in for the framework com.caltadex.core (not in the tree): the access key of a request and the action URL it calls. */
package com.caltadex.core.action;

public class AccessKeyActionInfo {
	private final String accessKey;
	private final String url;

	public AccessKeyActionInfo(String accessKey, String url) {
		this.accessKey = accessKey;
		this.url = url;
	}

	public String getAccessKey() {
		return accessKey;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "accessKey=" + accessKey + ", url=" + url;
	}
}
