// Stand-in for the legacy linphone API (org.linphone.core), which no registry serves. Pbx is not
// part of that API: it is the other side of the line, kept in memory. It is the one entry
// through which a run or a test acts as the remote party:
//   Pbx.callIn("0912345678")  a remote party calls the registered account (IncomingReceived);
//   Pbx.answer() / Pbx.refuse()  the remote party answers (Connected) or refuses (Error "Busy Here")
//                                the outgoing call that rings;
//   Pbx.hangUp()               the remote party hangs up (CallEnd, CallReleased);
//   Pbx.refuseRegistration("manager", "Forbidden")  the registrar refuses that user with the message.
// Every account with a non-empty HA1 registers unless refused. Listener calls arrive on the main
// looper (idle it in Robolectric tests).
package org.linphone.core;

import java.util.HashMap;
import java.util.Map;

public final class Pbx {
    private static final Map<String, String> refusals = new HashMap<>();
    private static LinphoneCore registered;

    private Pbx() {
    }

    /** A remote party calls this account; null when no account is registered or it is busy. */
    public static LinphoneCall callIn(String from) {
        return registered == null ? null : registered.incoming(from);
    }

    /** The called party answers the outgoing call; false when no call rings. */
    public static boolean answer() {
        return registered != null && registered.remoteAnswer();
    }

    /** The called party refuses the outgoing call; false when no call rings. */
    public static boolean refuse() {
        return registered != null && registered.remoteRefuse();
    }

    /** The remote party ends (or, ringing, cancels) the current call; false when there is none. */
    public static boolean hangUp() {
        return registered != null && registered.remoteHangUp();
    }

    /** From now on the registrar answers REGISTER of this user with message (null: accept again). */
    public static void refuseRegistration(String user, String message) {
        if (message == null) refusals.remove(user);
        else refusals.put(user, message);
    }

    /** Forgets refusals and the registered account. */
    public static void reset() {
        refusals.clear();
        registered = null;
    }

    /** The registrar: null when accepted, else the failure message. */
    static String register(LinphoneCore core, String user, String ha1) {
        String refusal = refusals.get(user);
        if (refusal == null && (ha1 == null || ha1.isEmpty())) refusal = "Forbidden";
        if (refusal == null) registered = core;
        else unregister(core);
        return refusal;
    }

    static void unregister(LinphoneCore core) {
        if (registered == core) registered = null;
    }
}
