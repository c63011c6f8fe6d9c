package com.obbetia.framework.skysdk.message;

import android.net.Uri;

/**
 * Stand-in for the TV system SDK's message constants: the Uri that client apps insert their
 * messages at, which is MsgProvider's insertmessage path.
 */
public class MessageInfo {

	public static final Uri MSGINSERTURI = Uri.parse("content://com.elraro.messag.ProviderAuth/insertmessage");
}
