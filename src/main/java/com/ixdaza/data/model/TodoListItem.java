/*
 * A mutable to-do entry with an id, a name, an optional due date, an insertion date and done and
 * deleted flags. It can be copied with the copy constructor or overwritten in place with
 * setByItem. The due date is rendered either as a fixed yyyy-MM-dd string or through
 * Utils.formatTimeToDate.
 */
package com.ixdaza.data.model;

import android.support.annotation.Nullable;

import com.ixdaza.system.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TodoListItem {
    private String id, name;
    private Date dueDate, inserted;
    private boolean isDone, isDeleted;



    // C'tor
    /** Copy of another TodoListItem */
    public TodoListItem(TodoListItem item) {
        // Dates are copied by reference, so the copy and the source share the same mutable Date
        // objects. A null item throws NullPointerException.
        this.id = item.id;
        this.name = item.name;
        this.dueDate = item.dueDate;
        this.inserted = item.inserted;
        this.isDone = item.isDone;
        this.isDeleted = item.isDeleted;
    }

    /** New TodoListItem, done and deleted default to false */
    public TodoListItem(String id, String name, Date dueDate) {
        // inserted is left null for items built this way.
        this.id = id;
        this.name = name;
        this.dueDate = dueDate;
        this.isDeleted = false;
        this.isDone = false;
    }

    /** Set this item by another item */
    public void setByItem(TodoListItem item) {
        // Overwrites every field, including id, and shares the Date objects with item just as the
        // copy constructor does.
        this.id = item.id;
        this.name = item.name;
        this.dueDate = item.dueDate;
        this.inserted = item.inserted;
        this.isDone = item.isDone;
        this.isDeleted = item.isDeleted;
    }



    // Getters
    public String getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDueDate(Date dueDate) {
        this.dueDate = dueDate;
    }

    public boolean isDone() {
        return this.isDone;
    }

    public Date getDueDate() {
        return this.dueDate;
    }

    @Nullable
    public String getDueDateStringForApi() {
        // Returns an empty string, not null, when no due date is set.
        if (this.dueDate == null) {
            return "";
        } else {
            // A new SimpleDateFormat is made per call, so no formatter instance is shared.
            // Locale.US keeps the digits ASCII whatever the device locale, giving a four-digit
            // year, then two-digit month and day joined by hyphens.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            return df.format(this.dueDate);
        }
    }

    public boolean isDueDateSet() {
        return this.dueDate != null;
    }

    public CharSequence getDueDateAsString() {
        // Returns empty text when no due date is set, otherwise the output of
        // Utils.formatTimeToDate.
        return this.dueDate != null ? Utils.formatTimeToDate(this.dueDate) : "";
    }

    @Override
    public String toString() {
        // Prints only id and name; the dates and flags are left out.
        return "TodoListItem [id = " + id + ", name = "  + name + "]";
    }
}
