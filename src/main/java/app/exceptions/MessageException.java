/*
 * Unchecked exception that carries a caller-supplied message and nothing else.
 */
package app.exceptions;

public class MessageException extends RuntimeException{

    public MessageException(String msg) {
        super(msg);
    }
}
