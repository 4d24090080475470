package com.obmera.nethelpdesk.activities;

/**
 * The application class named in the manifest. It adds nothing: it exists so that casts to
 * com.obmera.nethelpdesk.Globals and to this class both accept the one application object, and
 * Globals.getAppContext() resolves in this package.
 */
public class Globals extends com.obmera.nethelpdesk.Globals {
}
