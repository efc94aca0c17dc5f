/* Stand-in for the mediation host. */
package com.fyber.fairbid.ads;

public enum RequestFailure {
    INTERNAL, CONFIGURATION_ERROR, UNKNOWN, NO_FILL
}
