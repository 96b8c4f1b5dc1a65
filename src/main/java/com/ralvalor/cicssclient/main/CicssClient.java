/*
 * Wraps a pool of Thrift RPC clients so callers can invoke remote file, conference, third-party,
 * vote and management operations and get a Result back instead of handling Thrift exceptions. A
 * constructor fixes the host, port, server mode, timeout and pool settings. init then builds an
 * RpcStubPoolFactory and an RpcStubPool from them, and every service method depends on that pool.
 * Each call borrows a client under a string key that picks the service, invokes one remote method,
 * turns the ResStr reply into a Result, and gives the client back in a finally block, or as broken
 * if Thrift threw. shutDown destroys the pool.
 */
package com.ralvalor.cicssclient.main;

import com.ralvalor.cicssclient.common.DefaultValues;
import com.ralvalor.cicssclient.common.ReturnValues;
import com.ralvalor.cicssclient.common.Utils;
import com.ralvalor.cicssclient.rpcstubpool.RpcClientInfo;
import com.ralvalor.cicssclient.rpcstubpool.RpcStubPool;
import com.ralvalor.cicssclient.rpcstubpool.RpcStubPoolConfig;
import com.ralvalor.cicssclient.rpcstubpool.RpcStubPoolFactory;
import com.ralvalor.cicssclient.thriftstub.ConferenceStub;
import com.ralvalor.cicssclient.thriftstub.FileStub;
import com.ralvalor.cicssclient.thriftstub.ManageStub;
import com.ralvalor.cicssclient.thriftstub.ThirdStub;
import com.ralvalor.cicssclient.thriftstub.VoteStub;
import com.ralvalor.thrift.datatype.ResStr;

import java.nio.ByteBuffer;
import java.util.Map;

