/*
 * Runs the controller parser against the sample project and prints each endpoint, its parameters
 * and, for bean parameters, their fields. Paths are relative, so it must be started from the
 * project root.
 */
package com.lq.doc.example;

import com.lq.comment.GlobArgs;
import com.lq.doc.entity.ApiRequestEntity;
import com.lq.doc.entity.ParamEntity;
import com.lq.doc.entity.RequestParamEntity;
import com.lq.doc.present.LoadController;

import java.io.File;

/**
 * 示例：解析示例项目 src/test/sample 的 UserController 并打印它的接口
 */
public class LoadControllerExample {

    /**
     * 入口
     */
    public static void main(String[] args) throws Exception {
        // projectPath is where the parser reads parent classes; packageName picks which parameter
        // types count as project beans.
        GlobArgs globArgs = new GlobArgs();
        globArgs.projectPath = "src/test/sample";
        globArgs.packageName = "com.demo";
        // Builds the path as projectPath, then src/main/java, then the package folders.
        File file = new File(globArgs.projectPath + "/src/main/java/com/demo/web/UserController.java");
        for (ApiRequestEntity api : LoadController.getInstance(globArgs).parseController(file)) {
            System.out.println(api.getRequestMethod() + " " + api.getValue() + " -> " + api.getMethodName());
            // Endpoints without parameters return null here, e.g. ping.
            if(api.getRequestParamEntities() != null){
                for (RequestParamEntity param : api.getRequestParamEntities()) {
                    System.out.println("    " + param.getParamRequestMethod() + " " + param.getName() + " " + param.getType()
                            + " required=" + param.isRequired());
                    // Non-null only for parameters whose type is a project bean, e.g. UserForm.
                    if(param.getParamEntities() != null){
                        for (ParamEntity field : param.getParamEntities()) {
                            // Prints each field's length-limit text after its required flag.
                            System.out.println("        " + field.getName() + " " + field.getType()
                                    + " required=" + field.isRequired() + " " + field.getLengthLimit());
                        }
                    }
                }
            }
        }
    }
}
