/*
 * Adds setters for seven protected fields of commons-pool's GenericKeyedObjectPool.Config; the
 * object then goes to RpcStubPool.init, which builds the pool from these fields.
 */
package com.ralvalor.cicssclient.rpcstubpool;

import org.apache.commons.pool.impl.GenericKeyedObjectPool;

/**
 * Settings of the keyed client pool; the fields left unset keep commons-pool's defaults.
 */
public class RpcStubPoolConfig extends GenericKeyedObjectPool.Config {

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }

    public void setMaxIdle(int maxIdle) {
        this.maxIdle = maxIdle;
    }

    public void setMaxWait(long maxWait) {
        this.maxWait = maxWait;
    }

    public void setTestWhileIdle(boolean testWhileIdle) {
        this.testWhileIdle = testWhileIdle;
    }

    public void setMinEvictableIdleTimeMillis(long minEvictableIdleTimeMillis) {
        this.minEvictableIdleTimeMillis = minEvictableIdleTimeMillis;
    }

    /**
     * When true, commons-pool validates each client through the factory as it is borrowed and
     * destroys one that fails.
     */
    public void setTestOnBorrow(boolean testOnBorrow) {
        this.testOnBorrow = testOnBorrow;
    }

    public void setTestOnReturn(boolean testOnReturn) {
        this.testOnReturn = testOnReturn;
    }
}
