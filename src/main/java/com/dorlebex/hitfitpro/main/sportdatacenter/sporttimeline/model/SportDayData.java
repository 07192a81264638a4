package com.dorlebex.hitfitpro.main.sportdatacenter.sporttimeline.model;

/**
 * One point of the sport time line: the last date of its range and four values whose meaning
 * depends on the sport type (e.g. steps, km, minutes, kcal for walking).
 */
public class SportDayData {

    private String date;
    private double firstValue;
    private double secondValue;
    private int thirdValue;
    private int forthValue;

    public SportDayData(String date, double firstValue, double secondValue, int thirdValue, int forthValue) {
        this.date = date;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.forthValue = forthValue;
    }

    public String getDate() {
        return date;
    }

    public double getFirstValue() {
        return firstValue;
    }

    public double getSecondValue() {
        return secondValue;
    }

    public int getThirdValue() {
        return thirdValue;
    }

    public int getForthValue() {
        return forthValue;
    }
}
