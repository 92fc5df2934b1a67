/*
 * Builds a list of ApiRequestEntity records, one per declared method of a Spring controller source
 * file, describing its HTTP method, path and parameters. parseController first reads the source
 * and, when the class extends another, splices the parent's imports and body into the text. It
 * then hands that text to JavaFileLoader to get a Class, and goes on only when the class itself
 * carries @Controller or @RestController. realParseController walks the declared methods by
 * reflection, joining class and method mapping paths and sorting each parameter by its binding
 * annotation. loadJavaBean expands project-package parameter types into field lists, and the
 * GlobArgs fixed by the first getInstance call supplies the project root and base package these
 * steps depend on.
 */
package com.lq.doc.present;

import com.lq.comment.GlobArgs;
import com.lq.comment.util.ClassUtil;
import com.lq.comment.util.FileUtil;
import com.lq.comment.util.StringUtil;
import com.lq.doc.entity.ApiRequestEntity;
import com.lq.doc.entity.ParamEntity;
import com.lq.doc.entity.ParamRequestMethod;
import com.lq.doc.entity.RequestParamEntity;
import com.lq.doc.load.JavaFileLoader;

import java.io.File;
import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.List;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotEmpty;

import org.hibernate.validator.constraints.Length;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestAttribute;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;

/**
 * 加载Controller
 */
public class LoadController {

    /**
     * Supplies projectPath, the root under which a parent class's source is looked up as
     * src/main/java plus its package path, and packageName, the prefix that marks a parameter type
     * as a project bean whose fields are expanded.
     */
    private GlobArgs globArgs;

    /**
     * Created lazily by getInstance and never replaced afterwards, so it keeps the GlobArgs passed
     * on the first call.
     */
    private static LoadController instance = null;

    /**
     * The outer null test skips locking once the instance exists; the inner test, under the class
     * lock, stops two threads that both saw null from each building one. A globArgs passed after
     * the first call is ignored.
     */
    public static LoadController getInstance(GlobArgs globArgs){
        if(instance == null){
            synchronized (LoadController.class){
                if(instance == null){
                    instance = new LoadController(globArgs);
                }
            }
        }
        return instance;
    }

    private LoadController(GlobArgs globArgs) {
        this.globArgs = globArgs;
    }

    /**
     * 解析Controller
     * @param file
     * @throws Exception
     */
    public List<ApiRequestEntity> parseController(File file) throws Exception {
        String fileName = file.getName();
        //读取文件成字符串
        StringBuilder fileContent = getControllerFileContent(file);
        // The class is loaded from the merged text rather than the file on disk, so methods copied
        // from a parent class appear among its declared methods, which reflection would otherwise
        // not list.
        if(fileContent != null){
            //获取文件类实例
            Class<?> controllerClass = JavaFileLoader.loadClass(fileName,fileContent);
            //获取类上注解
            Annotation[] classAnnotations = controllerClass.getDeclaredAnnotations();
            // getDeclaredAnnotations sees only annotations written on this class, so a controller
            // annotation on a parent does not count; the first match returns at once.
            if(classAnnotations.length>0){
                //遍历注解
                for (Annotation annotation : classAnnotations) {
                    //如果存在Controller或RestController注解
                    if(annotation instanceof Controller || annotation instanceof RestController){
                        return realParseController(controllerClass);
                    }
                }
            }
        }
        // Null, not an empty list, is returned for a class without either annotation and for a
        // null source.
        return null;
    }

