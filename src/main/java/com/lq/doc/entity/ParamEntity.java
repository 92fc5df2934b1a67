/*
 * Describes one named, typed value, either a method parameter or a bean field, with its required
 * flag and length-limit text.
 */
package com.lq.doc.entity;

/**
 * 参数实体，也用于JavaBean的属性
 */
public class ParamEntity {

    /**
     * 名称
     */
    private String name;

    /**
     * 类型
     */
    private String type;

    /**
     * 是否必填
     */
    private boolean required;

    /**
     * 长度限制
     */
    private String lengthLimit;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Fully qualified type name, or a primitive name such as "int".
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Free text, e.g. the message of a length constraint.
     */
    public String getLengthLimit() {
        return lengthLimit;
    }

    public void setLengthLimit(String lengthLimit) {
        this.lengthLimit = lengthLimit;
    }
}
