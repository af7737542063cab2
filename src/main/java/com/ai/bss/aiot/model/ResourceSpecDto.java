package com.ai.bss.aiot.model;

import lombok.Data;

/**
 * 终端产品查询条件
 *
 */
@Data
public class ResourceSpecDto {

    /**
     * 终端产品ID
     */
    private Long resourceSpecId;

    /**
     * 终端产品名称
     */
    private String resourceSpecName;
}
