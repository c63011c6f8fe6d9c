package com.elraro.media.api;

/**
 * The skyAction JSON of a request: what kind of action, its target and parameters.
 */
public class ClientAction {

	public enum actType {
		apk, command, playerActivity, playerBroadcast, http
	}

	public String actionType;
	public String actionTarget;
	public String actionParams;
	public String actionTargetParams;
}
