package com.ai.bss.aiot.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 分页查询的请求参数
 *
 */
@AllArgsConstructor
@Data
public class RequestParams<T> {

    /**
     * 每页显示数量
     */
    private int pageSize;

    /**
     * 页码
     */
    private int pageNumber;

    /**
     * 请求的数据
     */
    private T data;
}
