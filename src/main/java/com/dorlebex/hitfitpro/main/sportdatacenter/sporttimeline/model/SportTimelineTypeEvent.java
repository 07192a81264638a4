package com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model;

/**
 * Asks the sport time line to show the given sport type.
 */
public class SportTimelineTypeEvent {

    private SportType sportType;

    public SportTimelineTypeEvent(SportType sportType) {
        this.sportType = sportType;
    }

    public SportType getSportType() {
        return sportType;
    }
}
