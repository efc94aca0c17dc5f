/* Stand-in for the mediation host. */
package com.fyber.fairbid.mediation.pmn;

public class ProgrammaticSessionInfo {
    private final String appId;
    private final String sessionId;

    public ProgrammaticSessionInfo(String appId, String sessionId) {
        this.appId = appId;
        this.sessionId = sessionId;
    }

    public String getAppId() {
        return appId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
