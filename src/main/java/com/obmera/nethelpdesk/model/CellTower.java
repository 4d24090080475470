/*
 * Bundles one cell tower reading in public fields. The constructor fills them from its arguments,
 * six ints and two Strings taken in parameter order.
 */
package com.obmera.nethelpdesk.model;

public class CellTower {
    public int mobileCountryCode, locationAreaCode, signalStrength, cellID, age, mobileNetworkCode;
    public String radioType = "";
	public String 	networkname = "";
	public String 	radioTyp = "";
    public CellTower(int c, int ac, int ss, int ci, int az, int mnc, String radiot, String radioTY) {
        mobileCountryCode = c;
        locationAreaCode = ac;
        signalStrength = ss;
        cellID = ci;
        age = az;
        mobileNetworkCode = mnc;
        // The radiot argument is stored in networkname, and radioTY is stored in radioTyp.
        networkname = radiot;
        radioTyp = radioTY;

    }
}
