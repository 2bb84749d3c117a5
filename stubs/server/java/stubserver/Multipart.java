/*
 * Part of the backend stand-in: reads the first file of a multipart/form-data body.
 */
package stubserver;

import java.nio.charset.StandardCharsets;

class Multipart {

    static class Part {
        String filename;
        byte[] data;
    }

    /** The first part with a filename, or null. */
    static Part file(byte[] body, String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) {
            return null;
        }
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String section : text.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = section.indexOf("\r\n\r\n");
            int name = section.indexOf("filename=\"");
            if (headerEnd < 0 || name < 0 || name > headerEnd) {
                continue;
            }
            Part part = new Part();
            part.filename = new String(section.substring(name + 10, section.indexOf('"', name + 10))
                    .getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            String content = section.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            part.data = content.getBytes(StandardCharsets.ISO_8859_1);
            return part;
        }
        return null;
    }
}
