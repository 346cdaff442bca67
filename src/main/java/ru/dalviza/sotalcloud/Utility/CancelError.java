package ru.dalviza.sotalcloud.Utility;

/**
 * Ends a chain when the user cancels it. Handlers ignore it instead of showing an error.
 */
public class CancelError extends Exception {
    public CancelError() {
        super("Cancelled");
    }
}
