/*
 * Abstract base in another package that contributes a GET "ping" endpoint to its subclasses.
 */
package com.demo.base;

import org.springframework.web.bind.annotation.GetMapping;

/**
 * 公共接口，在另一个包中，子类见 {@link com.demo.web.UserController}
 */
public abstract class BaseController {

    protected String appName = "demo";

    /**
     * Has no class-level mapping, so the test expects the subclass's prefix on this path.
     */
    @GetMapping("ping")
    public String ping() {
        return appName;
    }
}
