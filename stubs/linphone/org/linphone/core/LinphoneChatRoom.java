// Stand-in for the legacy linphone API (org.linphone.core), which no registry serves: only the
// members the app calls. LinphoneChatRoom is only a parameter type of LinphoneCoreListener.
package org.linphone.core;

public interface LinphoneChatRoom {
}
