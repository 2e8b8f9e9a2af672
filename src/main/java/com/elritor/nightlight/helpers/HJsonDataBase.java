/*
 * Base for JSON-backed data holders: subclasses supply sort and syncWithResources, and two shared
 * checks test whether the current time falls between two date strings in GIFT_DATE_FORMAT.
 */
package com.elritor.nightlight.helpers;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class HJsonDataBase {

    public static final String GIFT_DATE_FORMAT = "yyy-MM-dd";

    protected abstract void sort();

    protected abstract void syncWithResources(Context context);

    /**
     * Returns false when either string fails to parse; otherwise it returns true only when now
     * lies in the closed range, where each parsed date is the first instant of that day in the
     * default time zone.
     */
    protected boolean isDailyGift(String start, String end) {

        final SimpleDateFormat sdf = new SimpleDateFormat(GIFT_DATE_FORMAT);
        Date startDate;
        Date endDate;

        try {
            startDate = sdf.parse(start);
            endDate = sdf.parse(end);
        } catch (ParseException pe) {
            return false;
        }

        long now = System.currentTimeMillis();
        return startDate.getTime() <= now && now <= endDate.getTime();
    }

    protected boolean haveRedeemedGift(String start, String end) {

        final SimpleDateFormat sdf = new SimpleDateFormat(GIFT_DATE_FORMAT);
        Date startDate;
        Date endDate;

        try {
            startDate = sdf.parse(start);
            endDate = sdf.parse(end);
        } catch (ParseException pe) {
            return false;
        }

        long now = System.currentTimeMillis();
        return startDate.getTime() <= now && now <= endDate.getTime();
    }

}
