package com.ai.bss.aiot.model;

import lombok.Data;

/**
 * 终端事件查询条件
 *
 */
@Data
public class TerminalEventDto {

    /**
     * 终端ID
     */
    private Long resourceId;

    /**
     * 事件类型
     */
    private String eventType;

    /**
     * 开始时间
     */
    private String beginTime;

    /**
     * 结束时间
     */
    private String endTime;
}
