/* Stand-in for the mediation host. */
package com.fyber.fairbid.mediation;

public class MediationResult {
}
