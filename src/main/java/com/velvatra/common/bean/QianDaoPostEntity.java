package com.velvatra.common.bean;

/**
 * Body of POST student/sign/: where the student signs in (city and address text) and the
 * location's longitude and latitude.
 */
public class QianDaoPostEntity {

    private String outsidePosition;
    private String longitude;
    private String latitude;

    public QianDaoPostEntity(String outsidePosition, String longitude, String latitude) {
        this.outsidePosition = outsidePosition;
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
