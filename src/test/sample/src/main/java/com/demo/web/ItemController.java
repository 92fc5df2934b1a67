/*
 * Sample controller using the path attribute on both class and methods, extending BaseController
 * and implementing Runnable.
 */
package com.demo.web;

import com.demo.base.BaseController;
import com.demo.entity.UserForm;
import javax.validation.Valid;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 商品接口，同 {@link UserController} 继承父类，并实现接口
 */
@RestController
@RequestMapping(path = "/item")
public class ItemController extends BaseController implements Runnable {

    @PostMapping(path = "add")
    public String add(@Valid @RequestBody UserForm userForm) {
        return "ok";
    }

    /**
     * No path given, so the test expects "/item/".
     */
    @GetMapping
    public String get(@RequestParam String name, @RequestHeader(name = "token") String token) {
        return name;
    }

    /**
     * Implements Runnable without any mapping, so the test expects no endpoint for run.
     */
    @Override
    public void run() {
    }
}
