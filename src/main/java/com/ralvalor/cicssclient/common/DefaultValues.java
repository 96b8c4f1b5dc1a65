/*
 * Shared constants: the charset name, Thrift listener and worker thread counts, numeric server
 * modes, and service names used as pool keys and multiplexed service names.
 */
package com.ralvalor.cicssclient.common;

public class DefaultValues {
    public static final String CHARSET      = "UTF-8";
    public static int THRIFT_THREAD_NUM_LISTENER = 10;
    public static int THRIFT_THREAD_NUM_WORKER = 50;

    /**
     *     1: thread mode
     *     2: nonblock mode
     *     3: Threadedselector thread mode
     **/
    public static int SERVER_MODE_THREAD_POOL = 1;
    /**
     * Mode 1 gives an unframed socket in the pool factory; modes 2 and 3 both add framed
     * transport.
     */
    public static int SERVER_MODE_NONBLOCK = 2;
    public static int SERVER_MODE_THREADEDSELECTOR = 3;

    /**constant for Thrift **/
    //service field
    public static final String CICSS_FILE_SERVICE = "fileOperate";
    public static final String CICSS_MANAGE_SERVICE = "manageOperate";
    public static final String CICSS_CONFERENCE_SERVICE = "conferenceOperate";
    public static final String CICSS_VOTE_SERVICE = "voteOperate";
    public static final String CICSS_THIRD_SERVICE = "thirdOperate";
}
