/*
 * Holds the targeting data for an ad request: birthday, gender, keywords, child-directed flag and
 * location.
 */
package com;

import android.location.Location;

import java.util.Date;
import java.util.Set;

@Deprecated
public class RequestInfo {

    private final Date birthday;
    private final AdConstants.Gender gender;
    private final Set<String> keywords;
    private final boolean childDirected;
    private final Location location;

    /**
     * Stores each argument as given, with no null check or copy, so later changes to the passed
     * Set or Date show through.
     */
    public RequestInfo(Date birthday, AdConstants.Gender gender, Set<String> keywords, boolean childDirected, Location location) {
        this.birthday = birthday;
        this.gender = gender;
        this.keywords = keywords;
        this.childDirected = childDirected;
        this.location = location;
    }
}
