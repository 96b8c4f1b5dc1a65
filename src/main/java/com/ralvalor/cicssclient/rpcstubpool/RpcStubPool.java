/*
 * Holds pooled Thrift clients in a commons-pool GenericKeyedObjectPool, whose factory creates,
 * validates and destroys them for each key. init has to succeed first, since pool stays null until
 * then. A caller borrows with getResource and hands each client back once: through returnResource
 * when it can be reused, or through returnBrokenResource, which invalidates it so the factory
 * destroys it. destroy closes the whole pool.
 */
package com.ralvalor.cicssclient.rpcstubpool;

import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keyed pool of Thrift clients, one key a service name of DefaultValues.
 */
public class RpcStubPool {
    /**
     * Decremented by RpcStubPoolFactory.destroyObject for each client it closes; nothing here
     * increments it.
     */
    public static AtomicInteger iNum = new AtomicInteger(0);

    private static Logger logger = LoggerFactory.getLogger(RpcStubPool.class);

    private GenericKeyedObjectPool<String, Object> pool = null;

    /**
     * Builds the pool from the factory and config; a failure is logged with reqId and reported as
     * false rather than thrown.
     */
    public boolean init(long reqId, RpcStubPoolConfig config, RpcStubPoolFactory factory) {
        String logFlag = "RpcStubPool.init";
        try {
            pool = new GenericKeyedObjectPool<String, Object>(factory, config);
            return true;
        } catch (Exception e) {
            logger.error("[lid:{}][{}] pool init failed! detail: {}", reqId, logFlag, e);
            return false;
        }
    }

    /**
     * Errors from borrowing, such as a failing factory or a wait past maxWait, reach the caller as
     * exceptions.
     */
    public Object getResource(long reqId, String key) throws Exception {
        return pool.borrowObject(key);
    }

    public void returnResource(long reqId, String key, Object obj) {
        String logFlag = "RpcStubPool.returnResource";
        if (obj == null) {
            return;
        }
        try {
            pool.returnObject(key, obj);
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] return failed! key:{} detail: {}", reqId, logFlag, key, e);
        }
    }

    public void returnBrokenResource(long reqId, String key, Object obj) {
        String logFlag = "RpcStubPool.returnBrokenResource";
        if (obj == null) {
            return;
        }
        try {
            pool.invalidateObject(key, obj);
        } catch (Exception e) {
            logger.warn("[lid:{}][{}] invalidate failed! key:{} detail: {}", reqId, logFlag, key, e);
        }
    }

    public void destroy(long reqId) throws Exception {
        pool.close();
    }
}
