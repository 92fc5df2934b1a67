/*
 * Parent controller in the same directory as OrderController, supplying the page endpoint with a
 * primitive int parameter.
 */
package com.demo.web;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 分页接口，与子类在同一目录
 */
public class PageController {

    @GetMapping("page")
    public int page(@RequestParam("size") int size) {
        return size;
    }
}
