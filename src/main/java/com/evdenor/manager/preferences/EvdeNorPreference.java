package com.evdenor.manager.preferences;

/**
 * A declared preference: key, label, type and its last stored value.
 */
public class EvdeNorPreference {

    public enum Type {
        STRING, NUMBER, BOOLEAN
    }

    private String key;
    private String label;
    private Type type;
    private Object value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
