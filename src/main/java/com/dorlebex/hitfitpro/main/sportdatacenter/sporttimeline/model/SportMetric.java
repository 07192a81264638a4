/*
 * Each constant names one total, count, average or extreme of the sport table.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model;

/**
 * Aggregates that HealthDbManager.queryStatistic computes over ht_sport.
 */
public enum SportMetric {
    TOTAL_DISTANCE,
    TOTAL_SPORT_TIME,
    TOTAL_CALORIE,
    TOTAL_STEPS,
    TOTAL_ALTITUDE,
    COUNT_SPORT,
    ACTIVE_DAY,
    AVG_PACE,
    MAX_PACE,
    MIN_PACE,
    MAX_ALTITUDE,
    MAX_STEPS,
    MAX_SPORT_TIME,
    MAX_DISTANCE
}
