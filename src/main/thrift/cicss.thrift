include "datatype.thrift"

namespace java com.ralvalor.cicssclient.thriftstub

// The five services the server multiplexes under DefaultValues' names.

service FileStub {
    datatype.ResStr echo(1: i64 logIndex, 2: string caller, 3: string msg),
    datatype.ResStr uploadFile(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string authorization, 5: string files, 6: string ext),
    datatype.ResStr importByExcel(1: i64 logIndex, 2: string caller, 3: string ticket, 4: i64 serviceId, 5: i32 serviceType, 6: i32 type, 7: map<string, binary> files, 8: string ext),
    datatype.ResStr getFilePath(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string authorization, 5: i64 fileId, 6: string ext),
    datatype.ResStr getInviteCodeLog(1: i64 logIndex, 2: string caller, 3: string ticket, 4: i64 serviceId, 5: i32 serviceType, 6: i32 randomCode, 7: string ext),
    datatype.ResStr getFileInfo(1: i64 logIndex, 2: string caller, 3: i64 fileId, 4: string ext),
    datatype.ResStr getFileInfoWithPdf(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string authorization, 5: i64 fileId, 6: string ext),
    datatype.ResStr getCompanyExtend(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string authorization, 5: i64 companyId, 6: string ext),
    datatype.ResStr updatePdfInfo(1: i64 logIndex, 2: string caller, 3: string fileInfo, 4: string ext),
    datatype.ResStr saveUserFaceRef(1: i64 logIndex, 2: string caller, 3: string ticket, 4: i64 companyId, 5: string account, 6: string faceUserId, 7: string fileId, 8: string faceToken, 9: string type, 10: string ext),
    datatype.ResStr getUserInfoByAccount(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string account, 5: string ext),
    datatype.ResStr checkShareFile(1: i64 logIndex, 2: string caller, 3: string ticket, 4: i64 fileId, 5: string ext),
    datatype.ResStr getEncryptFileInfo(1: i64 logIndex, 2: string caller, 3: i64 fileId, 4: string ext)
}

service ConferenceStub {
    datatype.ResStr echo(1: i64 logIndex, 2: string caller, 3: string msg),
    datatype.ResStr exportSign(1: i64 logIndex, 2: string caller, 3: string ticket, 4: i64 conferenceId, 5: i32 currentPage, 6: i32 pageSize, 7: string search, 8: string ext),
    datatype.ResStr getConferenceUsers(1: i64 logIndex, 2: string caller, 3: string ticket, 4: i64 conferenceId, 5: i32 type, 6: i32 currentPage, 7: i32 pageSize, 8: i32 role, 9: i32 status, 10: string search, 11: string ext),
    datatype.ResStr shareConferenceUser(1: i64 logIndex, 2: string caller, 3: string ticket, 4: i64 conferenceId, 5: i64 fileId, 6: string ext),
    datatype.ResStr getConferenceInfo(1: i64 logIndex, 2: string caller, 3: string ticket, 4: i64 conferenceId, 5: string ext)
}

service ThirdStub {
    datatype.ResStr echo(1: i64 logIndex, 2: string caller, 3: string msg),
    datatype.ResStr authorizeEcms(1: i64 logIndex, 2: string caller, 3: string json, 4: string ext),
    datatype.ResStr authorizeEcss(1: i64 logIndex, 2: string caller, 3: string json, 4: string ext),
    datatype.ResStr loginByEcms(1: i64 logIndex, 2: string caller, 3: string code, 4: i64 expires, 5: string state, 6: string ext),
    datatype.ResStr loginByEcss(1: i64 logIndex, 2: string caller, 3: string code, 4: i64 expires, 5: string state, 6: string cardId, 7: string ext)
}

service VoteStub {
    datatype.ResStr echo(1: i64 logIndex, 2: string caller, 3: string msg),
    datatype.ResStr exportVoteResult(1: i64 logIndex, 2: string caller, 3: string ticket, 4: i64 conferenceId, 5: i64 voteId, 6: string ext)
}

service ManageStub {
    datatype.ResStr echo(1: i64 logIndex, 2: string caller, 3: string msg),
    datatype.ResStr ecssSync(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string ext),
    datatype.ResStr checkMailConfig(1: i64 logIndex, 2: string caller, 3: string ticket, 4: string mailInfo, 5: string ext)
}
