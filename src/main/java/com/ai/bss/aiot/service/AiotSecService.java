package com.ai.bss.aiot.service;

import com.ai.bss.aiot.model.ResponseResult;
import com.ai.bss.aiot.util.HttpServiceUtil;
import com.alibaba.fastjson.JSON;

import java.util.Map;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * AIOT Sec接口调用
 *
 */
@Service
public class AiotSecService {

    /**
     * Base address for the Sec endpoints. The request path is appended directly.
     */
    @Value("${sdk.aiot.sec-url:http://127.0.0.1:8011}")
    private String secUrl;

    /**
     * 分页查询用户信息列表
     *
     * @param paramMap 请求参数
     * @param pageSize 每页显示数量
     * @param pageNumber 页码
     * @return 查询结果
     */
    public ResponseResult findUserList(Map<String,String> paramMap, int pageSize, int pageNumber) {
        // This writes into the caller's map, so "page" and "size" stay in it after the call. The
        // map is also sent as query parameters, not as headers.
        paramMap.put("page", pageNumber + "");
        paramMap.put("size", pageSize + "");
        // On an empty URL, a transport error or an unreadable body, this is "{}", which parses to
        // a ResponseResult with no fields set.
        String responseResult = HttpServiceUtil.sendGet(secUrl + "/iotsec/user/listPage", paramMap);
        return JSON.parseObject(responseResult, ResponseResult.class);
    }
}
