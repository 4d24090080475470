// Stand-in for the helpdesk's web service, written for this project's tests and runs.
// Not part of the app: the reply envelope of the stand-in server (the envelope parser.UserParser reads).
package standin.helpdesk;

import java.util.List;

/** What one operation answers: Status, Id, ResultCode, Message, Data; Version is always 6.9. */
final class Reply {

    static final String VERSION = "6.9";

    boolean status;
    long id;
    Integer resultCode;
    String message = "";
    String data;

    static Reply ok() {
        Reply r = new Reply();
        r.status = true;
        return r;
    }

    static Reply fail(String message) {
        Reply r = new Reply();
        r.status = false;
        r.message = message == null ? "" : message;
        return r;
    }

    /** Status true with the given records joined by '~' (Data left out when there are none). */
    static Reply rows(List<String[]> rows, int width) {
        Reply r = ok();
        if (!rows.isEmpty()) {
            r.data = Store.join(rows, width);
        }
        return r;
    }

    Reply id(long id) {
        this.id = id;
        return this;
    }

    Reply code(Integer code) {
        this.resultCode = code;
        return this;
    }

    Reply message(String message) {
        this.message = message == null ? "" : message;
        return this;
    }

    Reply data(String data) {
        this.data = data;
        return this;
    }

    /** The reply envelope, in the shape parser.UserParser reads. */
    String toXml(String operation) {
        String op = operation != null && operation.matches("[A-Za-z_][A-Za-z0-9_.-]*") ? operation : "Unknown";
        StringBuilder sb = new StringBuilder(256 + (data == null ? 0 : data.length()));
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");
        sb.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>\n");
        sb.append("<NS1:").append(op).append("Response xmlns:NS1=\"urn:NetHDWebServiceBIntf-INetHDwebserviceB\"><return>\n");
        sb.append("<Status>").append(status ? "true" : "false").append("</Status>");
        sb.append("<Id>").append(id).append("</Id>");
        if (resultCode != null) {
            sb.append("<ResultCode>").append(resultCode.intValue()).append("</ResultCode>");
        }
        sb.append("<Message>").append(escape(message)).append("</Message>");
        if (data != null) {
            sb.append("<Data>").append(escape(data)).append("</Data>");
        }
        sb.append("<Version>").append(VERSION).append("</Version>\n");
        sb.append("</return></NS1:").append(op).append("Response></SOAP-ENV:Body></SOAP-ENV:Envelope>");
        return sb.toString();
    }

    /** XML text escaping; characters XML 1.0 does not allow are dropped. */
    static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '\r':
                    sb.append("&#13;");
                    break;
                default:
                    if (c == '\t' || c == '\n' || (c >= 0x20 && c != 0xFFFE && c != 0xFFFF)) {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }
}
