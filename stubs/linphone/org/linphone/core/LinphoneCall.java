// Stand-in for the legacy linphone API (org.linphone.core), which no registry serves: only the
// members the app calls. One call; LinphoneCore moves it through its states.
package org.linphone.core;

import android.os.SystemClock;

public class LinphoneCall {
    public enum State {
        IncomingReceived, OutgoingInit, OutgoingRinging, Connected, StreamsRunning, Paused, Error, CallEnd, CallReleased
    }

    private final LinphoneCallLog callLog;
    private final boolean incoming;
    State state;
    /** elapsedRealtime at Connected and at the end; -1 until then. */
    long connectedAt = -1;
    long endedAt = -1;

    LinphoneCall(LinphoneAddress from, LinphoneAddress to, boolean incoming) {
        this.callLog = new LinphoneCallLog(from, to);
        this.incoming = incoming;
    }

    boolean isIncoming() {
        return incoming;
    }

    public LinphoneCallLog getCallLog() {
        return callLog;
    }

    public State getState() {
        return state;
    }

    /** Seconds since Connected (until the end); 0 for a call never answered. */
    public int getDuration() {
        if (connectedAt < 0) return 0;
        long end = endedAt < 0 ? SystemClock.elapsedRealtime() : endedAt;
        return (int) ((end - connectedAt) / 1000);
    }

    @Override
    public String toString() {
        return "LinphoneCall[" + callLog.getFrom() + " -> " + callLog.getTo() + ", " + state + "]";
    }
}