    /**
     * 获取Controller内容，如果继承了类将所有的属性和方法都模拟在controller代码中
     * @param controllerFile
     * @return
     * @throws IOException
     */
    private StringBuilder getControllerFileContent(File controllerFile) throws IOException {
        // The class is assumed to share the file's name, e.g. UserController.java gives
        // UserController. The header slice then runs from the first occurrence of that name to the
        // first { after the literal text public class.
        String className = controllerFile.getName().replace(".java", "");
        //将java类读成字符串
        StringBuilder stringBuilder = FileUtil.readFileContent(controllerFile);
        //获取类名后面到括号的内容
        String allClassName = stringBuilder.substring(stringBuilder.indexOf(className),stringBuilder.indexOf("{",stringBuilder.indexOf("public class")));
        //如果包含继承类
        if(allClassName.contains("extends")){
            //extends后面的内容，如 BaseController implements Runnable
            String extendsContent = allClassName.split("extends")[1].trim();
            //获取继承类名
            String extendClassName = extendsContent.split("\\s+")[0];
            //获取类名前面所有的语句
            String prefixContent = stringBuilder.substring(0,stringBuilder.indexOf("public class"));
            // If the parent's simple name appears in the text before the header, it is taken to be
            // imported; otherwise the parent is looked for beside the controller by swapping the
            // names in the path. Example: the text before BaseController; ends with import
            // com.lq.base., so the package parts are com, lq and base.
            String extendClassFilePath = null;
            //如果前置语句中包含了父类名
            if(prefixContent.contains(extendClassName)){
                //获取父类这个语句之前的内容
                String beforeExtendClassName = prefixContent.substring(0,prefixContent.indexOf(extendClassName+";"));
                //找到目录
                String[] packageNames = beforeExtendClassName.substring(beforeExtendClassName.lastIndexOf("import")+6).trim().split("\\.");
                // split drops trailing empty strings, so com.lq.base. yields three parts and path
                // becomes com/lq/base/ using the platform separator.
                String path = "";
                for (String s : packageNames) {
                    path = path+s+File.separator;
                }
                // Only the main source root is searched, e.g.
                // projectPath/src/main/java/com/lq/base/BaseController.java, so a parent that
                // exists only in a dependency has no source file at this path.
                extendClassFilePath = globArgs.projectPath+File.separator+"src"+File.separator+"main"+File.separator+"java"+File.separator+path
                        +extendClassName+".java";
            }else{
                //父类和类在同一个目录下
                extendClassFilePath = controllerFile.getAbsolutePath().replace(className,extendClassName).trim();
            }
            //删除public class className前置语句内容，保留implements
            stringBuilder.delete(prefixContent.length(),stringBuilder.indexOf("{",prefixContent.length()))
                    .insert(prefixContent.length(),"public class "+className+extendsContent.substring(extendClassName.length()));
            //读取父类中代码
            File extendClassFile = new File(extendClassFilePath);
            // The header has just been rewritten in place: the text from public class to the first
            // { becomes public class, the child's name and whatever followed the parent's name. So
            // UserController extends BaseController implements Runnable becomes UserController
            // implements Runnable, and without implements only the name remains.
            StringBuilder extendClassSb = FileUtil.readFileContent(extendClassFile);
            //extend父类前的头文件
            String extendClassPrefixContent = extendClassSb.substring(0,extendClassSb.indexOf("class "+extendClassName));
            // From the parent's text before class BaseController, the part from after its first ;
            // (the package line) through its last ; is kept, which is its import block without
            // class annotations or modifiers. The body taken next is everything between the first
            // { after that header and the file's last }.
            String extendClassPrefix = extendClassPrefixContent
                    .substring(extendClassPrefixContent.indexOf(";")+1,extendClassPrefixContent.lastIndexOf(";")+1);
            //取父类类声明后第一个{和最后一个}之间的内容
            String extendClassContent = extendClassSb.substring(extendClassSb.indexOf("{",extendClassPrefixContent.length())+1,extendClassSb.lastIndexOf("}"));
            //父类的前置头文件加入子类前置头文件中
            stringBuilder.insert(prefixContent.lastIndexOf(";")+1,extendClassPrefix);
            //将父类内容加入子类中
            stringBuilder.insert(stringBuilder.indexOf("{",stringBuilder.indexOf("public class"))+1,extendClassContent);
            // The imports were inserted first, just after the child's last ; before its header, an
            // offset the header edit did not move. The body insert then searches for public class
            // again because the imports shifted every later position. Only one level is merged;
            // the parent's own extends clause is never read.
            return stringBuilder;
        }else{
            // Without extends the file is read a second time and returned unchanged; the first
            // read is discarded.
            return FileUtil.readFileContent(controllerFile);
        }

    }


