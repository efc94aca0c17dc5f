/* Stand-in for the mediation host. */
package com.fyber.fairbid.mediation;

public enum Network {
    TAPJOY
}
