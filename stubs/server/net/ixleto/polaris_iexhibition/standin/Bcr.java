// Stand-in for the outside business-card-recognition (BCR) service, for tests and local runs:
// reads the card picture with Debian's tesseract and turns its text lines into a vCard 3.0.
package net.ixleto.polaris_iexhibition.standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Bcr {

    static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(?:\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}");
    static final Pattern URL = Pattern.compile("(?i)(?:https?://|www\\.)[^\\s,;]+");
    /** A phone label, up to 10 separator characters, then the number. */
    static final Pattern PHONE = Pattern.compile(
            "(?i)(?<![a-z])(telephone|tel|phone|mobile|cell|fax|電話|手機|傳真)[^0-9+(]{0,10}([+(]?\\d[\\d \\-()]*\\d)");
    static final Pattern COMPANY = Pattern.compile(
            "(?i)(?<![a-z])(co\\.|ltd|inc|corp|company)(?![a-z])|公司");

    private Bcr() {
    }

    /** Runs tesseract on the picture; throws IOException when it cannot be run or fails. */
    static String ocr(byte[] picture) throws IOException {
        Path file = Files.createTempFile("bcr-", ".jpg");
        try {
            Files.write(file, picture);
            Process process = new ProcessBuilder("tesseract", file.toString(), "stdout")
                    .redirectError(ProcessBuilder.Redirect.DISCARD)
                    .start();
            byte[] out = process.getInputStream().readAllBytes();
            if (!process.waitFor(60, TimeUnit.SECONDS)) {
                process.destroyForcibly();
                throw new IOException("tesseract timed out");
            }
            if (process.exitValue() != 0) {
                throw new IOException("tesseract exit " + process.exitValue());
            }
            return new String(out, StandardCharsets.UTF_8);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        } finally {
            Files.deleteIfExists(file);
        }
    }

    /**
     * A vCard 3.0 from a card's text lines: emails, URLs and labelled phone numbers wherever they
     * are; the first company line is ORG; the first other line with a letter is the name (N, FN).
     */
    static String toVcard(String text) {
        String name = null;
        String org = null;
        List<String> props = new ArrayList<>();
        for (String raw : text.split("\\R")) {
            String line = raw.trim().replaceAll("\\s+", " ");
            if (line.isEmpty()) {
                continue;
            }
            boolean used = false;
            Matcher m = EMAIL.matcher(line);
            while (m.find()) {
                props.add("EMAIL;TYPE=INTERNET:" + escape(m.group()));
                used = true;
            }
            m = URL.matcher(EMAIL.matcher(line).replaceAll(" "));
            while (m.find()) {
                props.add("URL:" + escape(m.group()));
                used = true;
            }
            m = PHONE.matcher(line);
            while (m.find()) {
                String label = m.group(1).toLowerCase();
                String type = label.equals("mobile") || label.equals("cell") || label.equals("手機") ? "CELL"
                        : label.equals("fax") || label.equals("傳真") ? "FAX" : "WORK";
                props.add("TEL;TYPE=" + type + ":" + m.group(2).replaceAll("[^0-9+()\\-]", ""));
                used = true;
            }
            if (used) {
                continue;
            }
            if (COMPANY.matcher(line).find()) {
                if (org == null) {
                    org = line;
                }
            } else if (name == null && line.codePoints().anyMatch(Character::isLetter)) {
                name = line;
            }
        }

        StringBuilder card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
        if (name != null) {
            String[] familyGiven = splitName(name);
            card.append("N:").append(escape(familyGiven[0])).append(';')
                    .append(escape(familyGiven[1])).append(";;;\r\n");
            card.append("FN:").append(escape(name)).append("\r\n");
        }
        if (org != null) {
            card.append("ORG:").append(escape(org)).append("\r\n");
        }
        for (String prop : props) {
            card.append(prop).append("\r\n");
        }
        return card.append("END:VCARD\r\n").toString();
    }

    /**
     * {family, given}: "Wei Chen" gives {"Chen", "Wei"}; a name written without spaces, as Chinese
     * names are, gives its first character as the family name: "陳大文" gives {"陳", "大文"}.
     */
    static String[] splitName(String name) {
        int space = name.lastIndexOf(' ');
        if (space > 0) {
            return new String[]{name.substring(space + 1), name.substring(0, space)};
        }
        boolean cjk = name.codePoints().allMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
        if (cjk && name.codePointCount(0, name.length()) > 1) {
            int cut = name.offsetByCodePoints(0, 1);
            return new String[]{name.substring(0, cut), name.substring(cut)};
        }
        return new String[]{name, ""};
    }

    /** vCard 3.0 text escaping. */
    static String escape(String value) {
        return value.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }
}
