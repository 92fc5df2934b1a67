package com.lq.doc.entity;

/**
 * 参数的传递方式
 */
public enum ParamRequestMethod {
    /** 请求体 @RequestBody */
    BODY,
    /** 请求参数 */
    PARAM,
    /** 上传文件 MultipartFile */
    FILE,
    /** 请求头 @RequestHeader */
    HEADER,
    /** 请求属性 @RequestAttribute */
    ATTRIBUTE,
    /** 多部分请求的一部分 @RequestPart */
    PART,
    /** 无注解 */
    NONE
}
