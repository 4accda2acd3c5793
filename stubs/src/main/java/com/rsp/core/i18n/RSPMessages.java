// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.i18n;

import com.rsp.core.base.exception.RSPException;

public class RSPMessages {

	public static RSPException newRspMsgEx(String message) {
		return new RSPException(message, "rsp.message", "message", message);
	}
}
