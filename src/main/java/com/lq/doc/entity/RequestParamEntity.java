/*
 * Extends the parameter description with how the value arrives in the request and, for project
 * beans, the bean's own fields.
 */
package com.lq.doc.entity;

import java.util.List;

/**
 * 请求方法的参数实体
 */
public class RequestParamEntity extends ParamEntity {

    /**
     * 参数的传递方式
     */
    private ParamRequestMethod paramRequestMethod;

    /**
     * 参数是项目JavaBean时，它的属性
     */
    private List<ParamEntity> paramEntities;

    public ParamRequestMethod getParamRequestMethod() {
        return paramRequestMethod;
    }

    public void setParamRequestMethod(ParamRequestMethod paramRequestMethod) {
        this.paramRequestMethod = paramRequestMethod;
    }

    /**
     * Null unless the parameter's type is a project JavaBean.
     */
    public List<ParamEntity> getParamEntities() {
        return paramEntities;
    }

    public void setParamEntities(List<ParamEntity> paramEntities) {
        this.paramEntities = paramEntities;
    }
}
