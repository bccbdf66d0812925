/*
 * A plain bean for one weekly window. Each field has a getter and setter with no checks, so
 * nothing here keeps hours in 0–23, minutes in 0–59 or the end after the start. The ints default
 * to 0, which is 00:00, and weekDays stays null until it is set.
 */
package com.lanrensms.base.domain;

import java.util.List;

/**
 * A weekly time window: the week days (1 = Monday ... 7 = Sunday) and a from/to time of day.
 */
public class TimeRange {
    private List<Integer> weekDays;
    private int timeFromHour;
    private int timeFromMin;
    private int timeToHour;
    private int timeToMin;

    public List<Integer> getWeekDays() {
        return weekDays;
    }

    public void setWeekDays(List<Integer> weekDays) {
        this.weekDays = weekDays;
    }

    public int getTimeFromHour() {
        return timeFromHour;
    }

    public void setTimeFromHour(int timeFromHour) {
        this.timeFromHour = timeFromHour;
    }

    public int getTimeFromMin() {
        return timeFromMin;
    }

    public void setTimeFromMin(int timeFromMin) {
        this.timeFromMin = timeFromMin;
    }

    public int getTimeToHour() {
        return timeToHour;
    }

    public void setTimeToHour(int timeToHour) {
        this.timeToHour = timeToHour;
    }

    public int getTimeToMin() {
        return timeToMin;
    }

    public void setTimeToMin(int timeToMin) {
        this.timeToMin = timeToMin;
    }
}
