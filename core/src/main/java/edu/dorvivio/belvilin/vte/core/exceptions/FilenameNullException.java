/*
 * Checked exception with the four usual Exception constructors, each passing its message and cause
 * straight on to the superclass.
 */
package edu.dorvivio.belvilin.vte.core.exceptions;

public class FilenameNullException extends Exception {

    private static final long serialVersionUID = -7617176357229483391L;

    public FilenameNullException() {
        super();
    }

    public FilenameNullException(String message) {
        super(message);

    }

    public FilenameNullException(Throwable cause) {
        super(cause);

    }

    public FilenameNullException(String message, Throwable cause) {
        super(message, cause);

    }

}
