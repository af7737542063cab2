/*
 * Tests the SDK as a caller would use it. A Spring Boot context built only from auto-configuration
 * supplies TerminalService and AiotSecService, and their base URLs point at a JDK HttpServer on a
 * free loopback port inside the test. That server stores the method, URI, Content-Type and body of
 * the latest request in static fields. It answers with whatever status and reply those fields
 * hold, and reset() sets them back to 200 and OK before each test. Each test calls a service or
 * HttpServiceUtil, then checks the stored request and the parsed ResponseResult against the values
 * it expects.
 */
package com.ai.bss.aiot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ai.bss.aiot.config.AiotServiceAutoConfiguration;
import com.ai.bss.aiot.model.ResourceSpecDto;
import com.ai.bss.aiot.model.ResponseResult;
import com.ai.bss.aiot.model.Terminal;
import com.ai.bss.aiot.model.TerminalDto;
import com.ai.bss.aiot.model.TerminalEventDto;
import com.ai.bss.aiot.model.TerminalMessageSpec;
import com.ai.bss.aiot.model.TerminalPositionDto;
import com.ai.bss.aiot.service.AiotSecService;
import com.ai.bss.aiot.service.TerminalService;
import com.ai.bss.aiot.util.HttpServiceUtil;
import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.util.StreamUtils;

/**
 * SDK测试：以调用方的方式启动（仅自动配置），请求发往测试内的HTTP服务，由其记录请求并返回指定的JSON
 *
 */
@SpringBootTest(classes = AiotSdkTest.App.class)
class AiotSdkTest {

    /**
     * 调用方的应用：不扫描组件，服务只能来自自动配置
     */
    @SpringBootConfiguration
    @EnableAutoConfiguration
    static class App {
    }

    /**
     * Default reply. assertCall expects resultCode "0", message "ok", and data equal to this
     * string's parsed data object {"total":1}.
     */
    private static final String OK = "{\"resultCode\":\"0\",\"resultMessage\":\"ok\",\"data\":{\"total\":1}}";

    /**
     * The handler sets these fields on the server's thread before it sends its reply, so they
     * describe the latest request once the client call has returned. Each new request overwrites
     * them.
     */
    private static String method;

    private static String uri;

    private static String contentType;

    private static String body;

    /**
     * A test can change the status and reply sent by the handler; reset() restores 200 and OK.
     */
    private static int status;

    private static String reply;

    /**
     * The server starts when the class is initialized, so its port is known by the time settings()
     * hands BASE to the context.
     */
    private static final HttpServer SERVER = start();

    private static final String BASE = "http://127.0.0.1:" + SERVER.getAddress().getPort();

    @Autowired
    private ApplicationContext context;

    @Autowired
    private TerminalService terminalService;

    @Autowired
    private AiotSecService aiotSecService;

