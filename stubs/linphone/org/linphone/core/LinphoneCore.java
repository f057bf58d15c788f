// Stand-in for the legacy linphone API (org.linphone.core), which no registry serves: only the
// members the app calls. A SIP core kept in memory: one account (proxy config) registered at the
// in-memory Pbx and at most one call. Its state changes at once; the listener hears of each change
// later on the main looper, as a real core calls it from iterate().
package org.linphone.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

public class LinphoneCore {
    public enum RegistrationState {
        RegistrationNone, RegistrationProgress, RegistrationOk, RegistrationCleared, RegistrationFailed
    }

    /**
     * No constants here, unlike the real API, which names the core's global states.
     */
    public enum GlobalState {
    }

    public enum RemoteProvisioningState {
    }

    public enum AuthMethod {
    }

    public enum EcCalibratorStatus {
    }

    public enum LogCollectionUploadState {
    }

    private final LinphoneCoreListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LinphoneAuthInfo> authInfos = new ArrayList<>();
    private LinphoneProxyConfig proxy;
    private LinphoneCall call;
    private String ring = "";
    private boolean speaker;
    private boolean micMuted;
    private boolean destroyed;

    LinphoneCore(LinphoneCoreListener listener) {
        this.listener = listener;
    }

    /**
     * Only stores the path; no ringtone is played on an incoming call, unlike a real core.
     */
    public void setRing(String path) {
        ring = path;
    }

    public String getRing() {
        return ring;
    }

    // ---- account ----

    public void addAuthInfo(LinphoneAuthInfo info) {
        authInfos.add(info);
    }

    public void clearAuthInfos() {
        authInfos.clear();
    }

    /**
     * Only the identity is used; proxy, route and enableRegister are ignored, unlike a real core,
     * which builds the account from them.
     */
    public LinphoneProxyConfig createProxyConfig(String identity, String proxy, String route, boolean enableRegister) {
        return new LinphoneProxyConfig(LinphoneAddress.parse(identity));
    }

    /** The core keeps one account: the one added last, which registers at once. */
    public void addProxyConfig(LinphoneProxyConfig cfg) {
        proxy = cfg;
        register();
    }

    public LinphoneProxyConfig getDefaultProxyConfig() {
        return proxy;
    }

    /** Drops the account; a registered one is unregistered (RegistrationCleared). */
    public void clearProxyConfigs() {
        LinphoneProxyConfig cfg = proxy;
        proxy = null;
        if (cfg != null && cfg.isRegistered()) {
            Pbx.unregister(this);
            registrationState(cfg, RegistrationState.RegistrationCleared, "Unregistration done");
        }
    }

    public void refreshRegisters() {
        if (proxy != null) register();
    }

    private void register() {
        LinphoneProxyConfig cfg = proxy;
        String user = cfg.getAddress().getUserName();
        String ha1 = null;
        for (LinphoneAuthInfo info : authInfos) {
            if (info.username.equals(user)) ha1 = info.ha1;
        }
        registrationState(cfg, RegistrationState.RegistrationProgress, "Registration in progress");
        String refusal = Pbx.register(this, user, ha1);
        if (refusal == null) {
            registrationState(cfg, RegistrationState.RegistrationOk, "Registration successful");
        } else {
            registrationState(cfg, RegistrationState.RegistrationFailed, refusal);
        }
    }

    // ---- calls ----

    public LinphoneCall getCurrentCall() {
        return call;
    }

    /** Calls a number or SIP user at the account's domain; without a registered account it fails. */
    public LinphoneCall invite(String to) {
        LinphoneAddress self = proxy != null ? proxy.getAddress() : new LinphoneAddress("", "");
        LinphoneCall c = new LinphoneCall(self, new LinphoneAddress(to, self.getDomain()), false);
        call = c;
        callState(c, LinphoneCall.State.OutgoingInit, "Starting outgoing call");
        if (proxy == null || !proxy.isRegistered()) {
            end(c, LinphoneCall.State.Error, "Not registered");
        } else {
            callState(c, LinphoneCall.State.OutgoingRinging, "Remote ringing");
        }
        return c;
    }

    public void acceptCall(LinphoneCall c) {
        if (c == call && c.state == LinphoneCall.State.IncomingReceived) connect(c);
    }

    public void terminateCall(LinphoneCall c) {
        if (c == call) end(c, LinphoneCall.State.CallEnd, "Call terminated");
    }

    public void terminateAllCalls() {
        if (call != null) terminateCall(call);
    }

    public void pauseCall(LinphoneCall c) {
        if (c == call && (c.state == LinphoneCall.State.StreamsRunning)) {
            callState(c, LinphoneCall.State.Paused, "Call paused");
        }
    }

    public void resumeCall(LinphoneCall c) {
        if (c == call && c.state == LinphoneCall.State.Paused) {
            callState(c, LinphoneCall.State.StreamsRunning, "Streams running");
        }
    }

    /**
     * Only sets a flag; no audio is routed to the speaker, unlike a real core.
     */
    public void enableSpeaker(boolean on) {
        speaker = on;
    }

    public boolean isSpeakerEnabled() {
        return speaker;
    }

    /**
     * Only sets a flag; no microphone is muted, unlike a real core.
     */
    public void muteMic(boolean muted) {
        micMuted = muted;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    /** Stops the core: no more listener calls, the account leaves the Pbx. */
    public void destroy() {
        destroyed = true;
        call = null;
        Pbx.unregister(this);
    }

    // ---- what the Pbx (the other side) does to this core ----

    LinphoneAddress account() {
        return proxy != null && proxy.isRegistered() ? proxy.getAddress() : null;
    }

    LinphoneCall incoming(String from) {
        if (call != null || account() == null) return null;
        LinphoneCall c = new LinphoneCall(new LinphoneAddress(from, account().getDomain()), account(), true);
        call = c;
        callState(c, LinphoneCall.State.IncomingReceived, "Incoming call");
        return c;
    }

    boolean remoteAnswer() {
        if (call == null || call.state != LinphoneCall.State.OutgoingRinging) return false;
        connect(call);
        return true;
    }

    boolean remoteRefuse() {
        if (call == null || call.state != LinphoneCall.State.OutgoingRinging) return false;
        end(call, LinphoneCall.State.Error, "Busy Here");
        return true;
    }

    boolean remoteHangUp() {
        if (call == null) return false;
        end(call, LinphoneCall.State.CallEnd, "Call terminated");
        return true;
    }

    private void connect(LinphoneCall c) {
        c.connectedAt = SystemClock.elapsedRealtime();
        callState(c, LinphoneCall.State.Connected, "Connected");
        callState(c, LinphoneCall.State.StreamsRunning, "Streams running");
    }

    private void end(LinphoneCall c, LinphoneCall.State state, String message) {
        c.endedAt = SystemClock.elapsedRealtime();
        call = null;
        callState(c, state, message);
        callState(c, LinphoneCall.State.CallReleased, "Call released");
    }

    // ---- listener, on the main looper ----

    private void registrationState(LinphoneProxyConfig cfg, RegistrationState state, String message) {
        cfg.state = state;
        post(() -> listener.registrationState(this, cfg, state, message));
    }

    private void callState(LinphoneCall c, LinphoneCall.State state, String message) {
        c.state = state;
        post(() -> listener.callState(this, c, state, message));
    }

    private void post(Runnable r) {
        handler.post(() -> {
            if (!destroyed) r.run();
        });
    }
}
