/*
 * Plain @Controller whose find method mixes a bean, a bare String and a path variable, and which
 * inherits page from PageController.
 */
package com.demo.web;

import com.demo.entity.UserForm;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 订单接口
 */
@Controller
@RequestMapping("/order")
public class OrderController extends PageController {

    /**
     * No method attribute, so the test expects GET.
     */
    @RequestMapping("find/{id}")
    public String find(UserForm userForm, String keyword, @PathVariable("id") String id) {
        // The lambda compiles to an extra synthetic method that must not be listed as an endpoint.
        Runnable task = () -> keyword.trim();
        task.run();
        return "order";
    }
}