import org.apache.thrift.TException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CicssClient{
	
	/**
	 * Shared by all instances. Every log line carries the request id in a [lid:...] tag followed
	 * by the method's logFlag, so one call can be followed through its borrow, reply and return.
	 */
	private static Logger logger = LoggerFactory.getLogger(CicssClient.class);
	
	/**
	 * Created by init from the host, port, server mode and timeout fields. It stays null until
	 * init runs, and each init call replaces it.
	 */
	private RpcStubPoolFactory rpcfactory = null;
	
	/**
	 * Null until init and again after a successful shutDown. Every service method uses it
	 * directly, including in its catch and finally blocks, so init must have returned true before
	 * any of them is called.
	 */
	private RpcStubPool rpcstubpool = null;
	
	/**
	 * Starts as a fresh RpcStubPoolConfig. The first two constructors tune this instance, while
	 * the five-argument constructor replaces it with the caller's object.
	 */
	private RpcStubPoolConfig config = new RpcStubPoolConfig();
	
	/**
	 * Passed unchanged to the factory by init. The two-argument constructor never sets it, so
	 * there it keeps the int default of 0.
	 */
	private int timeout;
	
	/**
	 * Kept unless the five-argument constructor supplies another mode; init logs it and hands it
	 * to the factory.
	 */
	private int serverMode = DefaultValues.SERVER_MODE_THREADEDSELECTOR;
	
	/**
	 * Every constructor overwrites this, so the empty string is never the host that init uses.
	 */
	private String sHost = "";
	
	/**
	 * Likewise overwritten by every constructor; -1 is only the value before the constructor body
	 * runs.
	 */
	private int sPort = -1;
	
	/**
	 * Uses the default server mode and leaves timeout at 0. Its pool settings are the same fixed
	 * set as in the three-argument constructor.
	 */
	public CicssClient(String serverHost, int serverPort){
		sHost = serverHost;
		sPort = serverPort;
		// Fixed pool limits: 1000 for max active and 100 for max idle, 3000 as the max wait when
		// borrowing, and 3600000 as the minimum evictable idle time, which is one hour if read as
		// milliseconds as the setter name says.
		config.setMaxActive(1000);
		config.setMaxIdle(100);
		config.setMaxWait(3000);
		config.setTestWhileIdle(false);
		config.setMinEvictableIdleTimeMillis(3600000);
		// Of the three test flags only test-on-borrow is on, so checks run when getServiceClient
		// takes a client, not while it sits idle or when it is returned.
		config.setTestOnBorrow(true);
		config.setTestOnReturn(false);
	}
	
	/**
	 * Same fixed pool settings as the two-argument constructor, plus an explicit timeout that init
	 * passes to the factory.
	 */
	public CicssClient(String serverHost, int serverPort, int timeout){
		sHost = serverHost;
		sPort = serverPort;
		this.timeout = timeout;
		config.setMaxActive(1000);
		config.setMaxIdle(100);
		config.setMaxWait(3000);
		config.setTestWhileIdle(false);
		config.setMinEvictableIdleTimeMillis(3600000);
		config.setTestOnBorrow(true);
		config.setTestOnReturn(false);
	}
	
	/**
	 * Takes the pool settings as one object from the caller instead of applying the fixed limits.
	 * The reference is stored as given, so changes the caller makes to that object before init are
	 * what the pool sees.
	 */
	public CicssClient(String serverHost, int serverPort, int serverMode, RpcStubPoolConfig config, int timeout){
		this.timeout = timeout;
		this.config = config;
		this.serverMode = serverMode;
		sHost = serverHost;
		sPort = serverPort;
	}
	
	/**
	 * reqId only tags the log lines. Calling init again builds a new factory and pool and
	 * overwrites both fields without calling destroy on the previous pool.
	 */
	public boolean init(long reqId)
	{
		String logFlag = "CicssClient.init";
		
		logger.info("[lid:{}][{}] serverHost:{} " +
				"serverPort:{} serverMode:{}", new Object[]{reqId, logFlag, sHost, sPort, serverMode});
		rpcfactory = new RpcStubPoolFactory(sHost, sPort, serverMode, timeout);
		
		// The pool is created after the factory because its init call receives that factory
		// together with config.
		rpcstubpool = new RpcStubPool();
		// init pool resource
		if (!rpcstubpool.init(reqId, config, rpcfactory)) {
			logger.error("[lid:{}]  rpcpool init failed!", reqId);
			return false;
		}
		return true;
	}

	/**
	 * Borrows the object registered under key, for example "fileOperate", and casts it to the
	 * caller's expected RpcClientInfo type. The type argument is unchecked at runtime. If key and
	 * T do not match, the failure appears only where the caller uses getClient() as its declared
	 * stub type, as a ClassCastException. Any exception while borrowing is logged with its stack
	 * trace, the object is handed back as broken, and null is returned, which every caller turns
	 * into INNER_ERROR.
	 */
	@SuppressWarnings("unchecked")
	private <T> RpcClientInfo<T> getServiceClient(long reqId, String key){
		// Log lines from this helper carry the tag FProcessorClient.getServiceClient, not this
		// class's name.
		String logFlag = "FProcessorClient.getServiceClient";
		
		Object rpcconnect = null;
		try {
			// If getResource throws, rpcconnect is still null, so the broken-resource call below
			// receives null. It holds the borrowed object only when the cast to RpcClientInfo
			// fails.
			rpcconnect = rpcstubpool.getResource(reqId, key);
			return (RpcClientInfo<T>) rpcconnect;
		} catch (Exception e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", new Object[]{reqId, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(reqId, key, rpcconnect);
			return null;
		}
	}
	
	/**
	 * Every service method follows the same pattern. A null client returns 553 without calling the
	 * server. A reply of 200 is logged at info level with its value, and any other code at warn
	 * level. A TException hands the client back as broken and returns 553. The finally block runs
	 * on every exit path, including the early 553 return, so the pool key it uses must equal the
	 * key the client was borrowed with.
	 */
	public Result<String> uploadFile(long logIndex, String caller, String ticket, String authorization, String files, String ext){
		String logFlag = "uploadFile";
		// ci starts null so the finally block has a defined value to hand back when borrowing
		// fails or yields null.
		RpcClientInfo<FileStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			
			// "fileOperate" selects the file-service clients. The same literal appears again in
			// the catch and finally blocks, and all three must match or a client goes back under
			// the wrong key.
			ci = getServiceClient(logIndex, "fileOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			// Only a TException from this call is caught. A RuntimeException from the stub
			// propagates to the caller, and finally still returns ci to the pool as a normal
			// resource.
			res = ci.getClient().uploadFile(logIndex, caller, ticket, authorization, files, ext);
			// This test decides only the log level. The Result below is built the same way for
			// success and failure codes, so callers must check its code themselves.
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			// This method and most others copy res.ext into the Result as a third argument.
			// importByExcel, getFilePath and getInviteCodeLog use the two-argument form and drop
			// it.
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "fileOperate", ci);
			// Clearing ci after the broken return stops the finally block from returning the same
			// client a second time as healthy; finally then receives null.
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			// On the normal path this is what gives the live client back. Without it, every call
			// would keep a client checked out until the pool's active limit was reached.
			rpcstubpool.returnResource(logIndex, "fileOperate", ci);
		}
	}
	
	/**
	 * Sends the whole files map, names mapped to ByteBuffer contents, in one call to the file
	 * service. The Result carries only the code and value, not res.ext.
	 */
	public Result<String> importByExcel(long logIndex, String caller, String ticket, Long serviceId, Integer serviceType, Integer type, Map<String, ByteBuffer> files, String ext){
		String logFlag = "importByExcel";
		RpcClientInfo<FileStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "fileOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			// The ByteBuffers are handed to the Thrift stub as they are, so their position and
			// limit at call time decide which bytes are written.
			res = ci.getClient().importByExcel(logIndex, caller, ticket, serviceId, serviceType, type, files, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "fileOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "fileOperate", ci);
		}
	}
		
	/**
	 * Returns at once when there is no pool, so calls before init or after a successful shutDown
	 * do nothing. The field is cleared only after destroy completes. If destroy throws, the error
	 * is logged, the field stays set, and a later call tries destroy again.
	 */
	public void shutDown(long reqId)
	{
		String logFlag = "CicssClient.shutDown";
		if (rpcstubpool == null) {
			return;
		}
		try {
			rpcstubpool.destroy(reqId);
			rpcstubpool = null;
		} catch (Exception ex) {
			logger.error("[lid:{}][{}]exception happened while shutting down rpcstubpool...",
					reqId, logFlag);
		}
	}
	
	/**
	 * Looks up by the boxed fileId on the file service. Like importByExcel it uses the
	 * two-argument Result, so callers get no ext data from this call even if the server sent some.
	 */
	public Result<String> getFilePath(long logIndex, String caller, String ticket, String authorization, Long fileId, String ext){
		String logFlag = "getFilePath";
		RpcClientInfo<FileStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "fileOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().getFilePath(logIndex, caller, ticket, authorization, fileId, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "fileOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "fileOperate", ci);
		}
	}

	/**
	 * serviceId, serviceType and randomCode are primitives here, unlike the boxed service fields
	 * of importByExcel, so null cannot reach the stub through them. res.ext is dropped from the
	 * Result.
	 */
	public Result<String> getInviteCodeLog(long logIndex, String caller, String ticket, long serviceId, int serviceType, int randomCode, String ext){
		String logFlag = "getInviteCodeLog";
		RpcClientInfo<FileStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "fileOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().getInviteCodeLog(logIndex, caller, ticket, serviceId, serviceType, randomCode, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "fileOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "fileOperate", ci);
		}
	}
	
	/**
	 * Borrows under "conferenceOperate", so ci is typed ConferenceStub.Client. currentPage,
	 * pageSize and search are forwarded unchanged, with no range checks on this side.
	 */
	public Result<String> exportSign(long logIndex, String caller, String ticket, long conferenceId, int currentPage,
			int pageSize, String search, String ext){
		String logFlag = "exportSign";
		RpcClientInfo<ConferenceStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "conferenceOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().exportSign(logIndex, caller, ticket, conferenceId, currentPage, pageSize, search, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "conferenceOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "conferenceOperate", ci);
		}
	}

	public Result<String> exportConferenceUsers(long logIndex, String caller, String ticket, long conferenceId, String ext){
		String logFlag = "exportConferenceUsers";
		RpcClientInfo<ConferenceStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "conferenceOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			// Calls the stub's getConferenceUsers, not an export method. It fills the parameters
			// between conferenceId and ext with the fixed values 1, 1, 1, -1, -1 and an empty
			// string, so callers cannot change them through this method.
			res = ci.getClient().getConferenceUsers(logIndex, caller, ticket, conferenceId, 1, 1, 1, -1,-1,"", ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "conferenceOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "conferenceOperate", ci);
		}
	}
	
	/**
	 * Delegates to the stub's shareConferenceUser, singular, on the conference clients, forwarding
	 * the conference and file ids as given.
	 */
	public Result<String> shareConferenceUsers(long logIndex, String caller, String ticket, long conferenceId, long fileId, String ext){
		String logFlag = "shareConferenceUsers";
		RpcClientInfo<ConferenceStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "conferenceOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().shareConferenceUser(logIndex, caller, ticket, conferenceId, fileId, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "conferenceOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "conferenceOperate", ci);
		}
	}
	
	/**
	 * A plain conference lookup under "conferenceOperate". The whole ResStr, ext included, becomes
	 * the Result.
	 */
	public Result<String> getConferenceInfo(long logIndex, String caller, String ticket, long conferenceId, String ext){
		String logFlag = "getConferenceInfo";
		RpcClientInfo<ConferenceStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "conferenceOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().getConferenceInfo(logIndex, caller, ticket, conferenceId, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "conferenceOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "conferenceOperate", ci);
		}
	}
	
	/**
	 * Like getEncryptFileInfo, it sends no ticket or authorization, only caller, fileId and ext.
	 */
	public Result<String> getFileInfo(long logIndex, String caller, long fileId, String ext){
		String logFlag = "getFileInfo";
		RpcClientInfo<FileStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "fileOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().getFileInfo(logIndex, caller, fileId, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "fileOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "fileOperate", ci);
		}
	}
	
	/**
	 * Takes the same kind of fileId as getFileInfo, adds ticket and authorization, and calls the
	 * stub's getFileInfoWithPdf.
	 */
	public Result<String> getFileInfoWithPdf(long logIndex, String caller, String ticket, String authorization, long fileId, String ext){
		String logFlag = "getFileInfoWithPdf";
		RpcClientInfo<FileStub.Client> ci = null;
		ResStr res = new ResStr() ;
		try {
			ci = getServiceClient(logIndex, "fileOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res =  ci.getClient().getFileInfoWithPdf(logIndex, caller, ticket, authorization, fileId, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "fileOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "fileOperate", ci);
		}
	}
	/**
	 * The first of four methods that borrow under "thirdOperate" with ThirdStub.Client. json is
	 * sent as one string, with no parsing or checking here.
	 */
	public Result<String> authorizeEcms(long logIndex, String caller, String json, String ext){
		String logFlag = "authorizeEcms";
		RpcClientInfo<ThirdStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "thirdOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().authorizeEcms(logIndex, caller, json, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
		}
	}
	
	/**
	 * Mirrors authorizeEcms but calls the stub's authorizeEcss. Both borrow under the same
	 * "thirdOperate" key, so that literal must stay identical in try, catch and finally.
	 */
	public Result<String> authorizeEcss(long logIndex, String caller, String json, String ext){
		String logFlag = "authorizeEcss";
		RpcClientInfo<ThirdStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "thirdOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().authorizeEcss(logIndex, caller, json, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
		}
	}
	
	/**
	 * Forwards code, expires and state unchanged. expires is a primitive long, so the stub never
	 * receives null for it.
	 */
	public Result<String> loginByEcms(long logIndex, String caller, String code, long expires, String state, String ext){
		String logFlag = "loginByEcms";
		RpcClientInfo<ThirdStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "thirdOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().loginByEcms(logIndex, caller, code, expires, state, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
		}
	}
	
	/**
	 * Same as loginByEcms except for the extra cardId, which goes between state and ext in the
	 * stub call.
	 */
	public Result<String> loginByEcss(long logIndex, String caller, String code, long expires, String state, String cardId, String ext){
		String logFlag = "loginByEcss";
		RpcClientInfo<ThirdStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "thirdOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().loginByEcss(logIndex, caller, code, expires, state, cardId, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}] exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "thirdOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "thirdOperate", ci);
		}
	}
	
	/**
	 * The only method that uses the "voteOperate" key with VoteStub.Client. Its stub call is named
	 * exportVoteResult, and the catch and finally blocks repeat the same key.
	 */
	public Result<String> exportVoteRet(long logIndex, String caller, String ticket, long conferenceId, long voteId, String ext){
		String logFlag = "exportVoteRet";
		RpcClientInfo<VoteStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "voteOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().exportVoteResult(logIndex, caller, ticket, conferenceId, voteId, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}]  exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "voteOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "voteOperate", ci);
		}
	}
	
	/**
	 * 获取扩容信息
	 *
	 * @param logIndex
	 * @param caller
	 * @param ticket
	 * @param authorization
	 * @param companyId
	 * @param ext
	 * @return
	 */
	public Result<String> getCompanyExtend(long logIndex, String caller, String ticket, String authorization, long companyId, String ext){
		String logFlag = "getCompanyExtend";
		RpcClientInfo<FileStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			// Borrows a FileStub client under "fileOperate" although the lookup is by companyId,
			// so it shares that key with the file calls.
			ci = getServiceClient(logIndex, "fileOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().getCompanyExtend(logIndex, caller, ticket, authorization, companyId, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}]  exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "fileOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "fileOperate", ci);
		}
	}
	
	/**
	 * fileInfo travels as a single string with no ticket or authorization; its content is left to
	 * the server.
	 */
	public Result<String> updatePdfInfo(long logIndex, String caller, String fileInfo, String ext){
		String logFlag = "updatePdfInfo";
		RpcClientInfo<FileStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "fileOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().updatePdfInfo(logIndex, caller, fileInfo, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}]  exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "fileOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "fileOperate", ci);
		}
	}
	
	/**
	 * The eight values after caller are forwarded to the stub in the same order, so any change to
	 * this parameter list must be mirrored in the call. fileId is a String here, unlike the Long
	 * or long file ids of the other methods.
	 */
	public Result<String> saveUserFaceRef(long logIndex, String caller, String ticket, Long companyId, String account, String faceUserId, String fileId, String faceToken, String type, String ext ){
		String logFlag = "saveUserFaceRef";
		RpcClientInfo<FileStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "fileOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().saveUserFaceRef(logIndex, caller, ticket, companyId, account, faceUserId, fileId, faceToken, type, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}]  exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "fileOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "fileOperate", ci);
		}
	}
	
	/**
	 * 根据账号获取用户信息
	 *
	 * @param logIndex
	 * @param caller
	 * @param ticket
	 * @param account
	 * @param ext
	 * @return
	 */
	public Result<String> getUserInfoByAccount(long logIndex, String caller, String ticket, String account, String ext){
		String logFlag = "getUserInfoByAccount";
		RpcClientInfo<FileStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			// Even this user lookup borrows a FileStub client under "fileOperate". Key and stub
			// type must stay paired, or the unchecked cast in getServiceClient fails only at the
			// call.
			ci = getServiceClient(logIndex, "fileOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().getUserInfoByAccount(logIndex, caller, ticket, account, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}]  exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "fileOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "fileOperate", ci);
		}
	}
	
	/**
	 * One of two methods on the "manageOperate" clients, typed ManageStub.Client. It sends only
	 * caller, ticket and ext.
	 */
	public Result<String> ecssSync(long logIndex, String caller, String ticket, String ext){
		String logFlag = "ecssSync";
		RpcClientInfo<ManageStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "manageOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().ecssSync(logIndex, caller, ticket, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}]  exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "manageOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "manageOperate", ci);
		}
	}
	
	/**
	 * mailInfo is forwarded as one string under "manageOperate". The outcome comes back only
	 * through res.res and res.value.
	 */
	public Result<String> checkMailConfig(long logIndex, String caller, String ticket, String mailInfo, String ext){
		String logFlag = "checkMailConfig";
		RpcClientInfo<ManageStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "manageOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().checkMailConfig(logIndex, caller, ticket, mailInfo, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}]  exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "manageOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "manageOperate", ci);
		}
	}
	
	public Result<String> checkShareFile(long logIndex, String caller, String ticket, Long fileId, String ext){
		// The log tag is spelled chechShareFile, so this method's log lines must be searched for
		// under that string.
		String logFlag = "chechShareFile";
		RpcClientInfo<FileStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "fileOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().checkShareFile(logIndex, caller, ticket, fileId, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}]  exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "fileOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "fileOperate", ci);
		}
	}
	
	/**
	 * Like getFileInfo it sends no ticket. The boxed fileId is handed to the stub as it is.
	 */
	public Result<String> getEncryptFileInfo(long logIndex, String caller, Long fileId, String ext){
		String logFlag = "getEncryptFileInfo";
		RpcClientInfo<FileStub.Client> ci = null;
		ResStr res = new ResStr();
		try {
			ci = getServiceClient(logIndex, "fileOperate");
			if(null == ci) {
				logger.warn("[lid:{}][{}] cann't get contact rpc Client", logIndex, logFlag);
				return new Result<String>(ReturnValues.INNER_ERROR, null);
			}
			res = ci.getClient().getEncryptFileInfo(logIndex, caller, fileId, ext);
			if(res.res ==  ReturnValues.SUCCESS){
				logger.info("[lid:{}][{}] result:{}, value:{}", logIndex, logFlag, res.res, res.value);
			}else{
				logger.warn("[lid:{}][{}] failed! errcode:{}", logIndex, logFlag, res.res);
			}
			return new Result<String>(res.res, res.value, res.ext);
		} catch (TException e) {
			logger.warn("[lid:{}][{}]  exception happened! detail:\n{}", new Object[]{logIndex, logFlag, Utils.getStackTrace(e)});
			rpcstubpool.returnBrokenResource(logIndex, "fileOperate", ci);
			ci = null;
			return new Result<String>(ReturnValues.INNER_ERROR, null);
		}finally{
			rpcstubpool.returnResource(logIndex, "fileOperate", ci);
		}
	}
	
}
