package com.demo.base;

import org.springframework.web.bind.annotation.GetMapping;

/**
 * 公共接口，在另一个包中
 */
public class BaseController {

    protected String appName = "demo";

    @GetMapping("ping")
    public String ping() {
        return appName;
    }
}
