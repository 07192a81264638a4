package com.dorlebex.hitfitpro.common.enums;

import java.math.RoundingMode;

/**
 * Rounding used by StringUtils.formatDecimal.
 */
public enum RoundMode {
    ROUND_UP(RoundingMode.UP),
    ROUND_DOWN(RoundingMode.DOWN),
    ROUND_HALF_UP(RoundingMode.HALF_UP);

    private final RoundingMode mode;

    RoundMode(RoundingMode mode) {
        this.mode = mode;
    }

    public RoundingMode toRoundingMode() {
        return mode;
    }
}
