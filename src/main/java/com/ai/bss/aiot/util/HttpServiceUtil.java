/*
 * Sends single HTTP GET, POST and PUT requests with Apache HttpClient and returns the response
 * body as a string. Each public method checks the URL, creates a fresh default client and sets a
 * JSON Content-Type. It then executes the request, hands the response to parseResponseJson and
 * closes the client in a finally block. Failures never reach the caller: an empty URL, an I/O
 * error or any other exception is logged and "{}" is returned, while a non-200 reply still yields
 * its body. The only shared state is the logger and the UTF-8 charset.
 */
package com.ai.bss.aiot.util;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpStatus;
import org.apache.http.ParseException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * HTTP请求调用的工具类
 * <p>
 */
public class HttpServiceUtil {

    private static final Logger log = LoggerFactory.getLogger(HttpServiceUtil.class);

    /**
     * JSON内容类型
     */
    private static final String HTTP_CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    /**
     * Used both to encode request entities and to decode response bodies.
     */
    private static Charset encoding = StandardCharsets.UTF_8;

    /**
     * Get请求
     *
     * @param url 资源地址
     * @return response
     */
    public static String sendGet(String url, Map<String, String> paramMap) {
        // Checked first because the character lookups below would fail on an empty string.
        if (StringUtils.isEmpty(url)) {
            log.error("sendGet error: url is empty");
            return "{}";
        }
        StringBuffer urlString = new StringBuffer();
        urlString.append(url);
        //验证url最后一个字符是否为/
        char lastChar = url.charAt(url.length() - 1);
        if (lastChar == '/') {
            urlString.deleteCharAt(urlString.length() - 1);
            lastChar = url.charAt(url.length() - 2);
        }
        //验证url中是否已经带"?"
        int index = url.indexOf('?');
        if (index == -1) {
            urlString.append('?');
        } else if (index < urlString.length() - 1 && lastChar != '&') {
            //验证"?"最后一个字符是否为 "&"
            urlString.append('&');
        }

        // The map holds query parameters. Keys are appended as they are, and only values are
        // URL-encoded.
        Set<Map.Entry<String, String>> entrySet = paramMap.entrySet();
        // Each entry adds key=value& in the map's own iteration order, so every pair, the last
        // included, ends with '&'.
        for (Map.Entry<String, String> entry : entrySet) {
            try {
                urlString.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"))
                        .append('&');
            } catch (UnsupportedEncodingException e) {
                // The JDK always supports UTF-8, so this catch only satisfies the checked
                // exception.
                log.error(" Exception: " + e);
            }
        }
        //删除最后一个字符 &
        urlString.deleteCharAt(urlString.length() - 1);
        // The deleteCharAt above trims the final '&'. With an empty map it removes whatever ends
        // the URL by then, usually the '?' just added. E.g. page=1 and size=10 on ".../listPage"
        // give ".../listPage?page=1&size=10".
        return sendGet(urlString.toString());
    }

    /**
     * Get请求
     *
     * @param url 资源地址
     * @return response
     */
    public static String sendGet(String url) {
        if (StringUtils.isEmpty(url)) {
            log.error("sendGet error: url is empty");
            return "{}";
        }
        // A new client is created on every call, and closed when the call ends.
        CloseableHttpClient httpClient = HttpClients.createDefault();

        // The JSON Content-Type is sent even though a GET has no body.
        HttpGet httpGet = new HttpGet(url);
        // 设置请求头信息
        httpGet.addHeader("Content-Type", HTTP_CONTENT_TYPE_JSON);

        try {
            log.debug("执行GET请求：url= " + url);
            // parseResponseJson closes the response; the finally block then closes the client
            // after the return value is computed.
            return parseResponseJson(httpClient.execute(httpGet));

        } catch (IOException e) {
            log.error("sendGet IOException: " + e.getMessage());
        } catch (Exception e) {
            log.error("sendGet Exception: " + e.getMessage());
        } finally {
            HttpClientUtils.closeQuietly(httpClient);
        }

        // Reached only after an exception was logged above.
        return "{}";
    }

    /**
     * Post请求
     *
     * @param url 资源地址
     * @param paramsString 参数对
     * @return response
     */
    public static String sendPost(String url, String paramsString) {
        // Delegates with no extra headers, so only the JSON Content-Type is sent.
        return sendPost(url, paramsString, null);
    }

