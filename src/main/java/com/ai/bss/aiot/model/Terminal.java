package com.ai.bss.aiot.model;

import lombok.Data;

/**
 * 终端信息
 *
 */
@Data
public class Terminal {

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

    /**
     * 设备编号
     */
    private String deviceId;
}
