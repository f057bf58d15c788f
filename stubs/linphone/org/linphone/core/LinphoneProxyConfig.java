// Stand-in for the legacy linphone API (org.linphone.core), which no registry serves: only the
// members the app calls. The account registered at the PBX, with its registration state.
package org.linphone.core;

public class LinphoneProxyConfig {
    private final LinphoneAddress address;
    LinphoneCore.RegistrationState state = LinphoneCore.RegistrationState.RegistrationNone;

    LinphoneProxyConfig(LinphoneAddress address) {
        this.address = address;
    }

    LinphoneAddress getAddress() {
        return address;
    }

    public boolean isRegistered() {
        return state == LinphoneCore.RegistrationState.RegistrationOk;
    }
}
