/*
 * Immutable: all three fields are final, set once in the constructor and only read through
 * getters.
 */
package com.dorlebex.hitfitpro.main.sportdatacenter.todaysteps;

/**
 * 步数历史中的一天：标签（"今天" 或 "日/月"）、步数，以及是否为两端的占位项
 */
public class StepHistoryItem {
    private final String label;
    private final int steps;
    private final boolean filler;

    public StepHistoryItem(String label, int steps, boolean filler) {
        this.label = label;
        this.steps = steps;
        this.filler = filler;
    }

    public String getLabel() {
        return label;
    }

    public int getSteps() {
        return steps;
    }

    public boolean isFiller() {
        return filler;
    }
}
