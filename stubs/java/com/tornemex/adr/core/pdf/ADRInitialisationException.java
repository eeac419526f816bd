package com.tornemex.adr.core.pdf;

/* Stand-in for the e-reader SDK (com.tornemex, not served by any registry): only the members the code calls. */
public class ADRInitialisationException extends RuntimeException {
    public ADRInitialisationException(String message) {
        super(message);
    }
}
