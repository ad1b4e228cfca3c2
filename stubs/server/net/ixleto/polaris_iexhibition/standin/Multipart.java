// Stand-in for the outside card server and BCR service, for tests and local runs: a small
// multipart/form-data reader (RFC 7578) for the bodies the app posts. JDK only.
package net.ixleto.polaris_iexhibition.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {

    /** One form part: a text field when filename is null, otherwise an uploaded file. */
    static final class Part {
        final String name;
        final String filename;
        final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }

        /**
         * Always decodes as UTF-8. RFC 7578 lets a sender name another charset in a part's own
         * Content-Type or in a _charset_ field, and neither is read here.
         */
        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))");
    private static final Pattern DISPOSITION_PARAM =
            Pattern.compile("(?i)(?:^|;)\\s*(name|filename)\\s*=\\s*(?:\"([^\"]*)\"|([^;\\s]*))");

    private Multipart() {
    }

    /** The parts of a multipart body, in order; throws IOException when it is not well formed. */
    static List<Part> parse(String contentType, byte[] body) throws IOException {
        Matcher m = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/") || !m.find()) {
            throw new IOException("not multipart: " + contentType);
        }
        String boundary = m.group(1) != null ? m.group(1) : m.group(2);
        byte[] first = ascii("--" + boundary);
        byte[] next = ascii("\r\n--" + boundary);
        byte[] crlf = ascii("\r\n");
        byte[] blankLine = ascii("\r\n\r\n");

        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, first, 0);
        if (pos < 0) {
            throw new IOException("boundary not found");
        }
        pos += first.length;
        while (true) {
            if (startsWith(body, pos, ascii("--"))) {
                return parts; // closing delimiter
            }
            int lineEnd = indexOf(body, crlf, pos);
            int headerEnd = indexOf(body, blankLine, lineEnd); // a part may have no headers
            int dataStart = headerEnd + 4;
            int dataEnd = headerEnd < 0 ? -1 : indexOf(body, next, dataStart);
            if (lineEnd < 0 || dataEnd < 0) {
                throw new IOException("truncated part");
            }
            String headers = new String(body, lineEnd, headerEnd - lineEnd, StandardCharsets.UTF_8);
            String name = null;
            String filename = null;
            for (String header : headers.split("\r\n")) {
                int colon = header.indexOf(':');
                if (colon < 0 || !header.substring(0, colon).trim().equalsIgnoreCase("Content-Disposition")) {
                    continue;
                }
                Matcher p = DISPOSITION_PARAM.matcher(header.substring(colon + 1));
                while (p.find()) {
                    String value = p.group(2) != null ? p.group(2) : p.group(3);
                    if (p.group(1).equalsIgnoreCase("name")) {
                        name = value;
                    } else {
                        filename = value;
                    }
                }
            }
            if (name != null) {
                parts.add(new Part(name, filename, Arrays.copyOfRange(body, dataStart, dataEnd)));
            }
            pos = dataEnd + next.length;
        }
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static boolean startsWith(byte[] data, int at, byte[] prefix) {
        if (at < 0 || at + prefix.length > data.length) {
            return false;
        }
        return Arrays.equals(data, at, at + prefix.length, prefix, 0, prefix.length);
    }

    private static int indexOf(byte[] data, byte[] needle, int from) {
        for (int i = Math.max(from, 0); i + needle.length <= data.length; i++) {
            if (startsWith(data, i, needle)) {
                return i;
            }
        }
        return -1;
    }
}
