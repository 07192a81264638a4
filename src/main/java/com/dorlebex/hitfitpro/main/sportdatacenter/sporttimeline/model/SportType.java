package com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model;

/**
 * Sport types with the codes stored in ht_sport.sport_type. The first six are in code order, so
 * values()[code] works for codes 0 to 5. ALL (99) stands for every type in queries.
 */
public enum SportType {
    WALK(0),
    RUN(1),
    BIKE(2),
    HIKE(3),
    RUNINDOOR(4),
    TRAILRUN(5),
    BASKETBALL(6),
    BADMINTON(7),
    FOOTBALL(8),
    TENNIS(9),
    YOGA(10),
    ELLIPTICAL(11),
    OTHER(12),
    SWIM(18),
    ALL(99);

    private final int value;

    SportType(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }

    /**
     * The type with this code, or OTHER for an unknown code.
     */
    public static SportType valueOf(int value) {
        for (SportType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return OTHER;
    }
}
