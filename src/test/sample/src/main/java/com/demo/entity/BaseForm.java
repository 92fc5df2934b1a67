/*
 * Parent form whose required id field is inherited by UserForm.
 */
package com.demo.entity;

import javax.validation.constraints.NotBlank;

/**
 * 表单基类
 */
public class BaseForm {

    @NotBlank
    private String id;
}
