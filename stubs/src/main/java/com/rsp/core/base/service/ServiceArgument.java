// Stand-in for the planning agent (host), kept in stubs/: not the agent's own code.
package com.rsp.core.base.service;

import java.io.Serializable;

public interface ServiceArgument extends Serializable {
}
