/*
 * Checks LoadController against the sample controllers under src/test/sample: endpoint methods and
 * paths, parameter kinds, names and required flags, bean fields including inherited ones, and
 * endpoints inherited from parent classes. Each test builds its own GlobArgs through
 * loadController(), and results are looked up by method name. Relative paths mean the tests must
 * run from the project root.
 */
package com.lq.doc.present;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.demo.web.UserController;
import com.lq.comment.GlobArgs;
import com.lq.doc.entity.ApiRequestEntity;
import com.lq.doc.entity.ParamEntity;
import com.lq.doc.entity.ParamRequestMethod;
import com.lq.doc.entity.RequestParamEntity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.web.bind.annotation.RequestMethod;

/**
 * 在示例项目 src/test/sample 上测试LoadController
 */
class LoadControllerTest {

    private static final String PROJECT_PATH = "src/test/sample";

    /**
     * Ends in "/" so a file name can be appended directly.
     */
    private static final String WEB_PATH = PROJECT_PATH + "/src/main/java/com/demo/web/";

    private static LoadController loadController() {
        GlobArgs globArgs = new GlobArgs();
        globArgs.projectPath = PROJECT_PATH;
        globArgs.packageName = "com.demo";
        return LoadController.getInstance(globArgs);
    }

    /**
     * Linear search by method name; the sample controllers have no overloads, so the first hit is
     * the only one.
     */
    private static ApiRequestEntity endpoint(List<ApiRequestEntity> endpoints, String methodName) {
        for (ApiRequestEntity endpoint : endpoints) {
            if(endpoint.getMethodName().equals(methodName)){
                return endpoint;
            }
        }
        // Fails the test with the missing name instead of returning null.
        throw new AssertionError("no endpoint " + methodName);
    }

    /**
     * Checks the kind, name, type and required flag of one parameter in a single call.
     */
    private static void assertParam(RequestParamEntity param, ParamRequestMethod kind, String name, String type, boolean required) {
        assertEquals(kind, param.getParamRequestMethod());
        assertEquals(name, param.getName());
        assertEquals(type, param.getType());
        assertEquals(required, param.isRequired());
    }

    @Test
    void listsEndpointsOfControllerSource() throws Exception {
        List<ApiRequestEntity> users = loadController().parseController(new File(WEB_PATH + "UserController.java"));
        ApiRequestEntity save = endpoint(users, "save");
        assertEquals(RequestMethod.POST, save.getRequestMethod());
        assertEquals("/user/save", save.getValue());
        // Single-string attributes in the annotation come back as one-element arrays.
        assertArrayEquals(new String[]{"application/json"}, save.getConsumes());
        assertArrayEquals(new String[]{"application/json"}, save.getProduces());
        assertArrayEquals(new String[]{"X-Version=1"}, save.getHeaders());
        assertEquals(RequestMethod.GET, endpoint(users, "list").getRequestMethod());
        assertEquals(RequestMethod.DELETE, endpoint(users, "remove").getRequestMethod());
        //RequestMapping列出多个请求方式时取第一个
        assertEquals(RequestMethod.PUT, endpoint(users, "upload").getRequestMethod());

        //@Controller，RequestMapping未列出请求方式为GET，lambda方法不列出
        List<ApiRequestEntity> orders = loadController().parseController(new File(WEB_PATH + "OrderController.java"));
        // Two endpoints: find, and page inherited from PageController; the lambda inside find is
        // not one.
        assertEquals(2, orders.size());
        assertEquals(RequestMethod.GET, endpoint(orders, "find").getRequestMethod());
        // "/order" and "find/{id}" are joined with a "/".
        assertEquals("/order/find/{id}", endpoint(orders, "find").getValue());

        //路径写在path属性中或未写路径
        List<ApiRequestEntity> items = loadController().parseController(new File(WEB_PATH + "ItemController.java"));
        assertEquals("/item/add", endpoint(items, "add").getValue());
        // @GetMapping without a path still yields the class prefix with a trailing "/".
        assertEquals("/item/", endpoint(items, "get").getValue());
    }

    @Test
    void sourceThatIsNoControllerGivesNull() throws Exception {
        // BaseForm carries no controller annotation, so the result is null instead of an empty
        // list.
        assertNull(loadController().parseController(new File(PROJECT_PATH + "/src/main/java/com/demo/entity/BaseForm.java")));
    }

