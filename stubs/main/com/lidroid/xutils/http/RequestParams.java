// Stand-in for xUtils 2 (com.lidroid.xutils): form parameters of a request, sent form-urlencoded in UTF-8.
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * toFormBody UTF-8 URL-encodes pairs in insertion order, joined by '&'; null values become empty.
 */
public class RequestParams {
    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public String toFormBody() {
        StringBuilder body = new StringBuilder();
        try {
            for (String[] p : bodyParams) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(p[0], "UTF-8")).append('=')
                        .append(URLEncoder.encode(p[1] == null ? "" : p[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return body.toString();
    }
}
