/*
 * Holds one endpoint: its HTTP method, path, media-type and header conditions, the handler's
 * method name and its parameter list.
 */
package com.lq.doc.entity;

import java.util.List;

import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 接口请求实体，对应Controller中的一个方法
 */
public class ApiRequestEntity {

    /**
     * 请求方式
     */
    private RequestMethod requestMethod;

    /**
     * 请求路径
     */
    private String value;

    /**
     * Media types the endpoint accepts, e.g. one element "application/json".
     */
    private String[] consumes;

    /**
     * Media types the endpoint returns.
     */
    private String[] produces;

    /**
     * Header conditions in "name=value" form, e.g. "X-Version=1".
     */
    private String[] headers;

    /**
     * 方法名
     */
    private String methodName;

    /**
     * 方法参数
     */
    private List<RequestParamEntity> requestParamEntities;

    /**
     * The test expects the first method when a mapping lists several, and GET when it lists none.
     */
    public RequestMethod getRequestMethod() {
        return requestMethod;
    }

    public void setRequestMethod(RequestMethod requestMethod) {
        this.requestMethod = requestMethod;
    }

    /**
     * Full path, class prefix plus method path, e.g. "/user/save", or "/item/" when the method
     * gives no path.
     */
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String[] getConsumes() {
        return consumes;
    }

    public void setConsumes(String[] consumes) {
        this.consumes = consumes;
    }

    public String[] getProduces() {
        return produces;
    }

    public void setProduces(String[] produces) {
        this.produces = produces;
    }

    public String[] getHeaders() {
        return headers;
    }

    public void setHeaders(String[] headers) {
        this.headers = headers;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    /**
     * The test expects null, not an empty list, for an endpoint without parameters.
     */
    public List<RequestParamEntity> getRequestParamEntities() {
        return requestParamEntities;
    }

    public void setRequestParamEntities(List<RequestParamEntity> requestParamEntities) {
        this.requestParamEntities = requestParamEntities;
    }
}
