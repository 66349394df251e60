/*
 * Profile of a person: name, job title, contact details, photo URLs at private, 150 and 1080
 * sizes, timezone, location id, group ids, the active, admin and system flags, and the inserted,
 * updated and return dates. compareTo sorts users by full name, ignoring case.
 */
package com.ixdaza.data.model;

import java.util.Date;
import java.util.Set;

public class User implements Comparable<User> {
    private String id, fullName, jobTitle, email, phone, photoPrivateUrl, photoThumbnail150Url, photoThumbnail1080Url, timezone;
    private boolean isActive, isAdmin, isSystemUser;
    private Set<String> groups;
    private Date inserted, updated, returnDate;
    private String locationId;



    // Getters
    public String getId() {
        return id;
    }

    public String getFullName() {
        return fullName;
    }

    public boolean isActive() {
        return isActive;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public Date getInserted() {
        return inserted;
    }

    public Date getUpdated() {
        return updated;
    }

    public String getPhotoPrivateUrl() {
        return photoPrivateUrl;
    }

    public String getPhotoThumbnail150Url() {
        return photoThumbnail150Url;
    }

    public String getPhotoThumbnail1080Url() {
        return photoThumbnail1080Url;
    }

    public Date getReturnDate() {
        return returnDate;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getLocationId() {
        return locationId;
    }

    /**
     * Returns the groups field, a set of group id strings, under a getter named for ids.
     */
    public Set<String> getGroupIds() {
        return groups;
    }



    // Compare
    @Override
    public int compareTo(User another) {
        // 'anna' and 'Anna' compare as equal. A null fullName on this user or on another throws
        // NullPointerException.
        return fullName.compareToIgnoreCase(another.getFullName());
    }
}
