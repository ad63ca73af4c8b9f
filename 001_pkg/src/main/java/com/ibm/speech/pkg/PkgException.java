package com.ibm.speech.pkg;

import java.io.IOException;

/**
 * This class is used to indicate that an <tt>IOException</tt>
 * has occurred while reading a PKG file.
 *
 */
public class PkgException extends IOException {

    /**
     * Constructs an {@code PkgException} with the detail message
     * {@code null}
     */
    public PkgException() {
        // This extends IOException, so handlers for IOException, such as the one in the pkg tool's
        // main, also catch it.
        super();
    }

    /**
     * Constructs an {@code PkgException} with the specified detail
     * message.
     *
     * @param s  The detail message
     */
    public PkgException(String s) {
        super(s);
    }    
}
