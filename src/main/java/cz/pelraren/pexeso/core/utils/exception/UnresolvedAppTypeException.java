package cz.pelraren.pexeso.core.utils.exception;

/**
 * Thrown when the stored application type (gastro, shop, personal, basic, MC) is missing or is
 * none of the known ones, so no main screen can be chosen.
 */
public class UnresolvedAppTypeException extends RuntimeException {

    public UnresolvedAppTypeException() {
        super("Application type could not be resolved");
    }

    public UnresolvedAppTypeException(String message) {
        super(message);
    }
}
