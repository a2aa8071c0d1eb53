/*
 * Groups the schools of one area: an area name and a list of Schools, each with a name and id, all
 * read-only.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;
import java.util.List;

public class AreaAndSchoolsResp implements Serializable {

    private String areaName;
    /**
     * Stays null, not empty, when nothing assigns it.
     */
    private List<Schools> schools;

    public String getAreaName() {
        return areaName;
    }

    public List<Schools> getSchools() {
        return schools;
    }

    @Override
    public String toString() {
        return "AreaAndSchoolsResp{" +
                "areaName='" + areaName + '\'' +
                ", schools=" + schools +
                '}';
    }

    /**
     * Nested Schools is Serializable so that the outer object, list included, can be serialized.
     */
    public static class Schools implements Serializable {

        private String name;
        private String schoolId;

        public String getName() {
            return name;
        }

        public String getSchoolId() {
            return schoolId;
        }

        @Override
        public String toString() {
            return "Schools{" +
                    "name='" + name + '\'' +
                    ", schoolId='" + schoolId + '\'' +
                    '}';
        }
    }
}
