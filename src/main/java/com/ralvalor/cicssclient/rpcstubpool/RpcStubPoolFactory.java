/*
 * Creates, health-checks and closes pooled Thrift client connections for a keyed object pool, one
 * key per remote service. makeObject opens a socket to the configured host and port, wraps it in a
 * framed transport unless the server mode is the thread-pool mode, binds a multiplexed protocol
 * named by the key, and stores the stub, transport and socket in an RpcClientInfo. validateObject
 * checks the raw socket and then round-trips an echo call. destroyObject closes the transport and
 * decrements RpcStubPool.iNum. The shared logId counter tags log lines and echo requests in all
 * three methods.
 */
package com.ralvalor.cicssclient.rpcstubpool;

import com.ralvalor.cicssclient.common.DefaultValues;
import com.ralvalor.cicssclient.common.ReturnValues;
import com.ralvalor.cicssclient.thriftstub.ConferenceStub;
import com.ralvalor.cicssclient.thriftstub.FileStub;
import com.ralvalor.cicssclient.thriftstub.ManageStub;
import com.ralvalor.cicssclient.thriftstub.ThirdStub;
import com.ralvalor.cicssclient.thriftstub.VoteStub;
import com.ralvalor.thrift.datatype.ResStr;

import java.net.Socket;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.transport.layered.TFramedTransport;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Pool Factory which instantiate rpc service object
 *
 */
public class RpcStubPoolFactory extends BaseKeyedPoolableObjectFactory<String, Object> {
    /**
     * These connection settings are fixed at construction and apply to every object this factory
     * makes. timeout is passed to TSocket as its timeout in milliseconds, and serverMode selects
     * the transport layering.
     */
    private final String host;
    private final int port;
    private final int serverMode;
    private final int timeout;

    /**
     * Shared sequence used as the id in log lines and echo requests. It starts at -1. Each
     * validation adds one on entry and one more before the echo, so the first validation that
     * reaches the echo sends id 1. A failed open and the destruction of a null object each
     * subtract one.
     */
    public AtomicInteger logId = new AtomicInteger(-1);

    private static Logger logger = LoggerFactory.getLogger(RpcStubPoolFactory.class);

    private String getClassName() { return "RpcStubPoolFactory";}

    public RpcStubPoolFactory(String host, int port, int mode, int timeout) {
        this.host = host;
        this.port = port;
        this.serverMode = mode;
        this.timeout = timeout;
    }

