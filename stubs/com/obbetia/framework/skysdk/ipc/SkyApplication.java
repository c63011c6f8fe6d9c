package com.obbetia.framework.skysdk.ipc;

import com.obbetia.framework.skysdk.logger.SkyLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;

/**
 * Stand-in for the TV system SDK's command bus between programs. No other program of the system
 * runs here, so a command goes to the peer registered in this process for the URI's package, and
 * its reply comes back; with no peer the command is logged and the reply is null.
 */
public class SkyApplication {

	public interface SkyCmdConnectorListener {
	}

	private static final SkyApplication application = new SkyApplication();

	private final Map<String, BiFunction<SkyCmdURI, byte[], byte[]>> peers = new HashMap<String, BiFunction<SkyCmdURI, byte[], byte[]>>();

	public static SkyApplication getApplication() {
		return application;
	}

	/**
	 * Plays the program of that package: it receives each command sent there. A null peer removes
	 * it.
	 */
	public synchronized void register(String packageName, BiFunction<SkyCmdURI, byte[], byte[]> peer) {
		if (peer == null) {
			peers.remove(packageName);
		} else {
			peers.put(packageName, peer);
		}
	}

	public byte[] execCommand(SkyCmdConnectorListener listener, SkyCmdURI uri, byte[] body) {
		BiFunction<SkyCmdURI, byte[], byte[]> peer;
		synchronized (this) {
			peer = peers.get(uri.getPackageName());
		}
		if (peer == null) {
			SkyLogger.i("SkyApplication", "no peer for " + uri.getPackageName() + "/" + uri.getClassName() + " cmd=" + uri.getCmd());
			return null;
		}
		return peer.apply(uri, body);
	}
}
