// Stand-in for the legacy linphone API (org.linphone.core), which no registry serves: only the
// members the app calls. Makes the in-memory LinphoneCore and its credentials.
package org.linphone.core;

public class LinphoneCoreFactoryImpl {
    private static final LinphoneCoreFactoryImpl INSTANCE = new LinphoneCoreFactoryImpl();

    public static LinphoneCoreFactoryImpl instance() {
        return INSTANCE;
    }

    public LinphoneCore createLinphoneCore(LinphoneCoreListener listener, Object context) {
        return new LinphoneCore(listener);
    }

    public LinphoneAuthInfo createAuthInfo(String username, String userid, String passwd, String ha1, String realm, String domain) {
        return new LinphoneAuthInfo(username, ha1, domain);
    }
}