    /**
     * 加载javaBean
     * @param className
     * @return
     * @throws Exception
     */
    private List<ParamEntity> loadJavaBean(String className) throws Exception {
        //实例化JavaBean
        Class<?> beanClass = Class.forName(className);
        //获取声明的变量
        List<Field> declaredFieldList = new ArrayList<>();
        //递归获取属性
        ClassUtil.getDeclaredFields(beanClass,declaredFieldList);
        //如果有可用的属性
        if(declaredFieldList.size()>0){
            //入参属性集合
            List<ParamEntity> paramEntities = new ArrayList<>();
            //遍历javaBean
            for (Field field : declaredFieldList) {
                //创建一个属性参数
                ParamEntity paramEntity = new ParamEntity();
                // Each field starts as optional with no length limit, and only the validation
                // annotations checked below change that.
                paramEntity.setRequired(false);
                paramEntity.setLengthLimit("无限制");
                //获取属性的注解
                Annotation[] declaredAnnotations = field.getDeclaredAnnotations();
                // Only annotations on the field itself are seen, not those on getters. Bean
                // Validation and Hibernate constraints are retained at runtime, so reflection can
                // find them.
                if(declaredAnnotations.length>0){
                    for (Annotation annotation : declaredAnnotations) {
                        //非空注解
                        if(annotation instanceof NotBlank || annotation instanceof NotEmpty){
                            paramEntity.setRequired(true);
                        }
                        //长度注解
                        if(annotation instanceof Length){
                            // The length limit records the constraint's message text, not its min
                            // and max: @Length(max = 20, message = "at most 20") documents as at
                            // most 20, while a @Length without a message gives the library's
                            // default message template.
                            String message = ((Length) annotation).message();
                            paramEntity.setLengthLimit(message);
                        }
                    }
                }
                paramEntity.setType(field.getType().getName());
                paramEntity.setName(field.getName());
                paramEntities.add(paramEntity);
            }
            return paramEntities;
        }
        // A class with no collected fields gives null rather than an empty list. Class.forName
        // resolves through this class's own loader and throws on an unknown name, which ends the
        // whole parse.
        return null;
    }

