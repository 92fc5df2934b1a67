/*
 * Request bean with a length-limited required name, a required non-empty role list and an optional
 * age.
 */
package com.demo.entity;

import java.util.List;
import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;
import org.hibernate.validator.constraints.Length;

/**
 * 用户表单
 */
public class UserForm extends BaseForm {

    /**
     * Both constraints yield required plus the length text "最长20个字符".
     */
    @NotBlank
    @Length(max = 20, message = "最长20个字符")
    private String name;

    @NotEmpty
    private List<String> roles;

    private Integer age;
}
