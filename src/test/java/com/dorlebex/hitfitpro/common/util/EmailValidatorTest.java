/*
 * Checks EmailValidator.isValidEmail: an address needs an @ and a dotted domain, so a bare host or
 * a missing @ fails, while dots, plus and hyphens are accepted.
 */
package com.dorlebex.hitfitpro.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EmailValidatorTest {

    @Test
    public void acceptsAddressWithDottedDomainOnly() {
        assertTrue(EmailValidator.isValidEmail("anna@mail.example"));
        assertFalse(EmailValidator.isValidEmail("anna@localhost"));
        assertFalse(EmailValidator.isValidEmail("anna.mail.example"));
    }

    @Test
    public void acceptsDotPlusAndHyphenAsUsersWriteThem() {
        assertTrue(EmailValidator.isValidEmail("anna.berg+band@mail-box.example"));
    }
}
