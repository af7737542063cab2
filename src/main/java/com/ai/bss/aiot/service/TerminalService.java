/*
 * Calls the remote terminal service over HTTP and maps each reply to a ResponseResult. Every
 * method appends a fixed path to the configured base address and serializes its argument with
 * fastjson; paged queries first wrap the paging values and the filter object in a RequestParams.
 * The request goes out through HttpServiceUtil, and the returned string is parsed. No state is
 * kept between calls apart from the injected base address. Transport failures do not throw here,
 * because HttpServiceUtil hands back "{}" instead, which parses to a ResponseResult with no fields
 * set.
 */
package com.ai.bss.aiot.service;

import com.ai.bss.aiot.model.RequestParams;
import com.ai.bss.aiot.model.ResourceSpecDto;
import com.ai.bss.aiot.model.ResponseResult;
import com.ai.bss.aiot.model.Terminal;
import com.ai.bss.aiot.model.TerminalDto;
import com.ai.bss.aiot.model.TerminalEventDto;
import com.ai.bss.aiot.model.TerminalMessageSpec;
import com.ai.bss.aiot.model.TerminalPositionDto;
import com.ai.bss.aiot.util.HttpServiceUtil;
import com.alibaba.fastjson.JSON;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * TERMINAL接口调用
 *
 */
@Service
public class TerminalService {

    /**
     * Base address of the terminal service, which defaults to a local port when sdk.aiot.url is
     * unset. Every method concatenates its path straight onto it, with no slash handling.
     */
    @Value("${sdk.aiot.url:http://127.0.0.1:8848}")
    private String url;

    /**
     * 查询集团终端产品信息
     *
     * @param pageSize 每页显示数量
     * @param pageNumber 页码
     * @param resourceSpecDto 请求的数据
     * @return 请求的结果
     */
    public ResponseResult findTerminalProductList(int pageSize, int pageNumber,
            ResourceSpecDto resourceSpecDto) {
        // Paging values and the filter object go out together in one JSON body, not as query
        // parameters.
        RequestParams<ResourceSpecDto> params = new RequestParams<>(pageSize, pageNumber,
                resourceSpecDto);
        String responseResult = HttpServiceUtil
                .sendPost(url + "/dmp/terminal/findTerminalProductList", JSON.toJSONString(params));
        // A non-200 reply still arrives here with its body, so the result may describe a remote
        // error. A failed call yields "{}" and thus an empty ResponseResult.
        return JSON.parseObject(responseResult, ResponseResult.class);
    }

    /**
     * 查询集团终端信息
     *
     * @param pageSize 每页显示数量
     * @param pageNumber 页码
     * @param terminalInfo 请求的数据
     * @return 请求的结果
     */
    public ResponseResult findTerminal(int pageSize, int pageNumber, TerminalDto terminalInfo) {
        RequestParams<TerminalDto> params = new RequestParams<>(pageSize, pageNumber, terminalInfo);
        String responseResult = HttpServiceUtil
                .sendPost(url + "/dmp/terminal/findTerminal", JSON.toJSONString(params));
        return JSON.parseObject(responseResult, ResponseResult.class);
    }

    /**
     * 新增集团终端信息
     *
     * @param terminal 请求的数据
     * @return 请求的结果
     */
    public ResponseResult addTerminal(Terminal terminal) {
        // The terminal itself is the whole request body, with no paging wrapper.
        String responseResult = HttpServiceUtil
                .sendPost(url + "/dmp/terminal/addTerminal", JSON.toJSONString(terminal));
        return JSON.parseObject(responseResult, ResponseResult.class);
    }

    /**
     * 上传终端位置
     *
     * @param terminalPositionDto 请求的数据
     * @return 请求的结果
     */
    public ResponseResult updateTerminalPosition(TerminalPositionDto terminalPositionDto) {
        String responseResult = HttpServiceUtil
                .sendPost(url + "/dmp/terminal/updateTerminalPosition", JSON.toJSONString(terminalPositionDto));
        return JSON.parseObject(responseResult, ResponseResult.class);
    }

    /**
     * 查询集团终端事件数据
     *
     * @param pageSize 每页显示数量
     * @param pageNumber 页码
     * @param eventDto 请求的数据
     * @return 请求的结果
     */
    public ResponseResult findTerminalEventData(int pageSize, int pageNumber, TerminalEventDto eventDto) {
        // Uses the terminalEvent path family rather than terminal, with the same paging wrapper as
        // the other list queries.
        RequestParams<TerminalEventDto> params = new RequestParams<>(pageSize, pageNumber, eventDto);
        String responseResult = HttpServiceUtil.sendPost(url
                + "/dmp/terminalEvent/findTerminalEventParseForPage", JSON.toJSONString(params));
        return JSON.parseObject(responseResult, ResponseResult.class);
    }

    /**
     * 查询集团终端秘钥
     *
     * @return 请求的结果
     */
    public ResponseResult findResourceSecret() {
        // An empty body makes sendPost send no entity at all, only the JSON Content-Type header.
        String responseResult = HttpServiceUtil.sendPost(url + "/dmp/terminal/findResourceSecret", "");
        return JSON.parseObject(responseResult, ResponseResult.class);
    }

    /**
     * 查询终端消息规格类型
     *
     * @return 请求的结果
     */
    public ResponseResult findTerminalMessageSpecType() {
        String responseResult = HttpServiceUtil.sendPost(url
                + "/dmp/terminalMessageSpec/findTerminalMessageSpecType", "");
        return JSON.parseObject(responseResult, ResponseResult.class);
    }

    /**
     * 查询终端消息事件类型
     *
     * @param terminalMessageSpec 消息类型
     * @return 请求的结果
     */
    public ResponseResult findTerminalMessageEventType(TerminalMessageSpec terminalMessageSpec) {
        String responseResult = HttpServiceUtil.sendPost(url
                + "/dmp/terminalMessageSpec/findTerminalMessageEventType", JSON.toJSONString(terminalMessageSpec));
        return JSON.parseObject(responseResult, ResponseResult.class);
    }

    /**
     * 根据特征规格ID查询特征规格值
     *
     * @param charSpecId 特征规格ID
     * @return 请求的结果
     */
    public ResponseResult findCharSpecValue(Long charSpecId) {

        // The id is concatenated unencoded into the query string through the single-argument
        // sendGet. A null id is written as the text "null", e.g. ...?charSpecId=null.
        String responseResult = HttpServiceUtil.sendGet(url + "/characteristicSpecValue/findSpecValueByCharSpecId?charSpecId=" + charSpecId );
        return JSON.parseObject(responseResult, ResponseResult.class);
    }

}
