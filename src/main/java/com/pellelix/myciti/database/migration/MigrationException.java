/*
 * Unchecked exception for a failed upgrade step; the two-argument form keeps the underlying error
 * as its cause.
 */
package com.pellelix.myciti.database.migration;

/**
 * A database upgrade step that could not be carried out.
 */
public class MigrationException extends RuntimeException {

    public MigrationException(String message) {
        super(message);
    }

    public MigrationException(String message, Throwable cause) {
        super(message, cause);
    }
}
