/*
 * Callbacks for the three binary event kinds. When called by EventDecoder, they run on its worker
 * thread.
 */
package com.zenvivik.bleclient.protocol.decode;

import com.zenvivik.protocol.event.authorize.AuthorizeEvent;
import com.zenvivik.protocol.event.inputmethod.InputMethodEvent;
import com.zenvivik.protocol.event.version.VersionEvent;

public interface EventListener {
    void onAuthorizeEvent(AuthorizeEvent event);

    void onInputMethodEvent(InputMethodEvent event);

    void onVersionEvent(VersionEvent event);
}
