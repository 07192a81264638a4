/*
 * Stand-in for the StravaZpot library's Token (the library is not served): an access token, whose
 * text is what toString gives.
 */
package com.sweetzpot.stravazpot.authenticaton.model;

public class Token {
    private final String value;

    public Token(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
