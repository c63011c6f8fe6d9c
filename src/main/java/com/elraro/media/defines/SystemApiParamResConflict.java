package com.elraro.media.defines;

import java.io.Serializable;

/**
 * What the TV service needs to free its resources before a player or an app starts.
 */
public class SystemApiParamResConflict implements Serializable {

	private static final long serialVersionUID = 1L;

	public String clsName;
	public String pkgName;
	public String intentAction;
	public String skyAction;
	public boolean isPlayer;
}
