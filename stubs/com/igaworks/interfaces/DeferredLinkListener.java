// Stand-in for the IGAWorks SDK's deferred deep link callback (com.igaworks.interfaces.DeferredLinkListener).
package com.igaworks.interfaces;

public interface DeferredLinkListener {
    void onReceiveDeeplink(String link);
}
