/*
 * Checks DateUtils on yyyy-MM-dd strings across month and year ends: the next calendar day counts
 * as consecutive, and getDatesOfWeek gives seven days from Sunday 2019-12-29 to Saturday
 * 2020-01-04.
 */
package com.dorlebex.hitfitpro.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

/** The day rules the sport streaks and weekly views rest on. */
public class DateUtilsTest {

    @Test
    public void consecutiveDaysAndWeeksCrossMonthAndYearEnds() {
        assertTrue(DateUtils.isConsecutiveDay("2019-02-28", "2019-03-01"));
        assertTrue(DateUtils.isConsecutiveDay("2019-12-31", "2020-01-01"));
        // 2019 is not a leap year, so 2019-03-02 is two days after 2019-02-28.
        assertFalse(DateUtils.isConsecutiveDay("2019-02-28", "2019-03-02"));
        List<String> week = DateUtils.getDatesOfWeek("2019-12-31");
        assertEquals(7, week.size());
        assertEquals("2019-12-29", week.get(0));
        assertEquals("2020-01-04", week.get(6));
    }
}
