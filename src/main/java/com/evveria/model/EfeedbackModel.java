/*
 * Holds the answers of one feedback form as plain strings: passenger details, per-category scores,
 * flight data, per-category aoc and detail text, outlet and incident places, and five attachment
 * name/doc pairs. The constructor takes every field positionally, and each getter and setter reads
 * or replaces exactly one field. Nothing is checked, converted or trimmed, so any value, including
 * null or an empty string, is kept exactly as given.
 */
package com.evveria.model;

/**
 * Instances are mutable, so an object shared between screens or threads shows whatever the last
 * setter call stored.
 */
public class EfeedbackModel {

    /**
     * All 53 fields are String, including scores, dates and times, so this class enforces no
     * numeric or date format. A caller that needs a number or date must parse the text itself and
     * handle empty, null or malformed values there.
     */
    private String
            passenger_name,
            passenger_title,
            passenger_email,
            passenger_area_code,
            passenger_phone,
            passenger_nationality,
            arrival_score,
            departure_score,
            cleanliness_score,
            friendliness_score,
            shopping_score,
            fnb_score,
            other_score,
            outgoing_flight_no,
            incoming_flight_no,
            flight_date,
            flight_time,
            arrival_aoc,
            departure_aoc,
            cleanliness_aoc,
            friendliness_aoc,
            fnb_aoc,
            shopping_aoc,
            fnb_outlet,
            fnb_terminal,
            fnb_location,
            fnb_area,
            shopping_outlet,
            shopping_terminal,
            shopping_location,
            shopping_area,
            additional_type,
            additional_terminal,
            additional_detail,
            departure_detail,
            arrival_detail,
            friendliness_detail,
            cleanliness_detail,
            shopping_detail,
            fnb_detail,
            incident_terminal,
            incident_area,
            incident_location,
            attachment_name1,
            attachment_name2,
            attachment_name3,
            attachment_name4,
            attachment_name5,
            attachment_doc1,
            attachment_doc2,
            attachment_doc3,
            attachment_doc4,
            attachment_doc5;

    /**
     * Parameters follow the field declaration order exactly. Because all 53 are Strings, swapping
     * two arguments still compiles and silently stores values in the wrong fields. The order is
     * not uniform across groups: scores list arrival before departure and shopping before fnb,
     * while the aoc fields put fnb before shopping and the detail fields put departure before
     * arrival.
     */
    public EfeedbackModel(String passenger_name, String passenger_title, String passenger_email, String passenger_area_code, String passenger_phone, String passenger_nationality, String arrival_score, String departure_score, String cleanliness_score, String friendliness_score, String shopping_score, String fnb_score, String other_score, String outgoing_flight_no, String incoming_flight_no, String flight_date, String flight_time, String arrival_aoc, String departure_aoc, String cleanliness_aoc, String friendliness_aoc, String fnb_aoc, String shopping_aoc, String fnb_outlet, String fnb_terminal, String fnb_location, String fnb_area, String shopping_outlet, String shopping_terminal, String shopping_location, String shopping_area, String additional_type, String additional_terminal, String additional_detail, String departure_detail, String arrival_detail, String friendliness_detail, String cleanliness_detail, String shopping_detail, String fnb_detail, String incident_terminal, String incident_area, String incident_location, String attachment_name1, String attachment_name2, String attachment_name3, String attachment_name4, String attachment_name5, String attachment_doc1, String attachment_doc2, String attachment_doc3, String attachment_doc4, String attachment_doc5) {
        this.passenger_name = passenger_name;
        this.passenger_title = passenger_title;
        this.passenger_email = passenger_email;
        this.passenger_area_code = passenger_area_code;
        this.passenger_phone = passenger_phone;
        this.passenger_nationality = passenger_nationality;
        this.arrival_score = arrival_score;
        this.departure_score = departure_score;
        this.cleanliness_score = cleanliness_score;
        this.friendliness_score = friendliness_score;
        this.shopping_score = shopping_score;
        this.fnb_score = fnb_score;
        this.other_score = other_score;
        this.outgoing_flight_no = outgoing_flight_no;
        this.incoming_flight_no = incoming_flight_no;
        this.flight_date = flight_date;
        this.flight_time = flight_time;
        this.arrival_aoc = arrival_aoc;
        this.departure_aoc = departure_aoc;
        this.cleanliness_aoc = cleanliness_aoc;
        this.friendliness_aoc = friendliness_aoc;
        this.fnb_aoc = fnb_aoc;
        this.shopping_aoc = shopping_aoc;
        this.fnb_outlet = fnb_outlet;
        this.fnb_terminal = fnb_terminal;
        this.fnb_location = fnb_location;
        this.fnb_area = fnb_area;
        this.shopping_outlet = shopping_outlet;
        this.shopping_terminal = shopping_terminal;
        this.shopping_location = shopping_location;
        this.shopping_area = shopping_area;
        this.additional_type = additional_type;
        this.additional_terminal = additional_terminal;
        this.additional_detail = additional_detail;
        this.departure_detail = departure_detail;
        this.arrival_detail = arrival_detail;
        this.friendliness_detail = friendliness_detail;
        this.cleanliness_detail = cleanliness_detail;
        this.shopping_detail = shopping_detail;
        this.fnb_detail = fnb_detail;
        this.incident_terminal = incident_terminal;
        this.incident_area = incident_area;
        this.incident_location = incident_location;
        this.attachment_name1 = attachment_name1;
        this.attachment_name2 = attachment_name2;
        this.attachment_name3 = attachment_name3;
        this.attachment_name4 = attachment_name4;
        this.attachment_name5 = attachment_name5;
        this.attachment_doc1 = attachment_doc1;
        this.attachment_doc2 = attachment_doc2;
        this.attachment_doc3 = attachment_doc3;
        this.attachment_doc4 = attachment_doc4;
        this.attachment_doc5 = attachment_doc5;
    }

