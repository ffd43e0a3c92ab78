/*
 * Holds one place as the cloud answers it: an id, a city, a country code, a longitude and a
 * latitude. Plain accessors read and set them and check nothing, so null strings and out-of-range
 * coordinates pass through unchanged.
 */
package com.tuyasmart.stencil.bean;

/**
 * A place as the cloud sends it.
 */
public class PlaceFacadeBean {

    private long id;
    private String city;
    private String countryCode;
    /**
     * Both coordinates read 0.0 until they are set.
     */
    private double lon;
    private double lat;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }
}
