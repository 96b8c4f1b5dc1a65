package com.ralvalor.cicssclient.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ralvalor.cicssclient.common.DefaultValues;
import com.ralvalor.cicssclient.common.ReturnValues;
import com.ralvalor.cicssclient.rpcstubpool.RpcStubPoolConfig;
import com.ralvalor.cicssclient.standin.StandInServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CicssClient against the stand-in server on a free loopback port, in the default framed mode.
 */
public class CicssClientTest {

	private static StandInServer server;
	private static CicssClient client;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the OS pick a free port, which getPort then reports to the client.
		server = new StandInServer(0, DefaultValues.SERVER_MODE_THREADEDSELECTOR);
		server.start();
		client = new CicssClient("127.0.0.1", server.getPort(), 3000);
		assertTrue(client.init(1));
	}

	@AfterClass
	public static void stopServer() {
		// The client is shut down before the server stops, so its pooled connections close while
		// the server is still there.
		client.shutDown(2);
		server.stop();
	}

	/** A 200 reply whose value carries the sent arguments and whose ext is the expected one. */
	private static void assertReply(Result<String> result, String value, String ext) {
		assertEquals(ReturnValues.SUCCESS, result.getErrcode());
		assertEquals(value, result.getValue());
		assertEquals(ext, result.getExt());
	}

	@Test
	public void fileCalls() {
		assertReply(client.uploadFile(10, "alice", "tk", "auth", "a.pdf", "x"), "uploadFile:alice[tk, auth, a.pdf]", "x");
		assertReply(client.importByExcel(11, "alice", "tk", 5L, 2, 1,
				Collections.singletonMap("users.xlsx", ByteBuffer.wrap(new byte[]{1, 2, 3})), "x"),
				"importByExcel:alice[tk, 5, 2, 1, [users.xlsx:3]]", null);
		assertReply(client.getFilePath(12, "alice", "tk", "auth", 8L, "x"), "getFilePath:alice[tk, auth, 8]", null);
		assertReply(client.getInviteCodeLog(13, "alice", "tk", 5, 2, 1234, "x"), "getInviteCodeLog:alice[tk, 5, 2, 1234]", null);
		assertReply(client.getFileInfo(14, "alice", 8, "x"), "getFileInfo:alice[8]", "x");
		assertReply(client.getFileInfoWithPdf(15, "alice", "tk", "auth", 8, "x"), "getFileInfoWithPdf:alice[tk, auth, 8]", "x");
		assertReply(client.getCompanyExtend(16, "alice", "tk", "auth", 3, "x"), "getCompanyExtend:alice[tk, auth, 3]", "x");
		assertReply(client.updatePdfInfo(17, "alice", "{pages:2}", "x"), "updatePdfInfo:alice[{pages:2}]", "x");
		assertReply(client.saveUserFaceRef(18, "alice", "tk", 3L, "acc", "fu", "f9", "ft", "t", "x"),
				"saveUserFaceRef:alice[tk, 3, acc, fu, f9, ft, t]", "x");
		assertReply(client.getUserInfoByAccount(19, "alice", "tk", "acc", "x"), "getUserInfoByAccount:alice[tk, acc]", "x");
		assertReply(client.checkShareFile(20, "alice", "tk", 8L, "x"), "checkShareFile:alice[tk, 8]", "x");
		assertReply(client.getEncryptFileInfo(21, "alice", 8L, "x"), "getEncryptFileInfo:alice[8]", "x");
	}

	@Test
	public void conferenceCalls() {
		// The value starts with the server's method name, which can differ from the client's, as
		// with exportConferenceUsers, shareConferenceUsers and exportVoteRet below.
		assertReply(client.exportSign(30, "bob", "tk", 7, 2, 20, "smith", "x"), "exportSign:bob[tk, 7, 2, 20, smith]", "x");
		// The value shows that exportConferenceUsers calls getConferenceUsers with type,
		// currentPage and pageSize all 1, role and status -1, and an empty search.
		assertReply(client.exportConferenceUsers(31, "bob", "tk", 7, "x"), "getConferenceUsers:bob[tk, 7, 1, 1, 1, -1, -1, ]", "x");
		assertReply(client.shareConferenceUsers(32, "bob", "tk", 7, 8, "x"), "shareConferenceUser:bob[tk, 7, 8]", "x");
		assertReply(client.getConferenceInfo(33, "bob", "tk", 7, "x"), "getConferenceInfo:bob[tk, 7]", "x");
	}

	@Test
	public void thirdPartyCalls() {
		assertReply(client.authorizeEcms(40, "carol", "{a:1}", "x"), "authorizeEcms:carol[{a:1}]", "x");
		assertReply(client.authorizeEcss(41, "carol", "{b:2}", "x"), "authorizeEcss:carol[{b:2}]", "x");
		assertReply(client.loginByEcms(42, "carol", "c0", 3600, "s", "x"), "loginByEcms:carol[c0, 3600, s]", "x");
		assertReply(client.loginByEcss(43, "carol", "c0", 3600, "s", "card", "x"), "loginByEcss:carol[c0, 3600, s, card]", "x");
	}

	@Test
	public void voteAndManageCalls() {
		assertReply(client.exportVoteRet(50, "dave", "tk", 7, 9, "x"), "exportVoteResult:dave[tk, 7, 9]", "x");
		assertReply(client.ecssSync(51, "dave", "tk", "x"), "ecssSync:dave[tk]", "x");
		assertReply(client.checkMailConfig(52, "dave", "tk", "{smtp}", "x"), "checkMailConfig:dave[tk, {smtp}]", "x");
	}

	@Test
	public void serverErrcodeIsPassedOn() {
		Result<String> result = client.getConferenceInfo(60, "", "tk", 7, "x");
		assertEquals(ReturnValues.PARAMETER_ERROR, result.getErrcode());
		assertNull(result.getValue());
	}

	/** One client a key at most: the second call works only if the first handed its client back. */
	@Test
	public void plainSocketModeReusesTheClient() throws Exception {
		StandInServer plain = new StandInServer(0, 1);
		plain.start();
		RpcStubPoolConfig config = new RpcStubPoolConfig();
		config.setTestOnBorrow(true);
		// With maxActive 1, the second call's borrow would give up after the 1000 ms maxWait if
		// the first call had kept its client.
		config.setMaxActive(1);
		config.setMaxWait(1000);
		CicssClient plainClient = new CicssClient("127.0.0.1", plain.getPort(), 1, config, 3000);
		try {
			assertTrue(plainClient.init(70));
			assertReply(plainClient.ecssSync(71, "erin", "tk", "x"), "ecssSync:erin[tk]", "x");
			assertReply(plainClient.checkMailConfig(72, "erin", "tk", "{smtp}", "x"), "checkMailConfig:erin[tk, {smtp}]", "x");
		} finally {
			plainClient.shutDown(73);
			plain.stop();
		}
	}

	@Test
	public void noServerGives553() throws Exception {
		int port;
		// Takes a free loopback port and closes the socket at once, so nothing listens there and
		// connecting is refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = socket.getLocalPort();
		}
		CicssClient unreachable = new CicssClient("127.0.0.1", port, 1000);
		// init succeeds even though nothing listens, because the pool opens no connection until a
		// client is borrowed.
		assertTrue(unreachable.init(80));
		Result<String> result = unreachable.getFileInfo(81, "alice", 8, "x");
		assertEquals(ReturnValues.INNER_ERROR, result.getErrcode());
		assertNull(result.getValue());
		unreachable.shutDown(82);
	}

	/**
	 * A server that never answers: each call times out. Without the check on borrow, the second
	 * call must not get the first call's failed client, so it opens a second connection.
	 */
	@Test
	public void failedClientIsNotReused() throws Exception {
		try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
			RpcStubPoolConfig config = new RpcStubPoolConfig();
			// With borrow-time validation off, only the client's own failure handling can keep the
			// timed-out client from being reused.
			config.setTestOnBorrow(false);
			config.setMaxActive(1);
			config.setMaxWait(1000);
			CicssClient timingOut = new CicssClient("127.0.0.1", silent.getLocalPort(), DefaultValues.SERVER_MODE_THREADEDSELECTOR, config, 300);
			assertTrue(timingOut.init(95));
			assertEquals(ReturnValues.INNER_ERROR, timingOut.getFileInfo(96, "alice", 8, "x").getErrcode());
			assertEquals(ReturnValues.INNER_ERROR, timingOut.getFileInfo(97, "alice", 8, "x").getErrcode());
			timingOut.shutDown(98);
			// Both connections wait in the listen backlog of 10 until now. If only one had been
			// opened, the second accept would time out after 1000 ms and fail the test.
			silent.setSoTimeout(1000);
			silent.accept().close();
			silent.accept().close();
		}
	}

	@Test
	public void shutDownBeforeInitAndTwiceIsSafe() {
		// Port 1 is never contacted, because no call is made on this client.
		CicssClient unused = new CicssClient("127.0.0.1", 1);
		// shutDown must not throw before init, and init must still succeed afterwards.
		unused.shutDown(90);
		assertTrue(unused.init(91));
		unused.shutDown(92);
		unused.shutDown(93);
	}
}