    /**
     * Passenger accessors return the stored reference directly; a field never set by the
     * constructor or a setter returns null.
     */
    public String getPassenger_name() {
        return passenger_name;
    }

    public void setPassenger_name(String passenger_name) {
        this.passenger_name = passenger_name;
    }

    public String getPassenger_title() {
        return passenger_title;
    }

    public void setPassenger_title(String passenger_title) {
        this.passenger_title = passenger_title;
    }

    public String getPassenger_email() {
        return passenger_email;
    }

    public void setPassenger_email(String passenger_email) {
        this.passenger_email = passenger_email;
    }

    /**
     * Area code and phone are kept as two separate strings; nothing in this class joins them or
     * checks that both are present.
     */
    public String getPassenger_area_code() {
        return passenger_area_code;
    }

    public void setPassenger_area_code(String passenger_area_code) {
        this.passenger_area_code = passenger_area_code;
    }

    public String getPassenger_phone() {
        return passenger_phone;
    }

    public void setPassenger_phone(String passenger_phone) {
        this.passenger_phone = passenger_phone;
    }

    /**
     * Nationality is free text like the rest, with no list of allowed values enforced here.
     */
    public String getPassenger_nationality() {
        return passenger_nationality;
    }

    public void setPassenger_nationality(String passenger_nationality) {
        this.passenger_nationality = passenger_nationality;
    }

    /**
     * Score accessors hold text, not numbers: "", null or any other string is accepted, and no
     * range is checked, so validation belongs to whoever fills or reads the form.
     */
    public String getArrival_score() {
        return arrival_score;
    }

    public void setArrival_score(String arrival_score) {
        this.arrival_score = arrival_score;
    }

    public String getDeparture_score() {
        return departure_score;
    }

    public void setDeparture_score(String departure_score) {
        this.departure_score = departure_score;
    }

    public String getCleanliness_score() {
        return cleanliness_score;
    }

    public void setCleanliness_score(String cleanliness_score) {
        this.cleanliness_score = cleanliness_score;
    }

    public String getFriendliness_score() {
        return friendliness_score;
    }

    public void setFriendliness_score(String friendliness_score) {
        this.friendliness_score = friendliness_score;
    }

    public String getShopping_score() {
        return shopping_score;
    }

    public void setShopping_score(String shopping_score) {
        this.shopping_score = shopping_score;
    }

    public String getFnb_score() {
        return fnb_score;
    }

    public void setFnb_score(String fnb_score) {
        this.fnb_score = fnb_score;
    }

    /**
     * other_score has no matching aoc or detail field, unlike the six named categories, so it
     * stands alone in this model.
     */
    public String getOther_score() {
        return other_score;
    }