    @Test
    void listsParametersOfEachEndpoint() throws Exception {
        List<ApiRequestEntity> users = loadController().parseController(new File(WEB_PATH + "UserController.java"));
        //BindingResult 和 javax.servlet 参数不列出
        List<RequestParamEntity> save = endpoint(users, "save").getRequestParamEntities();
        // save declares userForm and BindingResult, yet only userForm is expected.
        assertEquals(1, save.size());
        assertParam(save.get(0), ParamRequestMethod.BODY, "userForm", "com.demo.entity.UserForm", true);
        List<RequestParamEntity> list = endpoint(users, "list").getRequestParamEntities();
        assertEquals(1, list.size());
        // required=false comes from the annotation; the boxed type keeps its full name.
        assertParam(list.get(0), ParamRequestMethod.PARAM, "page", "java.lang.Integer", false);
        List<RequestParamEntity> upload = endpoint(users, "upload").getRequestParamEntities();
        // @RequestParam on a MultipartFile is expected as FILE, not PARAM.
        assertParam(upload.get(0), ParamRequestMethod.FILE, "file", "org.springframework.web.multipart.MultipartFile", true);
        assertParam(upload.get(1), ParamRequestMethod.PART, "meta", "java.lang.String", true);
        List<RequestParamEntity> remove = endpoint(users, "remove").getRequestParamEntities();
        // @RequestAttribute without required is expected as required.
        assertParam(remove.get(0), ParamRequestMethod.ATTRIBUTE, "userId", "java.lang.Long", true);
        assertParam(remove.get(1), ParamRequestMethod.HEADER, "token", "java.lang.String", false);
        // No parameters yields null, not an empty list.
        assertNull(endpoint(users, "ping").getRequestParamEntities());

        //无注解和其他注解的参数，名称取源码中的参数名
        List<RequestParamEntity> find = endpoint(loadController().parseController(new File(WEB_PATH + "OrderController.java")), "find")
                .getRequestParamEntities();
        // Index 0 is userForm and 1 is keyword; an unannotated String is NONE and counts as
        // required.
        assertParam(find.get(1), ParamRequestMethod.NONE, "keyword", "java.lang.String", true);
        // @PathVariable("id") is expected as PARAM, named by its value.
        assertEquals(ParamRequestMethod.PARAM, find.get(2).getParamRequestMethod());
        assertEquals("id", find.get(2).getName());

        //@Valid 写在 @RequestBody 前；注解未写value时取name或参数名
        List<ApiRequestEntity> items = loadController().parseController(new File(WEB_PATH + "ItemController.java"));
        assertParam(endpoint(items, "add").getRequestParamEntities().get(0), ParamRequestMethod.BODY, "userForm", "com.demo.entity.UserForm", true);
        List<RequestParamEntity> get = endpoint(items, "get").getRequestParamEntities();
        // @RequestParam without value takes the source parameter name, which the -parameters
        // compile option keeps.
        assertParam(get.get(0), ParamRequestMethod.PARAM, "name", "java.lang.String", true);
        // The name comes from the name attribute when value is absent.
        assertParam(get.get(1), ParamRequestMethod.HEADER, "token", "java.lang.String", true);
    }

    @Test
    void listsFieldsOfProjectJavaBeans() throws Exception {
        List<ApiRequestEntity> users = loadController().parseController(new File(WEB_PATH + "UserController.java"));
        List<ParamEntity> fields = endpoint(users, "save").getRequestParamEntities().get(0).getParamEntities();
        // Four fields: UserForm's own three, then BaseForm's id.
        assertEquals(4, fields.size());
        ParamEntity name = fields.get(0);
        assertEquals("name", name.getName());
        assertEquals("java.lang.String", name.getType());
        assertTrue(name.isRequired());
        // The length text is the @Length message.
        assertEquals("最长20个字符", name.getLengthLimit());
        ParamEntity roles = fields.get(1);
        assertEquals("roles", roles.getName());
        assertTrue(roles.isRequired());
        // Without @Length the expected text is "无限制".
        assertEquals("无限制", roles.getLengthLimit());
        ParamEntity age = fields.get(2);
        assertEquals("age", age.getName());
        // age has no constraint, so it is optional.
        assertFalse(age.isRequired());
        //父类的属性
        assertEquals("id", fields.get(3).getName());
        assertTrue(fields.get(3).isRequired());

        //无注解的JavaBean参数
        RequestParamEntity userForm = endpoint(loadController().parseController(new File(WEB_PATH + "OrderController.java")), "find")
                .getRequestParamEntities().get(0);
        // An unannotated parameter of a project type is PARAM, whereas the unannotated String
        // keyword is NONE.
        assertParam(userForm, ParamRequestMethod.PARAM, "userForm", "com.demo.entity.UserForm", true);
        assertEquals(4, userForm.getParamEntities().size());
    }

    @Test
    void mergesBaseControllerIntoController() throws Exception {
        //父类为抽象类，在另一个包中，UserController 同名类已在类路径上
        ApiRequestEntity ping = endpoint(loadController().parseController(new File(WEB_PATH + "UserController.java")), "ping");
        // ping comes from the abstract BaseController in another package, prefixed with the
        // subclass's "/user".
        assertEquals(RequestMethod.GET, ping.getRequestMethod());
        assertEquals("/user/ping", ping.getValue());
        //父类在同一目录
        ApiRequestEntity page = endpoint(loadController().parseController(new File(WEB_PATH + "OrderController.java")), "page");
        assertEquals("/order/page", page.getValue());
        // Primitive types are reported by their plain name, "int".
        assertParam(page.getRequestParamEntities().get(0), ParamRequestMethod.PARAM, "size", "int", true);
        //子类还实现了接口，类注释中有 {
        ping = endpoint(loadController().parseController(new File(WEB_PATH + "ItemController.java")), "ping");
        // The class comment holds "{" inside {@link ...}, and the class also implements Runnable.
        assertEquals("/item/ping", ping.getValue());
    }

    @Test
    void listsLoadedControllerClass() throws Exception {
        // Takes a class already on the test classpath, so no source is read or compiled.
        List<ApiRequestEntity> users = loadController().realParseController(UserController.class);
        // Four endpoints, only those UserController declares itself; the ping from BaseController
        // is not among them.
        assertEquals(4, users.size());
        assertEquals("/user/remove", endpoint(users, "remove").getValue());
        assertParam(endpoint(users, "save").getRequestParamEntities().get(0), ParamRequestMethod.BODY, "userForm", "com.demo.entity.UserForm", true);
    }

    @Test
    void sourceThatDoesNotCompileThrows(@TempDir Path dir) throws Exception {
        File broken = dir.resolve("Broken.java").toFile();
        Files.write(broken.toPath(), "public class Broken { int x = ; }".getBytes(StandardCharsets.UTF_8));
        Exception e = assertThrows(Exception.class, () -> loadController().parseController(broken));
        // The message must name the file and line; printing it as the failure text helps
        // diagnosis.
        assertTrue(e.getMessage().contains("Broken.java:1"), e.getMessage());
    }
}
