/*
 * Checked exception for a terrain file that cannot be read or is malformed; VTEFileLoader raises
 * it with a message naming the file and the cause.
 */
package edu.dorvivio.belvilin.vte.core.exceptions;

public class InvalidFileException extends Exception {

    private static final long serialVersionUID = -2466029457315524210L;

    public InvalidFileException() {
        super();
    }

    public InvalidFileException(String message) {
        super(message);

    }

    public InvalidFileException(Throwable cause) {
        super(cause);

    }

    public InvalidFileException(String message, Throwable cause) {
        super(message, cause);

    }

}