    public void setOther_score(String other_score) {
        this.other_score = other_score;
    }

    /**
     * Outgoing and incoming flight numbers are stored independently; nothing here requires either
     * one or checks that they differ.
     */
    public String getOutgoing_flight_no() {
        return outgoing_flight_no;
    }

    public void setOutgoing_flight_no(String outgoing_flight_no) {
        this.outgoing_flight_no = outgoing_flight_no;
    }

    public String getIncoming_flight_no() {
        return incoming_flight_no;
    }

    public void setIncoming_flight_no(String incoming_flight_no) {
        this.incoming_flight_no = incoming_flight_no;
    }

    /**
     * Date and time are separate free-text strings, so no format or time zone is implied by this
     * class; combining them is left to the caller.
     */
    public String getFlight_date() {
        return flight_date;
    }

    public void setFlight_date(String flight_date) {
        this.flight_date = flight_date;
    }

    public String getFlight_time() {
        return flight_time;
    }

    public void setFlight_time(String flight_time) {
        this.flight_time = flight_time;
    }

    /**
     * Each aoc field is tied to one score category only by its name; setting a score never changes
     * its aoc value or the reverse.
     */
    public String getArrival_aoc() {
        return arrival_aoc;
    }

    public void setArrival_aoc(String arrival_aoc) {
        this.arrival_aoc = arrival_aoc;
    }

    public String getDeparture_aoc() {
        return departure_aoc;
    }

    public void setDeparture_aoc(String departure_aoc) {
        this.departure_aoc = departure_aoc;
    }

    public String getCleanliness_aoc() {
        return cleanliness_aoc;
    }

    public void setCleanliness_aoc(String cleanliness_aoc) {
        this.cleanliness_aoc = cleanliness_aoc;
    }

    public String getFriendliness_aoc() {
        return friendliness_aoc;
    }

    public void setFriendliness_aoc(String friendliness_aoc) {
        this.friendliness_aoc = friendliness_aoc;
    }

    public String getFnb_aoc() {
        return fnb_aoc;
    }

    public void setFnb_aoc(String fnb_aoc) {
        this.fnb_aoc = fnb_aoc;
    }

    public String getShopping_aoc() {
        return shopping_aoc;
    }

    public void setShopping_aoc(String shopping_aoc) {
        this.shopping_aoc = shopping_aoc;
    }

    /**
     * Outlet, terminal, location and area exist only for the fnb and shopping groups; the other
     * categories have no place fields.
     */
    public String getFnb_outlet() {
        return fnb_outlet;
    }

    public void setFnb_outlet(String fnb_outlet) {
        this.fnb_outlet = fnb_outlet;
    }

    public String getFnb_terminal() {
        return fnb_terminal;
    }

    public void setFnb_terminal(String fnb_terminal) {
        this.fnb_terminal = fnb_terminal;
    }

    public String getFnb_location() {
        return fnb_location;
    }

    public void setFnb_location(String fnb_location) {
        this.fnb_location = fnb_location;
    }

    public String getFnb_area() {
        return fnb_area;
    }

    public void setFnb_area(String fnb_area) {
        this.fnb_area = fnb_area;
    }

    /**
     * Shopping place accessors mirror the four fnb ones name for name, so code handling one group
     * can follow the same pattern for the other.
     */
    public String getShopping_outlet() {
        return shopping_outlet;
    }

    public void setShopping_outlet(String shopping_outlet) {
        this.shopping_outlet = shopping_outlet;
    }

    public String getShopping_terminal() {
        return shopping_terminal;
    }

    public void setShopping_terminal(String shopping_terminal) {
        this.shopping_terminal = shopping_terminal;
    }

    public String getShopping_location() {
        return shopping_location;
    }

    public void setShopping_location(String shopping_location) {
        this.shopping_location = shopping_location;
    }

    public String getShopping_area() {
        return shopping_area;
    }

    public void setShopping_area(String shopping_area) {
        this.shopping_area = shopping_area;
    }

    /**
     * The additional group has type, terminal and detail, but no score and no aoc field.
     */
    public String getAdditional_type() {
        return additional_type;
    }

    public void setAdditional_type(String additional_type) {
        this.additional_type = additional_type;
    }

    public String getAdditional_terminal() {
        return additional_terminal;
    }