    /**
     * 真正的解析Controller
     * @param controllerClass
     * @throws Exception
     */
    public List<ApiRequestEntity> realParseController(Class<?> controllerClass) throws Exception {
        // Stays empty when the class has no @RequestMapping, so method paths are used exactly as
        // written.
        String controllerUrlPath = "";
        //获取类上的注解
        RequestMapping requestMapping = controllerClass.getDeclaredAnnotation(RequestMapping.class);
        // A class @RequestMapping with neither value nor path still gets the slash, so its prefix
        // is just /.
        if(requestMapping != null){
            // Only the first class-level path is used, with "/" appended. "/user" plus a method
            // path "list" or "/list" gives "/user/list".
            controllerUrlPath = joinPath("",requestMapping.value(),requestMapping.path())+"/";
        }
        //获取方法的所有声明
        Method[] methods = controllerClass.getDeclaredMethods();
        //所有请求方法
        List<ApiRequestEntity> apiRequestEntities = null;
        // getDeclaredMethods lists only methods declared in this class, including private helpers,
        // in no particular order. A class with no methods yields null.
        if(methods.length>0){
            apiRequestEntities = new ArrayList<>();
            //遍历方法
            for (Method method : methods) {

                //不为lambda方法
                if(!method.getName().startsWith("lambda$")){
                    // An entity is built for each non-lambda method whether or not it is mapped;
                    // an unmapped method keeps its request method and path unset but still appears
                    // in the result.
                    ApiRequestEntity apiRequestEntity = new ApiRequestEntity();
                    //获取方法的注解
                    Annotation[] methodAnnotations = method.getDeclaredAnnotations();
                    if(methodAnnotations.length>0){
                        // If a method carries several mapping annotations, each one overwrites the
                        // fields set by the previous one, so whichever is processed last wins.
                        for (Annotation methodAnnotation : methodAnnotations) {
                            if(methodAnnotation instanceof PostMapping
                                    || methodAnnotation instanceof GetMapping
                                    || methodAnnotation instanceof DeleteMapping
                                    || methodAnnotation instanceof PutMapping
                                    || methodAnnotation instanceof RequestMapping){
                                if(methodAnnotation instanceof PostMapping){
                                    PostMapping postMapping = (PostMapping) methodAnnotation;
                                    apiRequestEntity.setRequestMethod(RequestMethod.POST);
                                    apiRequestEntity.setValue(joinPath(controllerUrlPath,postMapping.value(),postMapping.path()));
                                    apiRequestEntity.setConsumes(postMapping.consumes());
                                    apiRequestEntity.setProduces(postMapping.produces());
                                    apiRequestEntity.setHeaders(postMapping.headers());
                                }else if(methodAnnotation instanceof GetMapping){
                                    GetMapping getMapping = (GetMapping)methodAnnotation;
                                    apiRequestEntity.setRequestMethod(RequestMethod.GET);
                                    apiRequestEntity.setValue(joinPath(controllerUrlPath,getMapping.value(),getMapping.path()));
                                    apiRequestEntity.setConsumes(getMapping.consumes());
                                    apiRequestEntity.setProduces(getMapping.produces());
                                    apiRequestEntity.setHeaders(getMapping.headers());
                                }else if (methodAnnotation instanceof PutMapping){
                                    PutMapping putMapping = (PutMapping)methodAnnotation;
                                    apiRequestEntity.setRequestMethod(RequestMethod.PUT);
                                    apiRequestEntity.setValue(joinPath(controllerUrlPath,putMapping.value(),putMapping.path()));
                                    apiRequestEntity.setConsumes(putMapping.consumes());
                                    apiRequestEntity.setProduces(putMapping.produces());
                                    apiRequestEntity.setHeaders(putMapping.headers());
                                }else if (methodAnnotation instanceof DeleteMapping){
                                    DeleteMapping deleteMapping = (DeleteMapping) methodAnnotation;
                                    apiRequestEntity.setRequestMethod(RequestMethod.DELETE);
                                    apiRequestEntity.setValue(joinPath(controllerUrlPath,deleteMapping.value(),deleteMapping.path()));
                                    apiRequestEntity.setConsumes(deleteMapping.consumes());
                                    apiRequestEntity.setProduces(deleteMapping.produces());
                                    apiRequestEntity.setHeaders(deleteMapping.headers());
                                }else{
                                    RequestMapping methodRequestMapping = (RequestMapping)methodAnnotation;
                                    RequestMethod[] requestMethods = methodRequestMapping.method();
                                    // Spring lets a bare @RequestMapping accept any HTTP method,
                                    // but here it is recorded as GET; with several listed, e.g.
                                    // {POST, PUT}, only the first is kept.
                                    apiRequestEntity.setRequestMethod( requestMethods.length == 0 ?
                                            RequestMethod.GET : requestMethods[0]);
                                    apiRequestEntity.setValue(joinPath(controllerUrlPath,methodRequestMapping.value(),methodRequestMapping.path()));
                                    apiRequestEntity.setConsumes(methodRequestMapping.consumes());
                                    apiRequestEntity.setProduces(methodRequestMapping.produces());
                                    apiRequestEntity.setHeaders(methodRequestMapping.headers());
                                }
                            }
                        }
                    }
                    //所有参数
                    List<RequestParamEntity> requestParamEntities = null;
                    //方法参数
                    Parameter[] methodParameters = method.getParameters();
                    //获取参数
                    if(methodParameters.length>0){
                        // Created whenever the method has parameters, so a method whose parameters
                        // are all filtered out gets an empty list, while a method with none gets
                        // null.
                        requestParamEntities = new ArrayList<>();
                        for (Parameter parameter : methodParameters) {
                            //获取参数类型
                            String parameterType = parameter.getParameterizedType().getTypeName();
                            // BindingResult and any javax.servlet type, such as
                            // HttpServletRequest, are left out. getTypeName keeps generic
                            // arguments, e.g. java.util.List<com.lq.dto.User>, so such a list
                            // never matches the project-package prefix used below.
                            if(!parameterType.equals("org.springframework.validation.BindingResult")
                                    && !parameterType.startsWith("javax.servlet")){
                                //将参数类型组装成一个实体
                                RequestParamEntity requestParamEntity = new RequestParamEntity();
                                Annotation[] parameterAnnotations = parameter.getAnnotations();
                                // Parameters get none as their length limit, and nothing below
                                // changes it.
                                requestParamEntity.setLengthLimit("none");
                                requestParamEntity.setType(parameterType);
                                //如果包含注解
                                if(parameterAnnotations.length>0){
                                    // The first request annotation decides the kind, wherever it
                                    // stands; without one, the first annotation does.
                                    Annotation parameterAnnotation = parameterAnnotations[0];
                                    for (Annotation annotation : parameterAnnotations) {
                                        if(annotation instanceof RequestBody || annotation instanceof RequestParam
                                                || annotation instanceof RequestHeader || annotation instanceof RequestAttribute
                                                || annotation instanceof RequestPart){
                                            parameterAnnotation = annotation;
                                            break;
                                        }
                                    }
                                    if(parameterAnnotation instanceof RequestBody){
                                        RequestBody requestBody = (RequestBody)parameterAnnotation;
                                        // required comes from the annotation, which is true when
                                        // not set.
                                        requestParamEntity.setRequired(requestBody.required());
                                        //是javaBean
                                        if(parameterType.startsWith(globArgs.packageName)){
                                            String entityName = parameterType.substring(parameterType.lastIndexOf(".")+1);
                                            requestParamEntity.setName(StringUtil.firstToLowerCase(entityName));
                                            //获取javaBean的属性
                                            List<ParamEntity> paramEntities = loadJavaBean(parameterType);
                                            requestParamEntity.setParamEntities(paramEntities);
                                        }else{
                                            requestParamEntity.setName(parameter.getName());
                                        }
                                        requestParamEntity.setParamRequestMethod(ParamRequestMethod.BODY);
                                    }else if(parameterAnnotation instanceof RequestParam){
                                        RequestParam requestParam = (RequestParam)parameterAnnotation;
                                        requestParamEntity.setRequired(requestParam.required());
                                        requestParamEntity.setName(paramName(requestParam.value(),requestParam.name(),parameter));
                                        // Only an exact MultipartFile type counts as a file, so
                                        // MultipartFile[] or List<MultipartFile> is recorded as
                                        // PARAM.
                                        if(parameterType.equals("org.springframework.web.multipart.MultipartFile")){
                                            requestParamEntity.setParamRequestMethod(ParamRequestMethod.FILE);
                                        }else{
                                            requestParamEntity.setParamRequestMethod(ParamRequestMethod.PARAM);
                                        }

                                    }else if (parameterAnnotation instanceof RequestHeader){
                                        // Header, attribute and part parameters are named through
                                        // paramName and are never expanded as beans, even for
                                        // project-package types.
                                        RequestHeader requestHeader = (RequestHeader)parameterAnnotation;
                                        requestParamEntity.setRequired(requestHeader.required());
                                        requestParamEntity.setName(paramName(requestHeader.value(),requestHeader.name(),parameter));
                                        requestParamEntity.setParamRequestMethod(ParamRequestMethod.HEADER);
                                    }else if (parameterAnnotation instanceof RequestAttribute){
                                        RequestAttribute requestAttribute = (RequestAttribute)parameterAnnotation;
                                        requestParamEntity.setRequired(requestAttribute.required());
                                        requestParamEntity.setName(paramName(requestAttribute.value(),requestAttribute.name(),parameter));
                                        requestParamEntity.setParamRequestMethod(ParamRequestMethod.ATTRIBUTE);
                                    }else if (parameterAnnotation instanceof RequestPart){
                                        RequestPart requestPart = (RequestPart)parameterAnnotation;
                                        requestParamEntity.setRequired(requestPart.required());
                                        requestParamEntity.setName(paramName(requestPart.value(),requestPart.name(),parameter));
                                        requestParamEntity.setParamRequestMethod(ParamRequestMethod.PART);
                                    }else {
                                        // Reached when annotations exist but none binds the
                                        // request, e.g. only @Valid. The parameter is then treated
                                        // as a request parameter, and project beans are expanded
                                        // the same way as bodies.
                                        if(parameterType.startsWith(globArgs.packageName)){
                                            String entityName = parameterType.substring(parameterType.lastIndexOf(".")+1);
                                            requestParamEntity.setName(StringUtil.firstToLowerCase(entityName));
                                            //获取javaBean的属性
                                            List<ParamEntity> paramEntities = loadJavaBean(parameterType);
                                            requestParamEntity.setParamEntities(paramEntities);
                                        }else{
                                            requestParamEntity.setName(parameter.getName());
                                        }
                                        requestParamEntity.setParamRequestMethod(ParamRequestMethod.PARAM);
                                    }
                                }else{
                                    //无注解的参数
                                    requestParamEntity.setRequired(true);
                                    // Without annotations a project bean is marked PARAM and
                                    // expanded, while any other type keeps its reflected name and
                                    // is marked NONE.
                                    if(parameterType.startsWith(globArgs.packageName)){
                                        String entityName = parameterType.substring(parameterType.lastIndexOf(".")+1);
                                        requestParamEntity.setName(StringUtil.firstToLowerCase(entityName));
                                        //获取javaBean的属性
                                        List<ParamEntity> paramEntities = loadJavaBean(parameterType);
                                        requestParamEntity.setParamEntities(paramEntities);
                                        requestParamEntity.setParamRequestMethod(ParamRequestMethod.PARAM);
                                    } else {
                                        //只是name
                                        requestParamEntity.setName(parameter.getName());
                                        requestParamEntity.setParamRequestMethod(ParamRequestMethod.NONE);
                                    }
                                }
                                // getParameters returns parameters in declaration order, so the
                                // kept ones stay in source order.
                                requestParamEntities.add(requestParamEntity);
                            }
                        }
                    }
                    apiRequestEntity.setMethodName(method.getName());
                    apiRequestEntity.setRequestParamEntities(requestParamEntities);
                    apiRequestEntities.add(apiRequestEntity);
                }
            }
        }
        // One entry per non-lambda declared method, or null when the class declares no methods.
        return apiRequestEntities;
    }

