/*
 * Callback that takes an SFBaseMessage describing a TCP server disconnection.
 */
package com.garsadex.sdk.base;

/**
 * 隧道（TCP 服务）断开监听器。
 */
public interface SFTcpServerDisconnectListener {
    void onTcpServerDisconnected(SFBaseMessage message);
}
