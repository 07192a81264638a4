/*
 * Maps its one constant, ROUND_UP, to RoundingMode.UP, which rounds away from zero: 1.21 becomes
 * 1.3 at one decimal.
 */
package com.dorlebex.hitfitpro.common.enums;

import java.math.RoundingMode;

/**
 * Rounding used by StringUtils.formatDecimal.
 */
public enum RoundMode {
    ROUND_UP(RoundingMode.UP);

    private final RoundingMode mode;

    RoundMode(RoundingMode mode) {
        this.mode = mode;
    }

    public RoundingMode toRoundingMode() {
        return mode;
    }
}
