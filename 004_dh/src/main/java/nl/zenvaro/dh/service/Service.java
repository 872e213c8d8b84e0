package nl.zenvaro.dh.service;

/**
 * The part that every form's service offers: the user of the server session.
 */
public interface Service {
    /** The login of the session's user, or null when nobody is logged in or the session has ended */
    public String getUsername();
    /** False only when a user is logged in whose account is not active */
    public boolean checkUserActive();
}
