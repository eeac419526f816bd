/*
 * Inbox message model filled by Jackson or carried through a Parcel, with every field held as a
 * string, including read and deleted. Identity rests on id alone: equals and hashCode both use it.
 * A hash-based collection therefore treats two messages with the same id as one, even when their
 * other fields differ. The Parcel read order mirrors writeToParcel, and it differs from the field
 * declaration order.
 */
package widget.midalix.com.widget.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LPMessage implements Parcelable {

    public String type;
    public String id;
    public String trigger_mode;
    public String app_code;
    public String read;
    public String custNo;
    public String title;
    public String status;
    public String message;
    public String action;
    public String parameter;
    public String created_date;
    public String target;
    public String deleted;
    public String url;

    /**
     * custNo is read fourth, right after trigger_mode, because that is where writeToParcel places
     * it.
     */
    public LPMessage(Parcel in) {
        type = in.readString();
        id = in.readString();
        trigger_mode = in.readString();
        custNo = in.readString();
        title = in.readString();
        message = in.readString();
        url = in.readString();
        app_code = in.readString();
        action = in.readString();
        target = in.readString();
        parameter = in.readString();
        read = in.readString();
        created_date = in.readString();
        status = in.readString();
        deleted = in.readString();
    }

    public static final Creator<LPMessage> CREATOR = new Creator<LPMessage>() {
        @Override
        public LPMessage createFromParcel(Parcel in) {
            return new LPMessage(in);
        }

        @Override
        public LPMessage[] newArray(int size) {
            return new LPMessage[size];
        }
    };

    public LPMessage() {

    }

    /**
     * Sets only title and message. id stays null, so messages built this way are all equal to one
     * another under equals.
     */
    public LPMessage (String title, String message){
        this.title = title;
        this.message = message;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(type);
        parcel.writeString(id);
        parcel.writeString(trigger_mode);
        parcel.writeString(custNo);
        parcel.writeString(title);
        parcel.writeString(message);
        parcel.writeString(url);
        parcel.writeString(app_code);
        parcel.writeString(action);
        parcel.writeString(target);
        parcel.writeString(parameter);
        parcel.writeString(read);
        parcel.writeString(created_date);
        parcel.writeString(status);
        parcel.writeString(deleted);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public boolean equals(Object object){
        if(object == null)
            return false;

        // Null ids match each other; otherwise the other message's id is compared with
        // String.equals.
        if(object instanceof LPMessage)
            return ((LPMessage)object).id == null ? this.id == null : ((LPMessage)object).id.equals(this.id);
        else
            return false;
    }

    @Override
    public int hashCode(){
        // Returns 0 for a null id, so equal messages, including those without an id, share one
        // hash.
        return id == null ? 0 : id.hashCode();
    }
}
