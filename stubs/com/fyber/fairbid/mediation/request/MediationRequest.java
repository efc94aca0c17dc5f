/* Stand-in for the mediation host. */
package com.fyber.fairbid.mediation.request;

public class MediationRequest {
}
