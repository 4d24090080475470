/*
 * Logs in through the Login screen against the local HelpdeskServer. The tests cover a good login
 * that is remembered, a refused password, an empty field stopped before any request, and the demo
 * login followed by its first sync into the drawer.
 */
package com.obmera.nethelpdesk.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.obmera.nethelpdesk.model.FaultTicket;

import com.obmera.nethelpdesk.model.UserInfo;

import org.junit.Test;

import java.net.InetAddress;

import standin.helpdesk.HelpdeskServer;

public class LoginTest extends AppTestBase {

    /**
     * After a good login the user id is 3, and a fresh Login screen is filled in with the saved
     * URL, user name and password.
     */
    @Test
    public void knownTechnicianReachesDashboardAndIsRememberedAfterRestart() throws Exception {
        login();
        assertEquals(3, UserInfo.getinstance().getUserId());

        Login again = openLogin();
        assertEquals(server.url(), ((EditText) again.findViewById(R.id.edtServiceurlOnLogin)).getText().toString());
        assertEquals(USER, ((EditText) again.findViewById(R.id.edtUsernameOnLogin)).getText().toString());
        assertEquals(PASSWORD, ((EditText) again.findViewById(R.id.edtPasswordOnLogin)).getText().toString());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() throws Exception {
        Login login = openLogin();
        typeLogin(login, server.url(), USER, "wrong");
        // The refusal text comes from the server, so the wait allows up to 20 seconds.
        assertEquals("Invalid user name or password", waitForDialogMessage(20000));
        // nextScreen returns null here because a refused login starts no screen.
        assertNull(nextScreen(login));
    }

    @Test
    public void emptyFieldAsksForAllThreeAndSendsNothing() throws Exception {
        Login login = openLogin();
        typeLogin(login, server.url(), USER, "");
        assertEquals("Username, Password and Service URL are required", waitForDialogMessage(5000));
        // The check happens on the device: no NHValidateTechnician request is ever made.
        assertNull(server.lastRequest("NHValidateTechnician"));
    }

    @Test
    public void demoLoginSyncsTheDemoServiceIntoTheDrawer() throws Exception {
        // stubs/hosts points the demo hosts at this machine; Login names port 8099 for the check,
        // the demo service it saves is on port 80
        assertTrue(InetAddress.getByName("support.vendor.example").isLoopbackAddress());
        // The default server is stopped so that the fixed port the demo check uses can be bound.
        server.stop();
        server = startOnPort(8099);
        // The demo service URL has no port, so the same server also listens on port 80.
        server.alsoOn(80);
        Login login = openLogin();
        login.findViewById(R.id.btnDemoLogin).performClick();
        Intent dashboard = waitForStart(login, 20000);
        assertEquals(Dashboard.class.getName(), dashboard.getComponent().getClassName());
        assertTrue(UserInfo.getinstance().isDemo());
        // The saved service URL is the demo one, not the URL of the server used for the check.
        assertEquals("http://www.service-demo.example/demo", UserInfo.getinstance().getServiceUrl());

        // Dashboard syncs from the demo service: My Requests holds the demo technician's tickets
        NavDrawer drawer = sync(dashboard);
        idle();
        ListView myRequests = (ListView) drawer.findViewById(R.id.listMyticketList);
        waitForRows(myRequests, 2);
        // The first row of My Requests is ticket 5002.
        assertEquals(5002, ((FaultTicket) myRequests.getAdapter().getItem(0)).getFaultid());
    }

    /** The fixed port may still be held by another run on this machine for a while. */
    private static HelpdeskServer startOnPort(int port) throws Exception {
        // Tries to bind every 500 ms and rethrows the BindException after 121 failed attempts, so
        // it waits about 60 seconds at most.
        for (int tries = 0; ; tries++) {
            try {
                return HelpdeskServer.start(port);
            } catch (java.net.BindException busy) {
                if (tries == 120) {
                    throw busy;
                }
                Thread.sleep(500);
            }
        }
    }
}
