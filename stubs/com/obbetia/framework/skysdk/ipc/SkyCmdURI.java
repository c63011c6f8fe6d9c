package com.obbetia.framework.skysdk.ipc;

import java.net.URI;
import java.net.URISyntaxException;

/**
 * Stand-in for the TV system SDK's command address: elraro://<package>/<class>?cmd=<command>.
 */
public class SkyCmdURI {

	public static class SkyCmdPathErrorException extends Exception {
		public SkyCmdPathErrorException(String message) {
			super(message);
		}
	}

	private final String packageName;
	private final String className;
	private final String cmd;

	public SkyCmdURI(String uri) throws URISyntaxException, SkyCmdPathErrorException {
		URI parsed = new URI(uri);
		String query = parsed.getQuery();
		if (query == null || !query.startsWith("cmd=") || query.length() == 4) {
			throw new SkyCmdPathErrorException("no cmd in " + uri);
		}
		packageName = parsed.getHost();
		className = parsed.getPath().substring(1);
		cmd = query.substring(4);
	}

	public String getPackageName() {
		return packageName;
	}

	public String getClassName() {
		return className;
	}

	public String getCmd() {
		return cmd;
	}
}
