package com.ralvalor.cicssclient.rpcstubpool;

import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;

/**
 * A pooled Thrift client with the transport it talks through and the socket beneath that
 * transport (the same object in plain socket mode).
 */
public class RpcClientInfo<T> {
    private final T client;
    private final TTransport transport;
    private final TSocket tsocket;

    public RpcClientInfo(T client, TTransport transport, TSocket tsocket) {
        this.client = client;
        this.transport = transport;
        this.tsocket = tsocket;
    }

    /**
     * The same socket as the transport in plain socket mode; otherwise the socket under the
     * transport, kept so it stays reachable.
     */
    public T getClient() {
        return client;
    }

    public TTransport getTTransport() {
        return transport;
    }

    public TSocket getTSocket() {
        return tsocket;
    }
}
