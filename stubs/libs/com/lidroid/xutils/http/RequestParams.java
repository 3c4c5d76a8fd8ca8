// Stand-in for xUtils 2's RequestParams: form fields sent, in order, as the POST body.
package com.lidroid.xutils.http;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

    private final List<String[]> bodyParams = new ArrayList<String[]>();

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /**
     * 按UTF-8编码为 application/x-www-form-urlencoded 请求体，null值编码为空串
     */
    public String toFormBody() {
        StringBuilder sb = new StringBuilder();
        for (String[] pair : bodyParams) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(pair[0], StandardCharsets.UTF_8)).append('=');
            if (pair[1] != null) {
                sb.append(URLEncoder.encode(pair[1], StandardCharsets.UTF_8));
            }
        }
        return sb.toString();
    }
}
