package com.evlerio.airkan.common;

/**
 * Checked exception thrown by the managers; the message tells what went wrong.
 */
public class AirkanException extends Exception {
    private static final long serialVersionUID = 1L;

    public AirkanException(String message) {
        super(message);
    }
}
