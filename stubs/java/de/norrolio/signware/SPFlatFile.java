/*
 * Stand-in for the maker's SignWare library (not available here). SignWare's own flat-file
 * format is not known here, so the signature is written as format B by the project's converter.
 */
package de.norrolio.signware;

import de.norrolio.converter.FormatBConverter;

import java.io.IOException;

public class SPFlatFile {
    public static byte[] createFromSignature(SPSignature sig) throws SPSignwareException {
        sig.check();
        try {
            return new FormatBConverter().convertSignatureToFlatFile(sig.mSignature);
        } catch (IOException e) {
            throw new SPSignwareException(e.getMessage());
        }
    }
}
