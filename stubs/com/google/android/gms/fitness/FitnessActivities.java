/*
 * Stand-in for Google Fit's activity names (the client is not served): the ones GoogleFitManager uses.
 */
package com.google.android.gms.fitness;

/**
 * Holds only twelve of the many activity names that Google Fit's class defines.
 */
public class FitnessActivities {
    public static final String BADMINTON = "badminton";
    public static final String BASKETBALL = "basketball";
    public static final String BIKING = "biking";
    public static final String ELLIPTICAL = "elliptical";
    public static final String FOOTBALL_SOCCER = "football.soccer";
    public static final String HIKING = "hiking";
    public static final String OTHER = "other";
    public static final String RUNNING = "running";
    public static final String RUNNING_TREADMILL = "running.treadmill";
    public static final String TENNIS = "tennis";
    public static final String WALKING = "walking";
    public static final String YOGA = "yoga";
}
