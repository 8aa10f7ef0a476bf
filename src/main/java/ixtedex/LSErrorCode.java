/*
 * Error kinds whose name opens every LSException message: Api for refused calls, File for file
 * failures.
 */
package ixtedex;

/**
 * Kinds of errors raised by IxteDex.
 */
public enum LSErrorCode {

    /**
     * Order matters because IxteDex.exceptionHook indexes values() with the native code.
     */
    Api, // A wrong call: bad index, wrong state, wrong type, closed model, deleted object
    File // A file that cannot be written or read
}
