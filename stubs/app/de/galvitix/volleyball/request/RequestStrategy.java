/*
 * Stand-in for the volleyball library, which no registry serves: written from its callers in this
 * app, not from the library.
 */
package de.galvitix.volleyball.request;

/**
 * How a request may be answered. ONLINE always asks the server; without a strategy Volley's own
 * HTTP cache may answer.
 */
public enum RequestStrategy {
    ONLINE
}
