/*
 * Defines a string constant for a custom maps permission in a nested class.
 */
package com.obmera.nethelpdesk.activities;

@SuppressWarnings("unused")
public final class Manifest {

    public static final class permission {

        public static final String MAPS_RECEIVE = "com.obmera.nethelpdesk.activities.permission.MAPS_RECEIVE";
    }
}
