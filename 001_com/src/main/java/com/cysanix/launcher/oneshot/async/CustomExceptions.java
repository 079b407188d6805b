/*
 * Groups unchecked exception types as static nested classes, including a small assertion helper
 * whose failures surface as AssertException.
 */
package com.cysanix.launcher.oneshot.async;

public class CustomExceptions {
    public static class CancelledException extends RuntimeException {
        private static final long serialVersionUID = 7385833414858869812L;
    }

    public static class AssertException extends RuntimeException {
        private static final long serialVersionUID = -6379034576400395661L;

        /**
         * Both assertion helpers throw an AssertException with no message, so a failing check
         * carries only its stack trace; assertTrue(false) behaves the same as assertNotNull(null).
         */
        public static void assertNotNull(Object obj) {
            if (obj == null) throw new AssertException();
        }

        public static void assertTrue(boolean argument) {
            if (!argument) throw new AssertException();
        }
    }

    /**
     * Wraps any Throwable in an unchecked exception, so it can pass through code that declares no
     * checked exceptions.
     */
    public static class ThrowableException extends RuntimeException {
        private static final long serialVersionUID = 3096891307326769456L;

        public ThrowableException() {
            super();
        }

        public ThrowableException(Throwable cause) {
            super(cause);
        }
    }

    public static class OutOfMemoryException extends RuntimeException {
        private static final long serialVersionUID = -5072245756506196474L;

        public OutOfMemoryException() {
            super();
        }

        public OutOfMemoryException(Throwable cause) {
            super(cause);
        }

        public OutOfMemoryException(String msg) {
            super(msg);
        }
    }
}
