package com.ai.bss.aiot.model;

import lombok.Data;

/**
 * 终端位置信息
 *
 */
@Data
public class TerminalPositionDto {

    /**
     * 终端ID
     */
    private Long resourceId;

    /**
     * 经度
     */
    private Double longitude;

    /**
     * 纬度
     */
    private Double latitude;
}
