package com.evveria.model;

/** EventBus event: a flight was added to ("add") or removed from ("remove") My Flights. */
public class FlightAddRemoveEvent {
    private final String action;
    private final String flight_no;

    public FlightAddRemoveEvent(String action, String flight_no) {
        this.action = action;
        this.flight_no = flight_no;
    }

    public String getAction() {
        return action;
    }

    public String getFlight_no() {
        return flight_no;
    }
}
