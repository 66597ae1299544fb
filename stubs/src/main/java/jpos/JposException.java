// Stand-in for Bixolon's Android jpos.JposException: only the members this app calls.
package jpos;

public class JposException extends Exception {
    private final int errorCode;

    public JposException(int errorCode, String description) {
        super(description);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
