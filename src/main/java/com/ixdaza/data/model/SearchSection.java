/*
 * Groups search results by Type and keeps the hits as a raw Gson JsonArray. The caller must still
 * turn each element into the matching SearchItem subclass.
 */
package com.ixdaza.data.model;

import com.google.gson.JsonArray;
import com.google.gson.annotations.SerializedName;

public class SearchSection {
    private Type type;
    private JsonArray hits;



    // Getters
    public Type getType() {
        return type;
    }

    public JsonArray getHits() {
        return hits;
    }



    // Enum
    public enum Type {
        @SerializedName("user") USER,
        @SerializedName("message") MESSAGE,
        @SerializedName("conversation") CONVERSATION,
        @SerializedName("event") EVENT
    }
}