    /**
     * Reports whether the java.net.Socket under a TSocket can still carry traffic. It must be
     * non-null, bound, connected and not closed, with neither direction shut down; a null socket
     * yields false.
     */
    public boolean checkSocket(Socket socket) {
        if (socket != null && socket.isBound() && !socket.isClosed()
                && socket.isConnected() && !socket.isInputShutdown()
                && !socket.isOutputShutdown()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds one connected client for the service named by key. Thread-pool mode talks over the
     * raw TSocket. Nonblocking and threaded-selector modes need length-prefixed frames, so the
     * socket is wrapped in TFramedTransport. In every mode the TSocket is also kept on its own, so
     * validateObject can inspect its socket under the framing.
     */
    @Override
    public Object makeObject(String key) throws Exception {
        String logFlag = getClassName() + ".makeObject";
        TTransport transport = null;
        TBinaryProtocol protocol = null;
        TSocket tsocket = null;
        //thread pool
        if (this.serverMode == DefaultValues.SERVER_MODE_THREAD_POOL) {
            tsocket = new TSocket(host, port, timeout);
            transport = tsocket;
            protocol = new TBinaryProtocol(transport);
        } else if (this.serverMode == DefaultValues.SERVER_MODE_NONBLOCK
                || this.serverMode == DefaultValues.SERVER_MODE_THREADEDSELECTOR) {
            tsocket = new TSocket(host, port, timeout);
            transport = new TFramedTransport(tsocket);
            protocol = new TBinaryProtocol(transport);
        }
        // The key doubles as the multiplexed service name, so each call on this client is routed
        // to the server processor registered under the same string, for example fileOperate.
        TMultiplexedProtocol multiPro = new TMultiplexedProtocol(protocol, key);
        try {
            Object rpctype = null;
            // Each case wraps the stub with the transport and raw socket, then opens the transport
            // before the pool receives the object. A key that matches no service constant opens
            // nothing and returns null.
            switch (key) {
                case DefaultValues.CICSS_FILE_SERVICE:
                    rpctype = new RpcClientInfo<>(new FileStub.Client(multiPro), transport, tsocket);
                    ((RpcClientInfo<FileStub.Client>) rpctype).getTTransport().open();
                    break;
                case DefaultValues.CICSS_CONFERENCE_SERVICE:
                    rpctype = new RpcClientInfo<>(new ConferenceStub.Client(multiPro), transport, tsocket);
                    ((RpcClientInfo<ConferenceStub.Client>) rpctype).getTTransport().open();
                    break;
                case DefaultValues.CICSS_THIRD_SERVICE:
                    rpctype = new RpcClientInfo<>(new ThirdStub.Client(multiPro), transport, tsocket);
                    ((RpcClientInfo<ThirdStub.Client>) rpctype).getTTransport().open();
                    break;
                case DefaultValues.CICSS_VOTE_SERVICE:
                    rpctype = new RpcClientInfo<>(new VoteStub.Client(multiPro), transport, tsocket);
                    ((RpcClientInfo<VoteStub.Client>) rpctype).getTTransport().open();
                    break;
                case DefaultValues.CICSS_MANAGE_SERVICE:
                    rpctype = new RpcClientInfo<>(new ManageStub.Client(multiPro), transport, tsocket);
                    ((RpcClientInfo<ManageStub.Client>) rpctype).getTTransport().open();
                    break;
                default:
                    break;
            }
            return rpctype;
        } catch (TTransportException e) {
            // A failed open is logged and becomes a null return instead of an exception, so the
            // pool can hold a null object. validateObject and destroyObject both handle null
            // separately.
            logger.warn("[lid:{}][{}]getTTransport failed! TTransportException detail: {}", logId.getAndDecrement(), logFlag, e);
            return null;
        }
    }

    /**
     * Decides whether a pooled client is still usable. A null object fails at once. For a known
     * service key the socket state is checked first, which avoids a network call on a dead
     * connection. Then an echo of "ok" must come back with res equal to ReturnValues.SUCCESS and
     * with the same text. Any exception, including a failed cast or a Thrift error during the
     * echo, marks the object invalid.
     */
    @Override
    public boolean validateObject(String key, Object obj) {
        String logFlag = getClassName() + ".validateObject";
        logId.getAndIncrement();
        if(obj == null) {
            logger.warn("[lid:{}][{}]Object is empty!", logId.get(), logFlag);
            return false;
        } else {
            try {
                ResStr resStr;
                switch (key) {
                    case DefaultValues.CICSS_FILE_SERVICE:
                        RpcClientInfo<FileStub.Client> rpcec = (RpcClientInfo<FileStub.Client>) obj;
                        if(!checkSocket(rpcec.getTSocket().getSocket())) {
                            logger.warn("[lid:{}][{}] checkSocket fail!", logId.get(), logFlag);
                            return false;
                        }
                        // The echo gets a fresh id. If logId was 4 before this call, the entry
                        // increment made it 5 and this one makes it 6, and 6 is the id sent.
                        logId.getAndIncrement();
                        resStr = rpcec.getClient().echo(logId.longValue(), logFlag, "ok");
                        if (resStr.res != ReturnValues.SUCCESS) {
                            logger.warn("[lid:{}][{}] err result!", logId.get(), logFlag);
                            return false;
                        }
                        // Both conditions must hold: a SUCCESS code whose value is anything other
                        // than "ok" still marks the connection invalid.
                        return "ok".equals(resStr.value);
                    case DefaultValues.CICSS_CONFERENCE_SERVICE:
                        RpcClientInfo<ConferenceStub.Client> cfcec = (RpcClientInfo<ConferenceStub.Client>) obj;
                        if(!checkSocket(cfcec.getTSocket().getSocket())) {
                            logger.warn("[lid:{}][{}] checkSocket fail!", logId.get(), logFlag);
                            return false;
                        }
                        logId.getAndIncrement();
                        resStr = cfcec.getClient().echo(logId.longValue(), logFlag, "ok");
                        if (resStr.res != ReturnValues.SUCCESS) {
                            logger.warn("[lid:{}][{}] err result!", logId.get(), logFlag);
                            return false;
                        }
                        return "ok".equals(resStr.value);
                    case DefaultValues.CICSS_THIRD_SERVICE:
                        RpcClientInfo<ThirdStub.Client> thcec = (RpcClientInfo<ThirdStub.Client>) obj;
                        if(!checkSocket(thcec.getTSocket().getSocket())) {
                            logger.warn("[lid:{}][{}] checkSocket fail!", logId.get(), logFlag);
                            return false;
                        }
                        logId.getAndIncrement();
                        resStr = thcec.getClient().echo(logId.longValue(), logFlag, "ok");
                        if (resStr.res != ReturnValues.SUCCESS) {
                            logger.warn("[lid:{}][{}] err result!", logId.get(), logFlag);
                            return false;
                        }
                        return "ok".equals(resStr.value);
                    case DefaultValues.CICSS_VOTE_SERVICE:
                        RpcClientInfo<VoteStub.Client> vocec = (RpcClientInfo<VoteStub.Client>) obj;
                        if(!checkSocket(vocec.getTSocket().getSocket())) {
                            logger.warn("[lid:{}][{}] checkSocket fail!", logId.get(), logFlag);
                            return false;
                        }
                        logId.getAndIncrement();
                        resStr = vocec.getClient().echo(logId.longValue(), logFlag, "ok");
                        if (resStr.res != ReturnValues.SUCCESS) {
                            logger.warn("[lid:{}][{}] err result!", logId.get(), logFlag);
                            return false;
                        }
                        return "ok".equals(resStr.value);
                    case DefaultValues.CICSS_MANAGE_SERVICE:
                        RpcClientInfo<ManageStub.Client> managec = (RpcClientInfo<ManageStub.Client>) obj;
                        if(!checkSocket(managec.getTSocket().getSocket())) {
                            logger.warn("[lid:{}][{}] checkSocket fail!", logId.get(), logFlag);
                            return false;
                        }
                        logId.getAndIncrement();
                        resStr = managec.getClient().echo(logId.longValue(), logFlag, "ok");
                        if (resStr.res != ReturnValues.SUCCESS) {
                            logger.warn("[lid:{}][{}] err result!", logId.get(), logFlag);
                            return false;
                        }
                        return "ok".equals(resStr.value);
                    // Keys outside the five service names skip the socket and echo checks and
                    // defer to the base class.
                    default:
                        return super.validateObject(key, obj);
                }
            } catch (Exception e) {
                logger.warn("[lid:{}][{}]validateObject fail! Exception detail:{}", logId.get(), logFlag, e);
                return false;
            }
        }
    }

    /**
     * Closes the connection behind a pooled client. The transport closed is the one stored at
     * creation: the framed wrapper or the bare socket, depending on server mode. A null object is
     * logged and returns early, so it skips the counter decrement at the end.
     */
    @Override
    public void destroyObject(String key, Object obj) throws Exception {
        String logFlag = getClassName() + ".destroyObject";
        if (obj == null) {
            logger.warn("[lid:{}][{}]Object is empty!", logId.getAndDecrement(), logFlag);
            return;
        } else {
            switch (key) {
                case DefaultValues.CICSS_FILE_SERVICE:
                    RpcClientInfo<FileStub.Client> rpcec = (RpcClientInfo<FileStub.Client>) obj;
                    rpcec.getTTransport().close();
                    break;
                case DefaultValues.CICSS_CONFERENCE_SERVICE:
                    RpcClientInfo<ConferenceStub.Client> cfcec = (RpcClientInfo<ConferenceStub.Client>) obj;
                    cfcec.getTTransport().close();
                    break;
                case DefaultValues.CICSS_THIRD_SERVICE:
                    RpcClientInfo<ThirdStub.Client> thcec = (RpcClientInfo<ThirdStub.Client>) obj;
                    thcec.getTTransport().close();
                    break;
                case DefaultValues.CICSS_VOTE_SERVICE:
                    RpcClientInfo<VoteStub.Client> vocec = (RpcClientInfo<VoteStub.Client>) obj;
                    vocec.getTTransport().close();
                    break;
                case DefaultValues.CICSS_MANAGE_SERVICE:
                    RpcClientInfo<ManageStub.Client> managec = (RpcClientInfo<ManageStub.Client>) obj;
                    managec.getTTransport().close();
                    break;
                default:
                    break;
            }
        }
        // Runs for every non-null object, including keys that match no service and close nothing,
        // so RpcStubPool.iNum drops by one for each such destroy.
        RpcStubPool.iNum.decrementAndGet();
    }

}
