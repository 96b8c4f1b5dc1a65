/*
 * Stand-in for the conference-management server, which can't be had here. It serves the five
 * services multiplexed under DefaultValues' names on loopback, in one of the three server modes,
 * and answers each call from what it received: echo sends the message back, every other method
 * answers SUCCESS with its name and arguments as value and ext as received, or PARAMETER_ERROR for
 * an empty caller. It keeps no data and does none of the real server's work.
 */
package com.ralvalor.cicssclient.standin;

import com.ralvalor.cicssclient.common.DefaultValues;
import com.ralvalor.cicssclient.common.ReturnValues;
import com.ralvalor.cicssclient.thriftstub.ConferenceStub;
import com.ralvalor.cicssclient.thriftstub.FileStub;
import com.ralvalor.cicssclient.thriftstub.ManageStub;
import com.ralvalor.cicssclient.thriftstub.ThirdStub;
import com.ralvalor.cicssclient.thriftstub.VoteStub;
import com.ralvalor.thrift.datatype.ResStr;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.thrift.TMultiplexedProcessor;
import org.apache.thrift.server.TNonblockingServer;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.server.TThreadedSelectorServer;
import org.apache.thrift.transport.TNonblockingServerSocket;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;

public class StandInServer implements FileStub.Iface, ConferenceStub.Iface, ThirdStub.Iface,
        VoteStub.Iface, ManageStub.Iface {
    private final TServer server;
    private final int port;

    /**
     * Binds to the port on loopback (0 takes a free one); the mode is one of DefaultValues'
     * SERVER_MODE_*, and any other mode serves as the threaded-selector one.
     */
    public StandInServer(int port, int mode) throws TTransportException {
        TMultiplexedProcessor processor = new TMultiplexedProcessor();
        processor.registerProcessor(DefaultValues.CICSS_FILE_SERVICE, new FileStub.Processor<>(this));
        processor.registerProcessor(DefaultValues.CICSS_CONFERENCE_SERVICE, new ConferenceStub.Processor<>(this));
        processor.registerProcessor(DefaultValues.CICSS_THIRD_SERVICE, new ThirdStub.Processor<>(this));
        processor.registerProcessor(DefaultValues.CICSS_VOTE_SERVICE, new VoteStub.Processor<>(this));
        processor.registerProcessor(DefaultValues.CICSS_MANAGE_SERVICE, new ManageStub.Processor<>(this));
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), port);
        if (mode == DefaultValues.SERVER_MODE_THREAD_POOL) {
            TServerSocket socket = new TServerSocket(address);
            this.port = socket.getServerSocket().getLocalPort();
            server = new TThreadPoolServer(new TThreadPoolServer.Args(socket).processor(processor)
                    .maxWorkerThreads(DefaultValues.THRIFT_THREAD_NUM_WORKER));
        } else {
            TNonblockingServerSocket socket = new TNonblockingServerSocket(address);
            this.port = socket.getPort();
            if (mode == DefaultValues.SERVER_MODE_NONBLOCK) {
                server = new TNonblockingServer(new TNonblockingServer.Args(socket).processor(processor));
            } else {
                server = new TThreadedSelectorServer(new TThreadedSelectorServer.Args(socket).processor(processor)
                        .selectorThreads(DefaultValues.THRIFT_THREAD_NUM_LISTENER)
                        .workerThreads(DefaultValues.THRIFT_THREAD_NUM_WORKER));
            }
        }
    }

    public int getPort() {
        return port;
    }

    /** Serves on a daemon thread. */
    public void start() {
        Thread thread = new Thread(server::serve, "stand-in-server");
        thread.setDaemon(true);
        thread.start();
    }

    public void stop() {
        server.stop();
    }

    /** Arguments: port (default 9090) and server mode (default 3). */
    public static void main(String[] args) throws TTransportException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 9090;
        int mode = args.length > 1 ? Integer.parseInt(args[1]) : DefaultValues.SERVER_MODE_THREADEDSELECTOR;
        StandInServer standIn = new StandInServer(port, mode);
        System.out.println("stand-in server on 127.0.0.1:" + standIn.port + ", mode " + mode);
        standIn.server.serve();
    }

    private static ResStr answer(String method, String caller, String ext, Object... args) {
        if (caller == null || caller.isEmpty()) {
            return new ResStr(ReturnValues.PARAMETER_ERROR, null, null);
        }
        return new ResStr(ReturnValues.SUCCESS, method + ":" + caller + Arrays.toString(args), ext);
    }

    @Override
    public ResStr echo(long logIndex, String caller, String msg) {
        return new ResStr(ReturnValues.SUCCESS, msg, null);
    }

    @Override
    public ResStr uploadFile(long logIndex, String caller, String ticket, String authorization, String files, String ext) {
        return answer("uploadFile", caller, ext, ticket, authorization, files);
    }

    @Override
    public ResStr importByExcel(long logIndex, String caller, String ticket, long serviceId, int serviceType, int type,
            Map<String, ByteBuffer> files, String ext) {
        List<String> sizes = new ArrayList<>();
        for (Map.Entry<String, ByteBuffer> file : new TreeMap<>(files).entrySet()) {
            sizes.add(file.getKey() + ":" + file.getValue().remaining());
        }
        return answer("importByExcel", caller, ext, ticket, serviceId, serviceType, type, sizes);
    }

    @Override
    public ResStr getFilePath(long logIndex, String caller, String ticket, String authorization, long fileId, String ext) {
        return answer("getFilePath", caller, ext, ticket, authorization, fileId);
    }

    @Override
    public ResStr getInviteCodeLog(long logIndex, String caller, String ticket, long serviceId, int serviceType,
            int randomCode, String ext) {
        return answer("getInviteCodeLog", caller, ext, ticket, serviceId, serviceType, randomCode);
    }

    @Override
    public ResStr getFileInfo(long logIndex, String caller, long fileId, String ext) {
        return answer("getFileInfo", caller, ext, fileId);
    }

    @Override
    public ResStr getFileInfoWithPdf(long logIndex, String caller, String ticket, String authorization, long fileId,
            String ext) {
        return answer("getFileInfoWithPdf", caller, ext, ticket, authorization, fileId);
    }

    @Override
    public ResStr getCompanyExtend(long logIndex, String caller, String ticket, String authorization, long companyId,
            String ext) {
        return answer("getCompanyExtend", caller, ext, ticket, authorization, companyId);
    }

    @Override
    public ResStr updatePdfInfo(long logIndex, String caller, String fileInfo, String ext) {
        return answer("updatePdfInfo", caller, ext, fileInfo);
    }

    @Override
    public ResStr saveUserFaceRef(long logIndex, String caller, String ticket, long companyId, String account,
            String faceUserId, String fileId, String faceToken, String type, String ext) {
        return answer("saveUserFaceRef", caller, ext, ticket, companyId, account, faceUserId, fileId, faceToken, type);
    }

    @Override
    public ResStr getUserInfoByAccount(long logIndex, String caller, String ticket, String account, String ext) {
        return answer("getUserInfoByAccount", caller, ext, ticket, account);
    }

    @Override
    public ResStr checkShareFile(long logIndex, String caller, String ticket, long fileId, String ext) {
        return answer("checkShareFile", caller, ext, ticket, fileId);
    }

    @Override
    public ResStr getEncryptFileInfo(long logIndex, String caller, long fileId, String ext) {
        return answer("getEncryptFileInfo", caller, ext, fileId);
    }

    @Override
    public ResStr exportSign(long logIndex, String caller, String ticket, long conferenceId, int currentPage,
            int pageSize, String search, String ext) {
        return answer("exportSign", caller, ext, ticket, conferenceId, currentPage, pageSize, search);
    }

    @Override
    public ResStr getConferenceUsers(long logIndex, String caller, String ticket, long conferenceId, int type,
            int currentPage, int pageSize, int role, int status, String search, String ext) {
        return answer("getConferenceUsers", caller, ext, ticket, conferenceId, type, currentPage, pageSize, role,
                status, search);
    }

    @Override
    public ResStr shareConferenceUser(long logIndex, String caller, String ticket, long conferenceId, long fileId,
            String ext) {
        return answer("shareConferenceUser", caller, ext, ticket, conferenceId, fileId);
    }

    @Override
    public ResStr getConferenceInfo(long logIndex, String caller, String ticket, long conferenceId, String ext) {
        return answer("getConferenceInfo", caller, ext, ticket, conferenceId);
    }

    @Override
    public ResStr authorizeEcms(long logIndex, String caller, String json, String ext) {
        return answer("authorizeEcms", caller, ext, json);
    }

    @Override
    public ResStr authorizeEcss(long logIndex, String caller, String json, String ext) {
        return answer("authorizeEcss", caller, ext, json);
    }

    @Override
    public ResStr loginByEcms(long logIndex, String caller, String code, long expires, String state, String ext) {
        return answer("loginByEcms", caller, ext, code, expires, state);
    }

    @Override
    public ResStr loginByEcss(long logIndex, String caller, String code, long expires, String state, String cardId,
            String ext) {
        return answer("loginByEcss", caller, ext, code, expires, state, cardId);
    }

    @Override
    public ResStr exportVoteResult(long logIndex, String caller, String ticket, long conferenceId, long voteId,
            String ext) {
        return answer("exportVoteResult", caller, ext, ticket, conferenceId, voteId);
    }

    @Override
    public ResStr ecssSync(long logIndex, String caller, String ticket, String ext) {
        return answer("ecssSync", caller, ext, ticket);
    }

    @Override
    public ResStr checkMailConfig(long logIndex, String caller, String ticket, String mailInfo, String ext) {
        return answer("checkMailConfig", caller, ext, ticket, mailInfo);
    }
}
