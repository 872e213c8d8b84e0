package nl.evlavel.cheyenne.engine;

/**
 * Stand-in for the Cheyenne engine's CheyenneAuthorizationException: a dialog refuses the user's role.
 */
public class CheyenneAuthorizationException extends RuntimeException {

    public CheyenneAuthorizationException(String pMessage) {
        super(pMessage);
    }
}
