// Stand-in for the legacy linphone API (org.linphone.core), which no registry serves: only the
// members the app calls. A SIP address sip:user@domain.
package org.linphone.core;

public class LinphoneAddress {
    private final String userName;
    private final String domain;

    LinphoneAddress(String userName, String domain) {
        this.userName = userName;
        this.domain = domain;
    }

    /** Reads "sip:user@domain" (the "sip:" and the user are optional). */
    static LinphoneAddress parse(String uri) {
        String s = uri.startsWith("sip:") ? uri.substring(4) : uri;
        int at = s.indexOf('@');
        return at < 0 ? new LinphoneAddress("", s) : new LinphoneAddress(s.substring(0, at), s.substring(at + 1));
    }

    public String getUserName() {
        return userName;
    }

    String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        return "sip:" + userName + "@" + domain;
    }
}
