/*
 * Error whose default message says the on-screen views were not set; null or empty messages use
 * that default.
 */
package com.lanritro.smartpage.viewer.animation.error;

public class NoViewError extends Error {

    public NoViewError() {
        super("화면에 보여질 View들이 설정되지 않았습니다.");
    }

    public NoViewError(String message) {
        super(message == null || "".equals(message) ? "화면에 보여질 View들이 설정되지 않았습니다." : message);
    }

}
