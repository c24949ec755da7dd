package edu.garvotor.d1ma3.Models;

/**
 * Class student list schedule
 * Refresh supported
 */
public class _StudentScheduleList {

    /**
     * various student schedules parsed from the fetched JSON
     */
    public _StudentSchedule[] StudentSchedules;

    /**
     * the time at which the student schedule was last refreshed
     */
    public Long LastRefreshed;

} // end