    /**
     * Post请求
     *
     * @param url 资源地址
     * @param paramsString 参数对
     * @return response
     */
    public static String sendPost(String url, String paramsString, Map<String, String> headerMap) {
        if (StringUtils.isEmpty(url)) {
            log.error("sendPost error: url is empty");
            return "{}";
        }
        CloseableHttpClient httpClient = HttpClients.createDefault();
        HttpPost httpPost = new HttpPost(url);
        // 设置请求头信息
        httpPost.addHeader("Content-Type", HTTP_CONTENT_TYPE_JSON);
        if (!CollectionUtils.isEmpty(headerMap)) {
            log.debug("执行POST请求：header= " + JSONObject.toJSONString(headerMap));
            Iterator<String> iter = headerMap.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                // setHeader replaces any header of the same name, so a Content-Type entry in
                // headerMap overrides the JSON default added above.
                httpPost.setHeader(key, headerMap.get(key));
            }
        }
        // 利用POST请求，写入参数
        if (!StringUtils.isEmpty(paramsString)) {
            log.debug("执行POST请求：url= " + url + ",参数= " + paramsString);
            // The string is sent unchanged as the body, encoded as UTF-8. A null or empty string
            // takes the else branch and sends no entity.
            StringEntity se = new StringEntity(paramsString, encoding);
            httpPost.setEntity(se);
        } else {
            log.debug("执行POST无参请求：url= " + url);
        }

        // Execute the method.
        try {
            return parseResponseJson(httpClient.execute(httpPost));
        } catch (IOException e) {
            log.error("sendPost IOException: " + e.getMessage());
        } catch (Exception e) {
            log.error("sendPost Exception: " + e.getMessage());
        } finally {
            HttpClientUtils.closeQuietly(httpClient);
        }

        return "{}";
    }

    /**
     * put请求，参数以JSON形式写入请求体
     *
     * @param url 资源地址
     * @param paramsMap 参数对
     * @return response
     */
    public static String sendPut(String url, Map<String, Object> paramsMap) {
        if (StringUtils.isEmpty(url)) {
            log.error("sendPut error: url is empty");
            return "{}";
        }
        CloseableHttpClient httpClient = HttpClients.createDefault();

        HttpPut httpPut = new HttpPut(url);
        // 设置请求头信息
        httpPut.addHeader("Content-Type", HTTP_CONTENT_TYPE_JSON);

        // 利用PUT请求，写入参数
        if (!CollectionUtils.isEmpty(paramsMap)) {
            // The map is serialized to JSON here; a null or empty map sends a PUT with no body.
            String paramsString = JSONObject.toJSONString(paramsMap);
            log.debug("执行PUT请求：url= " + url + ",参数= " + paramsString);
            StringEntity se = new StringEntity(paramsString, encoding);
            httpPut.setEntity(se);
        } else {
            log.debug("执行PUT无参请求：url= " + url);
        }

        try {

            // 执行并获取结果,结果关闭
            return parseResponseJson(httpClient.execute(httpPut));

        } catch (IOException e) {
            log.error("IOException Exception: " + e.getMessage());

        } catch (Exception e) {
            log.error("sendPut Exception: " + e.getMessage());
        } finally {
            HttpClientUtils.closeQuietly(httpClient);
        }

        return "{}";
    }

    /**
     * Reads the body for any status: a 200 is logged at debug and any other code at error, but
     * both return the body text. "{}" is returned when the response, its status line or its entity
     * is missing, or when reading fails. A non-null response is closed in every case; the client
     * is left for the caller to close.
     */
    private static String parseResponseJson(CloseableHttpResponse response) {
        String resp = "{}";

        try {

            if (response != null && response.getStatusLine() != null
                    && response.getEntity() != null) {
                // 如果响应状态为Ok, 则获取Response Body内容
                if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
                    resp = EntityUtils.toString(response.getEntity(), encoding);

                    log.debug("请求执行成功， response = " + resp);

                } else {
                    // Error replies are not turned into "{}"; callers parse whatever body the
                    // server sent.
                    resp = EntityUtils.toString(response.getEntity(), encoding);
                    log.error("请求响应错误，状态码 = " + response.getStatusLine().getStatusCode() + "，response = "
                            + resp);
                }
            } else {
                log.error("请求响应为空");
            }

        } catch (IOException e) {
            log.error("parseResponseJson IOException: " + e.getMessage());
        } catch (ParseException e) {
            log.error("parseResponseJson ParseException: " + e.getMessage());
        } catch (Exception e) {
            log.error("parseResponseJson Exception: " + e.getMessage());
        } finally {
            if (response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    log.error("parseResponseJson IOException: " + e.getMessage());
                } catch (Exception e) {
                    log.error("parseResponseJson Exception: " + e.getMessage());
                }
            }
        }

        return resp;

    }

}
