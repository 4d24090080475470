/*
 * Reports the technician's current position to the SOAP web service with an NHLocationOfTechnician
 * request, sending only when the position has changed since the last report.
 */
package com.obmera.nethelpdesk.services;

import com.obmera.nethelpdesk.model.Messages;
import com.obmera.nethelpdesk.model.UserInfo;

public class LocationOfTechService implements DataServices {

    /**
     * These hold the last coordinates sent. Both start at 0.0, so the first call sends unless the
     * position is exactly 0,0. Values are compared by exact double equality, so any change at all
     * triggers a send.
     */
    double lat;
    double lon;

    @Override
    public void getAllDataFromServer(boolean isFirstTime) {

    }

    @Override
    public void addToServer(Object asset) {

    }

    @Override
    public void updateDataToServer(Object record) {
        // Without a location, nothing is sent. The position is reported if either latitude or
        // longitude differs from the last values sent. A change in just one coordinate is
        // reported.
        if (UserInfo.getinstance().getLocation() != null) {
            if (UserInfo.getinstance().getLocation().getLatitude() == lat
                    && UserInfo.getinstance().getLocation().getLongitude() == lon) {
                return;
            }
        } else return;
        // The stored values are updated before the request, so a request that fails or throws is
        // not retried until the position moves again.
        lat = UserInfo.getinstance().getLocation().getLatitude();
        lon = UserInfo.getinstance().getLocation().getLongitude();
        Messages messages = new Messages();
        String url = UserInfo.getinstance().getServiceUrl() + "/NetHDwebserviceB.exe/soap/INetHDWebServiceB";

        try {
            String xmlData = "<soapenv:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:urn=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\">" +
                    "<soapenv:Header/>" +
                    "<soapenv:Body><urn:NHLocationOfTechnician soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">\n" +
                    "<key xsi:type=\"xsd:string\">YOUR_SERVICE_KEY</key>" +
                    "<DBid xsi:type=\"xsd:string\">" + UserInfo.getinstance().getDeviceId() + "</DBid>" +
                    "<TechnicianUserName xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedName() + "</TechnicianUserName>" +
                    "<Password xsi:type=\"xsd:string\">" + UserInfo.getinstance().getUserEncodedPassword() + "</Password>" +
                    "<GPS1 xsi:type=\"xsd:string\">" + lat + "</GPS1>\n" +
                    "<GPS2 xsi:type=\"xsd:string\">" + lon + "</GPS2>\n" +
                    "</urn:NHLocationOfTechnician>\n" +
                    "</soapenv:Body></soapenv:Envelope>";
            messages = userparser.userParser(connection.getInPutStream(url, xmlData));
        } catch (Exception ex) {

        }

    }

    /**
     * Always reports true; this class keeps no local table.
     */
    @Override
    public boolean isAnyExist() {
        return true;
    }
}
