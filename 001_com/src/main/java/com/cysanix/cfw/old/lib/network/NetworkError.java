/*
 * Integer error codes in two families. NERR_ codes run 0 to 7 for transport, parsing and
 * empty-data failures, 100 to 109 for request, authentication and database failures, and 200 to
 * 203 for user, object and content lookups. SERVER_ERR_ codes use a separate numbering, so only
 * success (0) and unknown (1) match across the families; unknown user, for example, is 5 as a
 * server code but 200 as an NERR code. Each value in a family is unique, though 102 and 103 are
 * declared out of numeric order.
 */
package com.cysanix.cfw.old.lib.network;

public class NetworkError {

    public final static int NERR_SUCCESS                = 0;
    public final static int NERR_UNKNOWN                = 1;
    public final static int NERR_REQUEST_FAIL           = 2;
    public final static int NERR_HOST_FAIL              = 3;
    public final static int NERR_PARSE_FAIL             = 4;
    public final static int NERR_DATA_FAIL              = 5;
    public final static int NERR_NO_ENTITY              = 6; // 빈 데이터
    public final static int NERR_TIME_OUT               = 7; // 타임아웃
    
    public final static int NERR_INVALID_PARAM          = 100;
    public final static int NERR_AUTH_FAIL              = 101;
    public final static int NERR_API_KEY_MISMATCHED     = 103;
    public final static int NERR_PROTOCOL_VER_MISMATCHED= 102;
    public final static int NERR_IMAGE_UPLOAD_FAIL      = 104;
    public final static int NERR_NO_QUERY               = 105;
    public final static int NERR_OAUTH_ERROR            = 106;
    public static final int NERR_DB_ERROR               = 107;
    public static final int NERR_TRANSACTION_FAIL       = 108;
    public static final int NERR_DO_NOT_HAVE_AUTH       = 109;
    
    
    public final static int NERR_UNKNOWN_USER           = 200;
    public final static int NERR_UNKNOWN_OBJECT         = 201;
    public final static int NERR_INVALID_MESSAGE_ID     = 202;
    public final static int NERR_NO_CONTENTS            = 203;

    public final static int SERVER_ERR_SUCCESS                = 0;
    public final static int SERVER_ERR_UNKNOWN                = 1;
    public final static int SERVER_ERR_UNKNOWN_USER           = 5;
    public final static int SERVER_ERR_UNKNOWN_OBJECT         = 6;
    public final static int SERVER_ERR_INVALID_PARAM          = 10;
    public final static int SERVER_ERR_AUTH_FAIL              = 11;
    public final static int SERVER_ERR_PROTOCOL_VER_MISMATCHED= 12;
    public final static int SERVER_ERR_API_KEY_MISMATCHED     = 13;
    public final static int SERVER_ERR_IMAGE_UPLOAD_FAIL      = 14;
    
    public NetworkError()
    {
    }
}