    private static HttpServer start() {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            // A single context at "/" catches every path, so /dmp/..., /sec/... and /p all reach
            // this one handler.
            server.createContext("/", exchange -> {
                method = exchange.getRequestMethod();
                uri = exchange.getRequestURI().toString();
                contentType = exchange.getRequestHeaders().getFirst("Content-Type");
                // The body is read in full as UTF-8. A request with no body gives "", which
                // assertCall expects when no JSON should be posted.
                body = StreamUtils.copyToString(exchange.getRequestBody(), StandardCharsets.UTF_8);
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                // The length is the exact UTF-8 byte count of the reply, so the client reads the
                // whole body and no more.
                exchange.sendResponseHeaders(status, out.length);
                exchange.getResponseBody().write(out);
                exchange.close();
            });
            server.start();
            return server;
        } catch (IOException e) {
            // A static initializer cannot throw a checked exception, so the IOException is
            // wrapped.
            throw new UncheckedIOException(e);
        }
    }

    @DynamicPropertySource
    static void settings(DynamicPropertyRegistry registry) {
        registry.add("sdk.aiot.url", () -> BASE);
        // AiotSecService requests therefore arrive with a /sec prefix, e.g.
        // /sec/iotsec/user/listPage.
        registry.add("sdk.aiot.sec-url", () -> BASE + "/sec");
    }

    @BeforeEach
    void reset() {
        // Clears the previous test's request so that stale values cannot satisfy an assertion.
        method = uri = contentType = body = null;
        status = 200;
        reply = OK;
    }

    /**
     * 断言服务收到的请求，以及由OK解析出的结果
     */
    private static void assertCall(ResponseResult result, String expectedMethod, String expectedUri,
            String expectedJson) {
        assertEquals(expectedMethod, method);
        assertEquals(expectedUri, uri);
        if (expectedJson == null) {
            assertEquals("", body);
        } else {
            // Both sides are parsed to JSON objects, so key order and spacing do not affect the
            // comparison.
            assertEquals(JSON.parseObject(expectedJson), JSON.parseObject(body));
        }
        assertEquals("0", result.getResultCode());
        assertEquals("ok", result.getResultMessage());
        assertEquals(JSON.parseObject(OK).get("data"), result.getData());
    }

    /**
     * Takes alternating keys and values. LinkedHashMap keeps insertion order, which the expected
     * query strings depend on. An odd count of arguments throws on the last key.
     */
    private static Map<String, String> map(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    @Test
    void servicesComeFromAutoConfiguration() {
        // App does no component scanning, so finding these named beans shows that
        // auto-configuration registered them.
        assertNotNull(context.getBean(AiotServiceAutoConfiguration.class));
        assertSame(terminalService, context.getBean("terminalService"));
        assertSame(aiotSecService, context.getBean("aiotSecService"));
    }

    @Test
    void pagedQueriesPostFilterWithPage() {
        ResourceSpecDto spec = new ResourceSpecDto();
        spec.setResourceSpecName("GPS");
        // For paged calls the first argument is the page size and the second the page number: (10,
        // 2) gives pageSize 10, pageNumber 2. Null DTO fields are left out of the posted data.
        assertCall(terminalService.findTerminalProductList(10, 2, spec), "POST",
                "/dmp/terminal/findTerminalProductList",
                "{\"pageSize\":10,\"pageNumber\":2,\"data\":{\"resourceSpecName\":\"GPS\"}}");
        TerminalDto terminalDto = new TerminalDto();
        terminalDto.setResourceId(7L);
        assertCall(terminalService.findTerminal(5, 1, terminalDto), "POST", "/dmp/terminal/findTerminal",
                "{\"pageSize\":5,\"pageNumber\":1,\"data\":{\"resourceId\":7}}");
        TerminalEventDto eventDto = new TerminalEventDto();
        eventDto.setEventType("POSITION");
        assertCall(terminalService.findTerminalEventData(20, 3, eventDto), "POST",
                "/dmp/terminalEvent/findTerminalEventParseForPage",
                "{\"pageSize\":20,\"pageNumber\":3,\"data\":{\"eventType\":\"POSITION\"}}");
    }

    @Test
    void objectsArePostedBare() {
        // These methods post the object itself with no paging wrapper, again without its null
        // fields.
        Terminal terminal = new Terminal();
        terminal.setResourceName("t1");
        terminal.setDeviceId("D1");
        assertCall(terminalService.addTerminal(terminal), "POST", "/dmp/terminal/addTerminal",
                "{\"resourceName\":\"t1\",\"deviceId\":\"D1\"}");
        TerminalPositionDto position = new TerminalPositionDto();
        position.setResourceId(7L);
        position.setLongitude(116.5);
        position.setLatitude(39.5);
        assertCall(terminalService.updateTerminalPosition(position), "POST", "/dmp/terminal/updateTerminalPosition",
                "{\"resourceId\":7,\"longitude\":116.5,\"latitude\":39.5}");
        TerminalMessageSpec messageSpec = new TerminalMessageSpec();
        messageSpec.setMessageSpecId(2L);
        assertCall(terminalService.findTerminalMessageEventType(messageSpec), "POST",
                "/dmp/terminalMessageSpec/findTerminalMessageEventType", "{\"messageSpecId\":2}");
    }

    @Test
    void queriesWithoutInputPostNoBody() {
        assertCall(terminalService.findResourceSecret(), "POST", "/dmp/terminal/findResourceSecret", null);
        // Content-Type is checked straight after this call, because the next call overwrites the
        // stored value.
        assertEquals("application/json; charset=utf-8", contentType);
        assertCall(terminalService.findTerminalMessageSpecType(), "POST",
                "/dmp/terminalMessageSpec/findTerminalMessageSpecType", null);
    }

    @Test
    void findCharSpecValueSendsIdInQuery() {
        // The id travels as a query parameter on a GET, so the body stays empty.
        assertCall(terminalService.findCharSpecValue(12L), "GET",
                "/characteristicSpecValue/findSpecValueByCharSpecId?charSpecId=12", null);
    }

    @Test
    void findUserListSendsMapWithPageAndSizeToSecUrl() {
        // The argument order here is map, size, page: (map, 10, 2) gives page=2&size=10. The map's
        // entries come first in the query.
        assertCall(aiotSecService.findUserList(map("userName", "admin"), 10, 2), "GET",
                "/sec/iotsec/user/listPage?userName=admin&page=2&size=10", null);
    }

    @Test
    void failuresGiveEmptyJson() throws IOException {
        // An empty URL, and below a port with no listener, both give the string "{}" instead of an
        // exception.
        assertEquals("{}", HttpServiceUtil.sendGet("", map("a", "1")));
        assertEquals("{}", HttpServiceUtil.sendGet(""));
        assertEquals("{}", HttpServiceUtil.sendPost("", "{}"));
        assertEquals("{}", HttpServiceUtil.sendPut("", null));
        String refused;
        // The socket is closed when the try block ends, leaving nothing listening on that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            refused = "http://127.0.0.1:" + socket.getLocalPort() + "/p";
        }
        assertEquals("{}", HttpServiceUtil.sendGet(refused));
        assertEquals("{}", HttpServiceUtil.sendPost(refused, "{}"));
        assertEquals("{}", HttpServiceUtil.sendPut(refused, null));
    }

    @Test
    void eachCallClosesItsConnection() throws Exception {
        // A raw socket with a backlog of 1 lets the test act as the server. It answers each call
        // with a 200 and a two-byte body before reading the request.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/p";
            for (Runnable call : Arrays.<Runnable>asList(() -> HttpServiceUtil.sendGet(url),
                    () -> HttpServiceUtil.sendPost(url, ""), () -> HttpServiceUtil.sendPut(url, null))) {
                // The call runs on another thread, because it blocks until the test accepts the
                // connection and writes the response.
                CompletableFuture<Void> done = CompletableFuture.runAsync(call);
                try (Socket socket = server.accept()) {
                    socket.setSoTimeout(2000);
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}"
                            .getBytes(StandardCharsets.US_ASCII));
                    // Waits up to 2 s for the client to finish. The read loop below then drains
                    // the unread request bytes before it can reach end of stream.
                    done.get(2, TimeUnit.SECONDS);
                    // 客户端关闭连接后读到流末尾；连接仍被保持时读取超时
                    while (socket.getInputStream().read() != -1) {
                    }
                }
            }
        }
    }

    @Test
    void non200ReplyIsStillParsed() {
        // A 500 status with a JSON body is still parsed into the result.
        status = 500;
        reply = "{\"resultCode\":\"500\",\"resultMessage\":\"busy\"}";
        ResponseResult result = terminalService.findResourceSecret();
        assertEquals("500", result.getResultCode());
        assertEquals("busy", result.getResultMessage());
    }

    @Test
    void sendGetAppendsParamsToAnyUrlShape() {
        // sendGet drops the trailing slash of "/p/" and form-encodes the values: 中 becomes
        // %E4%B8%AD, a space +, & %26. It returns the raw reply body.
        assertEquals(OK, HttpServiceUtil.sendGet(BASE + "/p/", map("a", "中 &", "b", "2")));
        assertEquals("/p?a=%E4%B8%AD+%26&b=2", uri);
        HttpServiceUtil.sendGet(BASE + "/p?x=1", map("a", "1"));
        // An existing query gets "&" before the new parameters, and a trailing "&" is not doubled.
        // An empty map leaves the URL unchanged.
        assertEquals("/p?x=1&a=1", uri);
        HttpServiceUtil.sendGet(BASE + "/p?x=1&", map("a", "1"));
        assertEquals("/p?x=1&a=1", uri);
        HttpServiceUtil.sendGet(BASE + "/p", map());
        assertEquals("/p", uri);
    }

    @Test
    void sendPostHeadersOverrideContentType() {
        // Entries in the header map replace the default Content-Type, and the string body is sent
        // as is.
        assertEquals(OK, HttpServiceUtil.sendPost(BASE + "/p", "hi", map("Content-Type", "text/plain")));
        assertEquals("text/plain", contentType);
        assertEquals("hi", body);
    }

    @Test
    void sendPutWritesMapAsJsonBody() {
        // The map is written as JSON; an empty map sends an empty body rather than "{}".
        assertEquals(OK, HttpServiceUtil.sendPut(BASE + "/p", Collections.singletonMap("a", 1)));
        assertEquals("PUT", method);
        assertEquals("{\"a\":1}", body);
        HttpServiceUtil.sendPut(BASE + "/p", Collections.emptyMap());
        assertEquals("", body);
    }
}
