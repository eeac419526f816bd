/*
 * Stores a contact's name and number, which start as empty strings, with setters that return this
 * for chaining.
 */
package widget.midalix.com.widget.model;

public class LPContact {

    private String mName, mNumber;

    public LPContact() {
        mName = "";
        mNumber = "";
    }

    public String getName() {
        return mName;
    }

    public String getNumber() {
        return mNumber;
    }

    public LPContact setName(String name) {
        this.mName = name;
        return this;
    }

    public LPContact setNumber(String number) {
        this.mNumber = number;
        return this;
    }
}
