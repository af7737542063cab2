package com.ai.bss.aiot.model;

import lombok.Data;

/**
 * 终端查询条件
 *
 */
@Data
public class TerminalDto {

    /**
     * 终端ID
     */
    private Long resourceId;

    /**
     * 终端名称
     */
    private String resourceName;

    /**
     * 终端产品ID
     */
    private Long resourceSpecId;
}
