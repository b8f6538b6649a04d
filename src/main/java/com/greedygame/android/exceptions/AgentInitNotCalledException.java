package com.greedygame.android.exceptions;

/**
 * Thrown when an ad is asked for before GreedyGameAgent's init.
 */
public class AgentInitNotCalledException extends Exception {
    public AgentInitNotCalledException(String message, Throwable cause) {
        super(message, cause);
    }
}
