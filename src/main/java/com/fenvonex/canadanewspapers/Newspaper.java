/*
 * Holds one static sort mode shared by every list query.
 */
package com.fenvonex.canadanewspapers;

public class Newspaper {

    // How the lists are sorted: "az" by name, "usage" by counter, anything else by stored order.
    public static String sortMode = "order";
}
