/*
 * Registers a TerminalService and an AiotSecService as Spring beans, but only when TerminalService
 * is on the classpath. Each factory method builds its instance with the no-argument constructor,
 * and Spring then injects the @Value endpoint fields into it.
 */
package com.ai.bss.aiot.config;

import com.ai.bss.aiot.service.AiotSecService;
import com.ai.bss.aiot.service.TerminalService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Service配置类
 *
 */
@Configuration
@ConditionalOnClass({TerminalService.class})
public class AiotServiceAutoConfiguration {

    /**
     * 定义TerminalService的Bean
     *
     * @return TerminalService实例
     */
    @Bean
    public TerminalService terminalService() {
        return new TerminalService();
    }

    /**
     * 定义AiotSecService的Bean
     *
     * @return AiotSecService实例
     */
    @Bean
    public AiotSecService aiotSecService() {
        return new AiotSecService();
    }
}