    public void setAdditional_terminal(String additional_terminal) {
        this.additional_terminal = additional_terminal;
    }

    public String getAdditional_detail() {
        return additional_detail;
    }

    public void setAdditional_detail(String additional_detail) {
        this.additional_detail = additional_detail;
    }

    /**
     * Detail text per category, stored unchanged by the setters, so any length limit or trimming
     * has to be applied by the caller.
     */
    public String getDeparture_detail() {
        return departure_detail;
    }

    public void setDeparture_detail(String departure_detail) {
        this.departure_detail = departure_detail;
    }

    public String getArrival_detail() {
        return arrival_detail;
    }

    public void setArrival_detail(String arrival_detail) {
        this.arrival_detail = arrival_detail;
    }

    public String getFriendliness_detail() {
        return friendliness_detail;
    }

    public void setFriendliness_detail(String friendliness_detail) {
        this.friendliness_detail = friendliness_detail;
    }

    public String getCleanliness_detail() {
        return cleanliness_detail;
    }

    public void setCleanliness_detail(String cleanliness_detail) {
        this.cleanliness_detail = cleanliness_detail;
    }

    public String getShopping_detail() {
        return shopping_detail;
    }

    public void setShopping_detail(String shopping_detail) {
        this.shopping_detail = shopping_detail;
    }

    public String getFnb_detail() {
        return fnb_detail;
    }

    public void setFnb_detail(String fnb_detail) {
        this.fnb_detail = fnb_detail;
    }

    /**
     * Incident place fields follow the terminal, area and location shape of the fnb and shopping
     * groups, without an outlet.
     */
    public String getIncident_terminal() {
        return incident_terminal;
    }

    public void setIncident_terminal(String incident_terminal) {
        this.incident_terminal = incident_terminal;
    }

    public String getIncident_area() {
        return incident_area;
    }

    public void setIncident_area(String incident_area) {
        this.incident_area = incident_area;
    }

    public String getIncident_location() {
        return incident_location;
    }

    public void setIncident_location(String incident_location) {
        this.incident_location = incident_location;
    }

    /**
     * Attachments are five fixed slots rather than a list; name N belongs with doc N only by
     * number, and an unused slot holds whatever the constructor or setter was given.
     */
    public String getAttachment_name1() {
        return attachment_name1;
    }

    public void setAttachment_name1(String attachment_name1) {
        this.attachment_name1 = attachment_name1;
    }

    public String getAttachment_name2() {
        return attachment_name2;
    }

    public void setAttachment_name2(String attachment_name2) {
        this.attachment_name2 = attachment_name2;
    }

    public String getAttachment_name3() {
        return attachment_name3;
    }

    public void setAttachment_name3(String attachment_name3) {
        this.attachment_name3 = attachment_name3;
    }

    public String getAttachment_name4() {
        return attachment_name4;
    }

    public void setAttachment_name4(String attachment_name4) {
        this.attachment_name4 = attachment_name4;
    }

    public String getAttachment_name5() {
        return attachment_name5;
    }

    public void setAttachment_name5(String attachment_name5) {
        this.attachment_name5 = attachment_name5;
    }

    /**
     * Doc accessors match the name slots one to one; a sixth attachment would need a new field,
     * constructor parameter, getter and setter, since there is no collection to grow.
     */
    public String getAttachment_doc1() {
        return attachment_doc1;
    }

    public void setAttachment_doc1(String attachment_doc1) {
        this.attachment_doc1 = attachment_doc1;
    }

    public String getAttachment_doc2() {
        return attachment_doc2;
    }

    public void setAttachment_doc2(String attachment_doc2) {
        this.attachment_doc2 = attachment_doc2;
    }

    public String getAttachment_doc3() {
        return attachment_doc3;
    }

    public void setAttachment_doc3(String attachment_doc3) {
        this.attachment_doc3 = attachment_doc3;
    }

    public String getAttachment_doc4() {
        return attachment_doc4;
    }

    public void setAttachment_doc4(String attachment_doc4) {
        this.attachment_doc4 = attachment_doc4;
    }

    public String getAttachment_doc5() {
        return attachment_doc5;
    }

    public void setAttachment_doc5(String attachment_doc5) {
        this.attachment_doc5 = attachment_doc5;
    }
}
