/*
 * Checks an address against one regex that must match the whole string; a null email throws
 * NullPointerException.
 */
package com.dorlebex.hitfitpro.common.util;

public class EmailValidator {
    public static boolean isValidEmail(String email) {
        String regex = "^(www\\.)?[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$";
        boolean matches = email.matches(regex);

        return matches;
    }
}
