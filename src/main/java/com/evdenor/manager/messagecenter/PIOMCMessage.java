/*
 * Holds one Message Center message as a Parcelable: its text, optional link and rich-content
 * fields, and its sent and expiry times. The handler task in this package fills each instance
 * through the package-private setters, while other code reads it through the public getters.
 * writeToParcel writes the eight strings and then the two dates in one fixed order, and the
 * private Parcel constructor reads them back in that same order.
 */
package com.evdenor.manager.messagecenter;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * The PIOMCMessage represents the Message payload sent by EvdeNor for a Message Center.
 *
 */
public class PIOMCMessage implements Parcelable {

    //Message content
    private String id;
    private String subject;
    private String message;
    private String iconUrl;
    private String messageCenterName;

    //Message payload
    private String deeplinkUrl;
    /**
     * Both rich-content fields are set by the handler task only when the payload value is
     * non-empty and not the text "null", so either one may stay null.
     */
    private String richMessageHtml;
    private String richMessageUrl;

    //Message timestamps
    private Date sentTimestamp;
    /**
     * Stays null when the payload has no usable expiry value, so readers must allow for a message
     * without an expiry.
     */
    private Date expiryTimestamp;

    public String getId() {
        return id;
    }

    /**
     * The setters are package-private, so only code in this package can change a message after it
     * is built.
     */
    void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    void setMessage(String message) {
        this.message = message;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    void setIconUrl(String imageUrl) {
        this.iconUrl = imageUrl;
    }

    public String getMessageCenterName() {
        return messageCenterName;
    }

    void setMessageCenterName(String messageCenterName) {
        this.messageCenterName = messageCenterName;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    void setDeeplinkUrl(String deeplinkUrl) {
        this.deeplinkUrl = deeplinkUrl;
    }

    public String getRichMessageHtml() {
        return richMessageHtml;
    }

    void setRichMessageHtml(String richMessageHtml) {
        this.richMessageHtml = richMessageHtml;
    }

    public String getRichMessageUrl() {
        return richMessageUrl;
    }

    void setRichMessageUrl(String richMessageUrl) {
        this.richMessageUrl = richMessageUrl;
    }

    public Date getSentTimestamp() {
        return sentTimestamp;
    }

    void setSentTimestamp(Date sentTimestamp) {
        this.sentTimestamp = sentTimestamp;
    }

    public Date getExpiryTimestamp() {
        return expiryTimestamp;
    }

    void setExpiryTimestamp(Date expiryTimestamp) {
        this.expiryTimestamp = expiryTimestamp;
    }

    /**
     * Reads in exactly the order writeToParcel writes. Adding or reordering a field on one side
     * only would shift every later value into the wrong field.
     */
    private PIOMCMessage(final Parcel source) {
        this.id = source.readString();
        this.subject = source.readString();
        this.message = source.readString();
        this.iconUrl = source.readString();
        this.messageCenterName = source.readString();
        this.deeplinkUrl = source.readString();
        this.richMessageHtml = source.readString();
        this.richMessageUrl = source.readString();
        // Dates travel as Serializable objects, so a null timestamp comes back as null and the
        // cast to Date still succeeds.
        this.sentTimestamp = (Date) source.readSerializable();
        this.expiryTimestamp = (Date) source.readSerializable();
    }

    /**
     * Leaves every field null until the setters run.
     */
    public PIOMCMessage() {

    }

    @Override
    public int describeContents() {
        // Returns 0 because the object holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(id);
        dest.writeString(subject);
        dest.writeString(message);
        dest.writeString(iconUrl);
        dest.writeString(messageCenterName);
        dest.writeString(deeplinkUrl);
        dest.writeString(richMessageHtml);
        dest.writeString(richMessageUrl);
        dest.writeSerializable(sentTimestamp);
        dest.writeSerializable(expiryTimestamp);
    }

    /**
     * Android finds this field by its required name, CREATOR, when it unparcels a message, and it
     * hands the Parcel to the private constructor.
     */
    public static final Parcelable.Creator<PIOMCMessage> CREATOR = new Creator<PIOMCMessage>() {
        @Override
        public PIOMCMessage createFromParcel(final Parcel source) {
            return new PIOMCMessage(source);
        }

        @Override
        public PIOMCMessage[] newArray(final int size) {
            // Returns an array of the given size whose entries are all null.
            return new PIOMCMessage[size];
        }
    };


    @Override
    public String toString() {
        // Quotes each string field, so a null shows as 'null'. The dates use Date.toString, and
        // the full rich HTML body is included.
        return "{" +
                "id='" + id + '\'' +
                ", subject='" + subject + '\'' +
                ", message='" + message + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", messageCenterName='" + messageCenterName + '\'' +
                ", deeplinkUrl='" + deeplinkUrl + '\'' +
                ", richMessageHtml='" + richMessageHtml + '\'' +
                ", richMessageUrl='" + richMessageUrl + '\'' +
                ", sentTimestamp=" + sentTimestamp +
                ", expiryTimestamp=" + expiryTimestamp +
                '}';
    }
}
