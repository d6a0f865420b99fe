package com.zenlatix.amrbase.auth;

/**
 * If we want to support multiple server side Account we just need to implement this interface.
 */
public interface ServerAuthenticate {
    AuthAccount userSignUp(final String user, final String pass, String authType) throws Exception;

    AuthAccount userSignIn(final String user, final String pass, String authType) throws Exception;

    String userRequestResetPassword(final String user) throws Exception;

    AuthAccount userChangePassword(final String user, final String pass, String authToken) throws Exception;
}
