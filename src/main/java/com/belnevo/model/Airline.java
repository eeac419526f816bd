package com.belnevo.model;

/** An airline of the airline list (airline.json): code, names, and whether it is the master of a codeshare. */
public class Airline implements java.io.Serializable {
    private String code;
    private String name;
    private String name_zh;
    private Boolean master;

    public String getCode() { return code; }
    public void setCode(String code) { this.code = code; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getName_zh() { return name_zh; }
    public void setName_zh(String name_zh) { this.name_zh = name_zh; }
    public Boolean getMaster() { return master; }
    public void setMaster(Boolean master) { this.master = master; }
}
