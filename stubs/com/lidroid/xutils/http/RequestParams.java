// Small working replacement for the xUtils 2 members this app calls; not the original library.
package com.lidroid.xutils.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Body parameters of a POST: form-urlencoded, or multipart/form-data once a file is added. */
public class RequestParams {

    /**
     * The boundary is fixed, whereas xUtils generates a random boundary for each multipart body.
     */
    private static final String BOUNDARY = "----xutils-form-boundary-7d4a6d158c9";

    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private final List<Object[]> fileParams = new ArrayList<Object[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        fileParams.add(new Object[]{name, file});
    }

    /** Content-Type of the body that writeTo writes (used by HttpUtils). */
    public String getContentType() {
        return fileParams.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
                : "multipart/form-data; boundary=" + BOUNDARY;
    }

    /** Writes the body (used by HttpUtils). */
    public void writeTo(OutputStream out) throws IOException {
        if (fileParams.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (String[] p : bodyParams) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0], "UTF-8"));
                if (p[1] != null) {
                    sb.append('=').append(URLEncoder.encode(p[1], "UTF-8"));
                }
            }
            out.write(sb.toString().getBytes("UTF-8"));
            return;
        }
        for (String[] p : bodyParams) {
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p[0] + "\"\r\n"
                    + "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + (p[1] == null ? "" : p[1]) + "\r\n");
        }
        for (Object[] p : fileParams) {
            File file = (File) p[1];
            write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p[0]
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            } finally {
                in.close();
            }
            write(out, "\r\n");
        }
        write(out, "--" + BOUNDARY + "--\r\n");
    }

    private static void write(OutputStream out, String s) throws IOException {
        out.write(s.getBytes("UTF-8"));
    }
}
