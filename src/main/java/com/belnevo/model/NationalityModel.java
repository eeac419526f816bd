/*
 * Plain holder with public name, value and name_zh strings, all initially null.
 */
package com.belnevo.model;

public class NationalityModel {

    public String name;
    public String value;
    public String name_zh;

}
