// Stand-in for the legacy linphone API (org.linphone.core), which no registry serves: only the
// members the app calls. Credentials of one SIP account (user name and HA1 hash).
package org.linphone.core;

public class LinphoneAuthInfo {
    final String username;
    final String ha1;
    final String domain;

    LinphoneAuthInfo(String username, String ha1, String domain) {
        this.username = username;
        this.ha1 = ha1;
        this.domain = domain;
    }
}
