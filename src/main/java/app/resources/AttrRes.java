/*
 * Holds two mutable static int ids that other code reads by name.
 */
package app.resources;

public abstract class AttrRes {

    public static int LPDateFilter = 2130903040;

    public static int lp_alipay_support_region = 2130903048;
}
