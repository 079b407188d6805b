/*
 * Status code and message returned by plugin actions. The status is stored as the enum's ordinal,
 * and the one-argument constructor looks up its default text in StatusMessages by that ordinal.
 */
package com.skt.aicloud.sdk.plugin;

public class AICloudPluginResult {

    private final int _Status;
    private final String _Message;
    private String _OptionMessage = null;


    public enum Status {
        NO_RESULT,
        OK,
        CLASS_NOT_FOUND_EXCEPTION,
        FILE_NOT_FOUND_EXCEPTION,
        ILLEGAL_ACCESS_EXCEPTION,
        INSTANTIATION_EXCEPTION,
        MALFORMED_URL_EXCEPTION,
        IO_EXCEPTION,
        INVALID_ACTION,
        JSON_EXCEPTION,
        NOT_SUPPORTED_EXCEPTION,
        UNKNOWN_PARAM_EXCEPTION,
        SECURITY_EXCEPTION,
        TIMEOUT_EXCEPTION,
        ILLEGAL_ARGUMENT_EXCEPTION,
        CLASS_DUPLECATE_EXCEPTION,        
        ERROR
    }

    /**
     * Matches Status by position, so adding or reordering a constant needs the same change here;
     * for example INVALID_ACTION has ordinal 8 and maps to "Invalid action".
     */
    public static String[] StatusMessages = new String[] {
        "No result",
        "OK",
        "Class not found",
        "Target File is Not Found",
        "Illegal access",
        "Instantiation error",
        "Malformed url",
        "IO error",
        "Invalid action",
        "JSON error",
        "Not Supported Format Error",
        "Unknown Parameter Error",
        "Security Error",
        "Timeout Error",
        "illegal Argument",
        "Duplecate Class Found",
        "Error"
    };

    public AICloudPluginResult(Status status) {
        this._Status = status.ordinal();
        // The default text is wrapped in single quotes, giving 'OK' for Status.OK.
        this._Message = "'" + StatusMessages[this._Status] + "'";
    }
    
    public AICloudPluginResult(Status status, String message) {
        this._Status = status.ordinal();
        // The caller's message is stored as given, with no quotes added.
        this._Message = message;
    }
    
    public int getStatus() {
        return this._Status;
    }

    public String getMessage() {
        return this._Message;
    }
}
