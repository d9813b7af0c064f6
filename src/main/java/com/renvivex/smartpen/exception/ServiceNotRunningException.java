/*
 * Checked exception that only carries a message, handed straight to Exception.
 */
package com.renvivex.smartpen.exception;

public class ServiceNotRunningException extends Exception {
    public ServiceNotRunningException(String noRunToneService) {
        super(noRunToneService);
    }
}
