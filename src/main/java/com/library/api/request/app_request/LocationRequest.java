package com.library.api.request.app_request;

import java.util.List;

/**
 * A GeoJSON point; coordinates are longitude first, then latitude.
 */
public class LocationRequest {
    private final String type = "Point";
    private List<Double> coordinates;

    public void setCoordinates(List<Double> coordinates) {
        this.coordinates = coordinates;
    }
}
