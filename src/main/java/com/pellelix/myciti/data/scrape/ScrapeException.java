/*
 * Wraps a failure with the message "Failed to scrape: " followed by the cause's message, or by the
 * cause's simple class name when that message is null.
 */
package com.pellelix.myciti.data.scrape;

public class ScrapeException extends Exception {
    public ScrapeException(Throwable cause) {
        super(buildMessage(cause), cause);
    }

    private static String buildMessage(Throwable cause) {
        String message = cause.getMessage();
        if (message != null) {
            return "Failed to scrape: " + message;
        }

        message = cause.getClass().getSimpleName();

        return "Failed to scrape: " + message;
    }
}
