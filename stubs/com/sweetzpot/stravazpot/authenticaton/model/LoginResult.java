/*
 * Stand-in for the StravaZpot library's LoginResult (the library is not served): the reply of a
 * Strava token exchange, holding the access token.
 */
package com.sweetzpot.stravazpot.authenticaton.model;

public class LoginResult {
    private final Token token;

    public LoginResult(Token token) {
        this.token = token;
    }

    public Token getToken() {
        return token;
    }
}
