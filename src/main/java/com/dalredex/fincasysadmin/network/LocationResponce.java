/*
 * Gson maps the JSON array "locations" to this list; each Location carries the id sent as the next
 * level's parent id and the name shown to the user.
 */
package com.dalredex.fincasysadmin.network;

import java.util.List;

/**
 * A list of countries, states or cities.
 */
public class LocationResponce {
    private List<Location> locations;

    public List<Location> getLocations() {
        return locations;
    }

    public static class Location {
        private String id;
        private String name;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
