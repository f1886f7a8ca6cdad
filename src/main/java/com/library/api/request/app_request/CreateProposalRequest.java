/*
 * JSON body for createProposal. Every field is final and set only in the constructor, so every
 * value must be known when the request is built. The fields carry no serialization annotations, so
 * a reflective writer such as Gson uses their snake_case names unchanged as JSON keys.
 */
package com.library.api.request.app_request;

/**
 * A viewer's proposal to a broadcaster: duration in seconds, prices per second, and for a
 * scheduled one its place and UTC time.
 */
public class CreateProposalRequest {
    private final String broadcaster_id;
    /**
     * Held as a double, so a 90-second request is written as 90.0.
     */
    private final double requested_duration;
    private final String description;
    private final double cost_per_second;
    private final double extra_cost_per_second;
    /**
     * A String rather than a boolean, so the caller decides the exact text that is sent.
     */
    private final String is_schedule;
    private final LocationRequest broadcast_location;
    private final String broadcast_location_name;
    private final String requested_schedule_time;
    private final String type;
    /**
     * Used when the proposal answers a trending request. With Gson's default settings, a null
     * value leaves this key out of the JSON.
     */
    private final String trending_id;

    public CreateProposalRequest(String broadcaster_id, double requested_duration, String description, double cost_per_second,
                                 double extra_cost_per_second, String is_schedule, LocationRequest broadcast_location,
                                 String broadcast_location_name, String requested_schedule_time, String type, String trending_id) {
        this.broadcaster_id = broadcaster_id;
        this.requested_duration = requested_duration;
        this.description = description;
        this.cost_per_second = cost_per_second;
        this.extra_cost_per_second = extra_cost_per_second;
        this.is_schedule = is_schedule;
        this.broadcast_location = broadcast_location;
        this.broadcast_location_name = broadcast_location_name;
        this.requested_schedule_time = requested_schedule_time;
        this.type = type;
        this.trending_id = trending_id;
    }
}
