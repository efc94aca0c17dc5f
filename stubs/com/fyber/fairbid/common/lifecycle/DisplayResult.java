/* Stand-in for the mediation host. */
package com.fyber.fairbid.common.lifecycle;

public enum DisplayResult {
    SUCCESS, NOT_READY
}
