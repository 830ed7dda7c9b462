/*
 * Stand-in for the maker's SignWare library (not available here): only the members that
 * de.norrolio.helper.SignatureDecoderHelper calls.
 */
package de.norrolio.signware;

public class SPSignwareException extends Exception {
    private static final long serialVersionUID = 1L;

    public SPSignwareException(String message) {
        super(message);
    }
}
