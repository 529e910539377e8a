package com.microblink.linking.web

import com.microblink.linking.WebProxy
import com.microblink.logcat.LogcatManager.Companion.event
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.SocketAddress

/**
 * Builds an InetSocketAddress from host and port, which may try to resolve the host name.
 */
internal fun WebProxy.toSocketAddress(): SocketAddress {
    val socketAddress = InetSocketAddress(host.name, port.address)
    event().debug { "Inet Socket Address $socketAddress" }
    return socketAddress
}

/**
 * Wraps the proxy address in a java.net.Proxy, HTTP unless another type is passed; no proxy gives a direct connection.
 */
internal fun WebProxy?.toProxy(type: Proxy.Type = Proxy.Type.HTTP): Proxy {
    val proxy = if (this == null) Proxy.NO_PROXY else Proxy(type, toSocketAddress())
    event().debug { "Proxy Information $proxy" }
    return proxy
}