    /**
     * 拼接请求路径，注解未写value时取path，都未写时为空
     * @param prefix
     * @param value
     * @param path
     * @return
     */
    private static String joinPath(String prefix, String[] value, String[] path){
        // value is used when non-empty, otherwise path, and only the first element of either
        // counts, so @GetMapping({"/a", "/b"}) documents just /a.
        String[] paths = value.length>0 ? value : path;
        String subPath = paths.length>0 ? paths[0] : "";
        //前缀以/结尾时去掉路径开头的/
        if(prefix.endsWith("/") && subPath.startsWith("/")){
            // Only one slash is removed, and only when the prefix ends in one. So /user/ with list
            // or /list gives /user/list, an empty prefix keeps /list, and a method mapping with no
            // path documents as /user/ with its trailing slash.
            subPath = subPath.substring(1);
        }
        return prefix+subPath;
    }

    /**
     * 参数名，注解未写value时取name，都未写时取源码中的参数名
     * @param value
     * @param name
     * @param parameter
     * @return
     */
    private static String paramName(String value, String name, Parameter parameter){
        // The explicit value wins, then name, then the reflected name: @RequestParam(name = "id")
        // gives id, while a bare @RequestParam gives the source name only if parameter names were
        // compiled in, otherwise argN.
        if(!value.isEmpty()){
            return value;
        }
        return name.isEmpty() ? parameter.getName() : name;
    }

}
