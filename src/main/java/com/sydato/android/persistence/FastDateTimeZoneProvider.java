/*
 * Joda-time zone provider that answers from java.util.TimeZone; initialize() only sets the
 * provider system property, so it has to run before joda-time first loads a zone.
 */
package com.sydato.android.persistence;

import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;

import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

/**
 * Gives joda-time its zones from java.util.TimeZone instead of loading its own zone data: each zone
 * as its offset now.
 */
public class FastDateTimeZoneProvider implements Provider {
    private static final Set<String> IDS = new HashSet<>(Arrays.asList(TimeZone.getAvailableIDs()));

    public static void initialize() {
        System.setProperty("org.joda.time.DateTimeZone.Provider", FastDateTimeZoneProvider.class.getName());
    }

    @Override
    public DateTimeZone getZone(String id) {
        if (id == null || !IDS.contains(id)) return DateTimeZone.UTC;
        TimeZone zone = TimeZone.getTimeZone(id);
        int offset = zone.getRawOffset();
        // Each zone becomes a fixed offset taken at call time; e.g. a zone with a +1h raw offset
        // observing one hour of DST gives +2h, with no later transitions.
        if (zone.inDaylightTime(new Date())) offset += zone.getDSTSavings();
        return DateTimeZone.forOffsetMillis(offset);
    }

    @Override
    public Set<String> getAvailableIDs() {
        return IDS;
    }
}
