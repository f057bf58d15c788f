// Stand-in for the legacy linphone API (org.linphone.core), which no registry serves: only the
// members the app calls. The log of one call: who called whom, and its id.
package org.linphone.core;

import java.util.UUID;

public class LinphoneCallLog {
    private final LinphoneAddress from;
    private final LinphoneAddress to;
    private final String callId = UUID.randomUUID().toString();

    LinphoneCallLog(LinphoneAddress from, LinphoneAddress to) {
        this.from = from;
        this.to = to;
    }

    public LinphoneAddress getFrom() {
        return from;
    }

    public LinphoneAddress getTo() {
        return to;
    }

    public String getCallId() {
        return callId;
    }
}
