package com.ai.bss.aiot.model;

import lombok.Data;

/**
 * 终端消息规格
 *
 */
@Data
public class TerminalMessageSpec {

    /**
     * 消息规格ID
     */
    private Long messageSpecId;

    /**
     * 消息类型
     */
    private String messageType;
}
