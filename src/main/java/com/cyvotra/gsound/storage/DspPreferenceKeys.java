/*
 * Defines a single string constant, "password", for use as a key.
 */
package com.cyvotra.gsound.storage;

public class DspPreferenceKeys {

    public static final String PASSWORD = "password";

}
