/* Stand-in for the mediation host. */
package com.fyber.fairbid.common.lifecycle;

public class DisplayOptions {
}
