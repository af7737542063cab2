/*
 * Runs as a caller's Spring Boot application and calls each TerminalService method and
 * AiotSecService.findUserList once, printing each result as one JSON line. Arguments starting with
 * "--" are left to Spring as properties. The other arguments give, in order, the terminal name and
 * device id for addTerminal. The resourceId read from the addTerminal reply feeds the position
 * update and the event query, and the context is closed at the end.
 */
package com.ai.bss.aiot.example;

import com.ai.bss.aiot.model.ResourceSpecDto;
import com.ai.bss.aiot.model.ResponseResult;
import com.ai.bss.aiot.model.Terminal;
import com.ai.bss.aiot.model.TerminalDto;
import com.ai.bss.aiot.model.TerminalEventDto;
import com.ai.bss.aiot.model.TerminalMessageSpec;
import com.ai.bss.aiot.model.TerminalPositionDto;
import com.ai.bss.aiot.service.AiotSecService;
import com.ai.bss.aiot.service.TerminalService;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONPath;
import com.alibaba.fastjson.util.TypeUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * SDK使用示例：以调用方的Spring Boot应用启动，两个Service均来自自动配置，依次调用每个接口
 *
 */
@SpringBootApplication
public class AiotSdkExample {

    /**
     * 启动示例
     *
     * @param args --sdk.aiot.url、--sdk.aiot.sec-url等配置，以及可选的终端名称和设备编号
     */
    public static void main(String[] args) {
        ConfigurableApplicationContext context = SpringApplication.run(AiotSdkExample.class, args);
        TerminalService terminalService = context.getBean(TerminalService.class);
        AiotSecService aiotSecService = context.getBean(AiotSecService.class);
        // For example, "--sdk.aiot.url=... t1 D1" gives [t1, D1]; any value not given falls back
        // to the defaults below.
        List<String> names = Arrays.stream(args).filter(arg -> !arg.startsWith("--"))
                .collect(Collectors.toList());

        print("findTerminalProductList", terminalService.findTerminalProductList(10, 1, new ResourceSpecDto()));
        Terminal terminal = new Terminal();
        terminal.setResourceName(names.size() > 0 ? names.get(0) : "example-terminal");
        terminal.setDeviceId(names.size() > 1 ? names.get(1) : "DEV-0001");
        ResponseResult added = print("addTerminal", terminalService.addTerminal(terminal));
        // JSONPath reads data.resourceId from the result object. If the reply has no such field,
        // resourceId ends up null and the position and event requests are sent without it.
        Long resourceId = TypeUtils.castToLong(JSONPath.eval(added, "$.data.resourceId"));

        TerminalDto terminalDto = new TerminalDto();
        terminalDto.setResourceName(terminal.getResourceName());
        print("findTerminal", terminalService.findTerminal(10, 1, terminalDto));
        TerminalPositionDto position = new TerminalPositionDto();
        position.setResourceId(resourceId);
        position.setLongitude(116.397);
        position.setLatitude(39.909);
        print("updateTerminalPosition", terminalService.updateTerminalPosition(position));
        TerminalEventDto eventDto = new TerminalEventDto();
        eventDto.setResourceId(resourceId);
        print("findTerminalEventData", terminalService.findTerminalEventData(10, 1, eventDto));
        print("findResourceSecret", terminalService.findResourceSecret());
        print("findTerminalMessageSpecType", terminalService.findTerminalMessageSpecType());
        TerminalMessageSpec messageSpec = new TerminalMessageSpec();
        messageSpec.setMessageSpecId(1L);
        print("findTerminalMessageEventType", terminalService.findTerminalMessageEventType(messageSpec));
        print("findCharSpecValue", terminalService.findCharSpecValue(1L));
        // Sends an empty filter map with page size 10 and page 1, in the same argument order as
        // the test uses.
        print("findUserList", aiotSecService.findUserList(new HashMap<>(), 10, 1));
        context.close();
    }

    /**
     * 打印一个接口的返回结果，一行一个
     *
     * @param method 接口名
     * @param result 返回结果
     * @return 返回结果
     */
    private static ResponseResult print(String method, ResponseResult result) {
        // Serializes the whole result with fastjson. The argument is returned, so a call can be
        // printed and kept in one expression.
        System.out.println(method + ": " + JSON.toJSONString(result));
        return result;
    }
}
