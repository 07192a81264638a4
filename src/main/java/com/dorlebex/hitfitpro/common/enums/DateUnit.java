package com.dorlebex.hitfitpro.common.enums;

/**
 * Step between the dates that DateUtils.getDatesBetween returns.
 */
public enum DateUnit {
    DAY,
    WEEK,
    MONTH
}
