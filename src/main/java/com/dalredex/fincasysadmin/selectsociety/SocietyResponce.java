/*
 * Holds a list of societies, each with an id, a name, a base URL and an API key, all kept as
 * strings and exposed only by getters.
 */
package com.dalredex.fincasysadmin.selectsociety;

import java.util.List;

/**
 * The societies of a city.
 */
public class SocietyResponce {
    private List<Society> society;

    public List<Society> getSociety() {
        return society;
    }

    /**
     * One entry of the list; every field is a string, the id included.
     */
    public static class Society {
        private String society_id;
        private String society_name;
        private String base_url;
        private String api_key;

        public String getSociety_id() {
            return society_id;
        }

        public String getSociety_name() {
            return society_name;
        }

        public String getBase_url() {
            return base_url;
        }

        public String getApi_key() {
            return api_key;
        }
    }
}
