// Stand-in for the helpdesk's web service, written for this project's tests and runs.
// Not part of the app: it reads the SOAP envelopes the app posts to the stand-in server.
package standin.helpdesk;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * One request: the operation (local name of the Body's first element) and its parameters (the
 * operation element's children by local name, plus the children of a structured Value child).
 * Parameter names are matched without regard to case.
 */
final class SoapRequest {

    final String raw;
    final String operation;
    private final Map<String, String> params;

    private SoapRequest(String raw, String operation, Map<String, String> params) {
        this.raw = raw;
        this.operation = operation;
        this.params = params;
    }

    /** The parameter's text, or "" when absent. */
    String get(String name) {
        String v = params.get(name.toLowerCase(Locale.ROOT));
        return v == null ? "" : v;
    }

    /** The first of the names that is present, or "". */
    String first(String... names) {
        for (String n : names) {
            if (has(n)) {
                return get(n);
            }
        }
        return "";
    }

    boolean has(String name) {
        return params.containsKey(name.toLowerCase(Locale.ROOT));
    }

    int getInt(String name, int def) {
        return Store.toInt(get(name), def);
    }

    // ------------------------------------------------------------------ parsing

    /** Parses the envelope; never throws. The operation is "" when none is found. */
    static SoapRequest parse(String raw) {
        String text = sanitize(raw);
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            f.setExpandEntityReferences(false);
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            DocumentBuilder b = f.newDocumentBuilder();
            b.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException e) {
                }

                public void error(SAXParseException e) throws SAXException {
                    throw e;
                }

                public void fatalError(SAXParseException e) throws SAXException {
                    throw e;
                }
            });
            Document doc = b.parse(new InputSource(new StringReader(text)));
            Element body = findBody(doc.getDocumentElement());
            Element op = body == null ? null : firstElement(body);
            if (op == null) {
                return fallback(raw, text);
            }
            Map<String, String> params = new LinkedHashMap<>();
            for (Node n = op.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) {
                    continue;
                }
                Element e = (Element) n;
                if (firstElement(e) != null) {
                    // structured value: its children are the fields
                    for (Node m = e.getFirstChild(); m != null; m = m.getNextSibling()) {
                        if (m instanceof Element) {
                            params.put(localName(m).toLowerCase(Locale.ROOT), m.getTextContent());
                        }
                    }
                } else {
                    params.put(localName(e).toLowerCase(Locale.ROOT), e.getTextContent());
                }
            }
            return new SoapRequest(raw, localName(op), params);
        } catch (Exception e) {
            return fallback(raw, text);
        }
    }

    private static Element findBody(Element root) {
        if (root == null) {
            return null;
        }
        if ("Body".equals(localName(root))) {
            return root;
        }
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                Element found = findBody((Element) n);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Element firstElement(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String localName(Node n) {
        String l = n.getLocalName();
        if (l == null) {
            l = n.getNodeName();
            int c = l.indexOf(':');
            if (c >= 0) {
                l = l.substring(c + 1);
            }
        }
        return l;
    }

    private static final Pattern BODY = Pattern.compile("<(?:[\\w.-]+:)?Body\\b[^>]*>");
    private static final Pattern START = Pattern.compile("<(?:[\\w.-]+:)?([A-Za-z_][\\w.-]*)");
    private static final Pattern LEAF = Pattern.compile(
            "<(?:[\\w.-]+:)?([A-Za-z_][\\w.-]*)(?:\\s[^<>]*)?>([^<]*)</(?:[\\w.-]+:)?\\1\\s*[^<>]*>");

    /** Last resort for text that is still not XML: leaf elements found by pattern. */
    private static SoapRequest fallback(String raw, String text) {
        Map<String, String> params = new HashMap<>();
        String op = "";
        Matcher b = BODY.matcher(text);
        int from = 0;
        if (b.find()) {
            from = b.end();
            Matcher s = START.matcher(text);
            if (s.find(from)) {
                op = s.group(1);
                from = s.end();
            }
        }
        Matcher m = LEAF.matcher(text);
        int pos = from;
        while (m.find(pos)) {
            String name = m.group(1).toLowerCase(Locale.ROOT);
            if (!params.containsKey(name)) {
                params.put(name, unescape(m.group(2)));
            }
            pos = m.end();
        }
        return new SoapRequest(raw, op, params);
    }

    private static String unescape(String s) {
        return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    // ------------------------------------------------------------------ tolerance

    private static final Map<String, String> HTML_ENTITIES = new HashMap<>();

    static {
        String[][] e = {
            {"pound", "\u00A3"}, {"nbsp", "\u00A0"}, {"euro", "\u20AC"}, {"copy", "\u00A9"},
            {"reg", "\u00AE"}, {"trade", "\u2122"}, {"deg", "\u00B0"}, {"hellip", "\u2026"},
            {"ndash", "\u2013"}, {"mdash", "\u2014"}, {"lsquo", "\u2018"}, {"rsquo", "\u2019"},
            {"ldquo", "\u201C"}, {"rdquo", "\u201D"}, {"middot", "\u00B7"}, {"cent", "\u00A2"},
            {"yen", "\u00A5"}, {"sect", "\u00A7"}, {"para", "\u00B6"}, {"times", "\u00D7"},
            {"divide", "\u00F7"}, {"plusmn", "\u00B1"}, {"frac12", "\u00BD"}, {"eacute", "\u00E9"},
            {"egrave", "\u00E8"}, {"aacute", "\u00E1"}, {"agrave", "\u00E0"}, {"uuml", "\u00FC"},
            {"ouml", "\u00F6"}, {"auml", "\u00E4"}, {"szlig", "\u00DF"}, {"ccedil", "\u00E7"}
        };
        for (String[] p : e) {
            HTML_ENTITIES.put(p[0], p[1]);
        }
    }

    private static final Pattern ENTITY = Pattern.compile("&(#[0-9]{1,7}|#[xX][0-9A-Fa-f]{1,6}|[A-Za-z][A-Za-z0-9]{0,15});");
    private static final Pattern MARKUP = Pattern.compile(
            "<\\?[\\s\\S]*?\\?>"
            + "|<!--[\\s\\S]*?-->"
            + "|<!\\[CDATA\\[[\\s\\S]*?\\]\\]>"
            + "|</[A-Za-z_][\\w:.-]*\\s*>"
            + "|<[A-Za-z_][\\w:.-]*(?:\\s+[A-Za-z_][\\w:.-]*\\s*=\\s*(?:\"[^\"<]*\"|'[^'<]*'))*\\s*/?>");
    private static final Pattern BAD_END_TAG = Pattern.compile("</([A-Za-z_][\\w:.-]*)\\s+[^<>]*>");

    /**
     * Makes the app's envelopes well-formed: HTML entities (&amp;pound; ...) become their
     * characters, an '&amp;' that starts no entity and a '&lt;' that starts no markup are escaped,
     * an end tag with junk after its name (&lt;/xkind xsi&gt;) loses the junk, and characters XML
     * does not allow are dropped.
     */
    static String sanitize(String raw) {
        if (raw == null) {
            return "";
        }
        String s = raw;
        if (s.startsWith("\uFEFF")) {
            s = s.substring(1);
        }
        s = s.trim();
        StringBuilder clean = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\t' || c == '\n' || c == '\r' || (c >= 0x20 && c != 0xFFFE && c != 0xFFFF)) {
                clean.append(c);
            }
        }
        s = clean.toString();

        // '&'
        StringBuilder amp = new StringBuilder(s.length() + 16);
        Matcher em = ENTITY.matcher(s);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != '&') {
                amp.append(c);
                continue;
            }
            em.region(i, s.length());
            if (em.lookingAt()) {
                String name = em.group(1);
                if (name.startsWith("#")
                        || name.equals("lt") || name.equals("gt") || name.equals("amp")
                        || name.equals("quot") || name.equals("apos")) {
                    amp.append(em.group());
                    i = em.end() - 1;
                    continue;
                }
                String ch = HTML_ENTITIES.get(name);
                if (ch != null) {
                    amp.append(ch);
                    i = em.end() - 1;
                    continue;
                }
            }
            amp.append("&amp;");
        }
        s = amp.toString();

        // '<': markup tokens first, then tags that open or close nothing are treated as text
        List<int[]> tokens = new ArrayList<>();      // {start, end, kind} kind 0 other, 1 open, 2 close
        List<String> names = new ArrayList<>();
        List<String> replaced = new ArrayList<>();   // token text to write (end tags lose junk)
        Matcher mm = MARKUP.matcher(s);
        Matcher be = BAD_END_TAG.matcher(s);
        for (int i = s.indexOf('<'); i >= 0; i = s.indexOf('<', i + 1)) {
            mm.region(i, s.length());
            be.region(i, s.length());
            String text;
            int end;
            if (mm.lookingAt()) {
                text = mm.group();
                end = mm.end();
            } else if (be.lookingAt()) {
                text = "</" + be.group(1) + ">";
                end = be.end();
            } else {
                tokens.add(new int[] {i, i + 1, -1});
                names.add("");
                replaced.add("&lt;");
                continue;
            }
            int kind = 0;
            String name = "";
            if (text.startsWith("</")) {
                kind = 2;
                name = text.substring(2, text.length() - 1).trim();
            } else if (!text.startsWith("<?") && !text.startsWith("<!") && !text.endsWith("/>")) {
                kind = 1;
                name = text.substring(1).split("[\\s/>]", 2)[0];
            }
            tokens.add(new int[] {i, end, kind});
            names.add(name);
            replaced.add(text);
            i = end - 1;
        }
        // balance: an open tag never closed, or a close tag with no open one, is text
        List<Integer> stack = new ArrayList<>();
        for (int t = 0; t < tokens.size(); t++) {
            int kind = tokens.get(t)[2];
            if (kind == 1) {
                stack.add(t);
            } else if (kind == 2) {
                int k = stack.size() - 1;
                while (k >= 0 && !names.get(stack.get(k)).equals(names.get(t))) {
                    k--;
                }
                if (k < 0) {
                    tokens.get(t)[2] = -2;
                } else {
                    while (stack.size() - 1 > k) {
                        tokens.get(stack.remove(stack.size() - 1))[2] = -2;
                    }
                    stack.remove(k);
                }
            }
        }
        for (int t : stack) {
            tokens.get(t)[2] = -2;
        }
        StringBuilder lt = new StringBuilder(s.length() + 16);
        int pos = 0;
        for (int t = 0; t < tokens.size(); t++) {
            int[] tok = tokens.get(t);
            lt.append(s, pos, tok[0]);
            if (tok[2] == -2) {
                lt.append("&lt;").append(s, tok[0] + 1, tok[1]);
            } else {
                lt.append(replaced.get(t));
            }
            pos = tok[1];
        }
        lt.append(s, pos, s.length());
        return lt.toString();
    }
}
