/*
 * Sends commands to the TV service over the SkyApplication command channel; the call serializes
 * its parameter as the command body, and any exception while building the URI or executing is
 * logged and swallowed, so callers get no error back.
 */
package com.elraro.media.defines;

import android.util.Log;

import com.obbetia.framework.skysdk.ipc.SkyApplication;
import com.obbetia.framework.skysdk.ipc.SkyApplication.SkyCmdConnectorListener;
import com.obbetia.framework.skysdk.ipc.SkyCmdURI;
import com.obbetia.framework.skysdk.util.SkyObjectByteSerialzie;

/**
 * Commands to the TV service.
 */
public class SendCmdToTvService {

	/**
	 * A command URI is this prefix with the command name appended after "cmd=".
	 */
	private static final String cmdHeader = "elraro://com.elraro.tvservice/com.elraro.tvservice.TvService?cmd=";

	/**
	 * Sends the request, serialized, as the "res_conflict_solve" command.
	 */
	public static void resourceConflictSolve(SkyCmdConnectorListener listener, SystemApiParamResConflict param) {
		try {
			SkyCmdURI cmdURI = new SkyCmdURI(cmdHeader + "res_conflict_solve");
			SkyApplication.getApplication().execCommand(listener, cmdURI, SkyObjectByteSerialzie.toBytes(param));
		} catch (Exception e) {
			Log.e("SendCmdToTvService", "resourceConflictSolve failed", e);
		}
	}
}
