package com.selvetra.ks;

/** Error of the TCP connection {@link p}. */
public class q extends Exception {
    public q(String message, Throwable cause) {
        super(message, cause);
    }
}
