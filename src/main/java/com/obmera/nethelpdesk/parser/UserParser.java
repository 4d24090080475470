package com.obmera.nethelpdesk.parser;

import android.util.Xml;

import com.obmera.nethelpdesk.model.Messages;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;

/**
 * Reads a web-service reply envelope into Messages. The values are the children of the reply's
 * return element: Status, Id, ResultCode, Message, Data and Version, read by local name.
 */
public class UserParser {

    public UserParser() {
    }

    /**
     * Never returns null and never throws. A null stream or a body that is not a reply gives a
     * Messages with status false and the reason as its message.
     */
    public Messages userParser(InputStream in) {
        Messages messages = new Messages();
        if (in == null) {
            messages.setMessage("No response from the web service");
            return messages;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(in, null);
            boolean found = false;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = localName(parser.getName());
                    if (name.equals("Status")) {
                        found = true;
                        messages.setStatus(parser.nextText().trim().equalsIgnoreCase("true"));
                    } else if (name.equals("Id")) {
                        found = true;
                        messages.setId(parseLong(parser.nextText()));
                    } else if (name.equals("ResultCode")) {
                        found = true;
                        messages.setResultCode(parseInteger(parser.nextText()));
                    } else if (name.equals("Message")) {
                        found = true;
                        messages.setMessage(parser.nextText());
                    } else if (name.equals("Data")) {
                        found = true;
                        messages.setData(parser.nextText());
                    } else if (name.equals("Version")) {
                        found = true;
                        messages.setVersion(parser.nextText().trim());
                    } else if (name.equals("faultstring")) {
                        // A SOAP fault: a failure whose reason is the fault text.
                        messages.setMessage(parser.nextText());
                    }
                }
                event = parser.next();
            }
            if (!found) {
                messages.setStatus(false);
                if (messages.getMessage().length() == 0) {
                    messages.setMessage("Unexpected response from the web service");
                }
            }
        } catch (Exception e) {
            messages.setStatus(false);
            if (messages.getMessage().length() == 0) {
                messages.setMessage(e.toString());
            }
        } finally {
            try {
                in.close();
            } catch (Exception e) {
            }
        }
        return messages;
    }

    private static String localName(String name) {
        if (name == null) {
            return "";
        }
        int colon = name.indexOf(':');
        return colon >= 0 ? name.substring(colon + 1) : name;
    }

    private static long parseLong(String text) {
        try {
            return Long.parseLong(text.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    private static Integer parseInteger(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (Exception e) {
            return null;
        }
    }
}
