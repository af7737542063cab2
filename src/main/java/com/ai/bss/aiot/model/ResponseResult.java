package com.ai.bss.aiot.model;

import lombok.Data;

/**
 * 接口调用的返回结果
 *
 */
@Data
public class ResponseResult {

    /**
     * 结果编码
     */
    private String resultCode;

    /**
     * 结果信息
     */
    private String resultMessage;

    /**
     * 返回的数据
     */
    private Object data;
}
