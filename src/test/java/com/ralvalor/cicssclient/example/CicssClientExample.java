/*
 * Connects a CicssClient with settings from the command line, prints the results of five calls and
 * shuts the client down; if init fails, it stops before making any call.
 */
package com.ralvalor.cicssclient.example;

import com.ralvalor.cicssclient.main.CicssClient;
import com.ralvalor.cicssclient.rpcstubpool.RpcStubPoolConfig;

/**
 * Example: a few calls on different services. Arguments: host, port and server mode (defaults
 * 127.0.0.1, 9090 and 3).
 */
public class CicssClientExample {

	public static void main(String[] args) {
		String host = args.length > 0 ? args[0] : "127.0.0.1";
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 9090;
		int mode = args.length > 2 ? Integer.parseInt(args[2]) : 3;
		RpcStubPoolConfig config = new RpcStubPoolConfig();
		// The pool waits up to 3000 ms for a free client and validates each one as it is borrowed;
		// the 3000 given to CicssClient is a separate setting.
		config.setMaxWait(3000);
		config.setTestOnBorrow(true);
		CicssClient client = new CicssClient(host, port, mode, config, 3000);
		if (!client.init(1)) {
			System.out.println("init failed");
			return;
		}
		System.out.println("getFileInfo: " + client.getFileInfo(2, "example", 42, "{}"));
		System.out.println("getConferenceInfo: " + client.getConferenceInfo(3, "example", "ticket", 7, "{}"));
		System.out.println("loginByEcms: " + client.loginByEcms(4, "example", "code", 3600, "state", "{}"));
		System.out.println("exportVoteRet: " + client.exportVoteRet(5, "example", "ticket", 7, 9, "{}"));
		System.out.println("ecssSync: " + client.ecssSync(6, "example", "ticket", "{}"));
		client.shutDown(7);
	}
}
