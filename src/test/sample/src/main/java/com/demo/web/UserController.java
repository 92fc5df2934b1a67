/*
 * Main sample controller with one endpoint per parameter kind: a body bean plus BindingResult, an
 * optional query parameter plus a servlet request, a file with a request part, and an attribute
 * plus an optional header. It also extends BaseController, so it gains ping. The same class is
 * compiled from source in one test and used as a loaded class in another.
 */
package com.demo.web;

import com.demo.base.BaseController;
import com.demo.entity.UserForm;
import javax.servlet.http.HttpServletRequest;
import org.springframework.validation.BindingResult;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * 用户接口
 */
@RestController
@RequestMapping("/user")
public class UserController extends BaseController {

    /**
     * consumes, produces and headers are single strings, expected back as one-element arrays.
     */
    @PostMapping(value = "save", consumes = "application/json", produces = "application/json", headers = "X-Version=1")
    public String save(@RequestBody UserForm userForm, BindingResult result) {
        return "ok";
    }

    /**
     * HttpServletRequest is declared but is not expected among the listed parameters.
     */
    @GetMapping("list")
    public String list(@RequestParam(value = "page", required = false) Integer page, HttpServletRequest request) {
        return "ok";
    }

    /**
     * Lists PUT before POST, so the test expects PUT.
     */
    @RequestMapping(value = "upload", method = {RequestMethod.PUT, RequestMethod.POST})
    public String upload(@RequestParam("file") MultipartFile file, @RequestPart("meta") String meta) {
        return "ok";
    }

    /**
     * required=false on the header makes only token optional.
     */
    @DeleteMapping("remove")
    public String remove(@RequestAttribute("userId") Long userId, @RequestHeader(value = "token", required = false) String token) {
        return "ok";
    }
}
