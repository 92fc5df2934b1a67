/*
 * Compiles one Java source held in memory and loads the resulting top-level class. Output class
 * files go to an in-memory map keyed by binary name instead of to disk; a child-first class loader
 * then defines classes from that map and asks its parent for all others. Compile errors become an
 * exception carrying the compiler diagnostics.
 */
package com.lq.doc.load;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.URI;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * 在内存中编译java源码并加载类
 */
public class JavaFileLoader {

    /**
     * 编译源码，返回文件名对应的顶层类；即使类路径上已有同名类，返回的也是本次编译出的类
     * @param fileName 文件名，如 UserController.java
     * @param content 源码
     * @return
     * @throws Exception 编译失败时，带有编译器的信息
     */
    public static Class<?> loadClass(String fileName, StringBuilder content) throws Exception {
        // Needs a JDK at run time, because the system compiler does the compiling.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        // Gathers errors and warnings; they form the failure message below.
        DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
        //编译出的字节码，键为类的全名
        Map<String, ByteArrayOutputStream> classBytes = new HashMap<>();
        // The standard manager still resolves the classpath, so the source can reference Spring
        // annotations and project classes.
        StandardJavaFileManager standardFileManager = compiler.getStandardFileManager(diagnostics, null, null);
        // Only output is redirected; reading sources and classes is left to the standard manager.
        ForwardingJavaFileManager<StandardJavaFileManager> fileManager = new ForwardingJavaFileManager<StandardJavaFileManager>(standardFileManager) {
            @Override
            public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind, FileObject sibling) {
                // The URI only names the object; kind.extension is ".class" for compiled output.
                return new SimpleJavaFileObject(URI.create("mem:///" + className.replace('.', '/') + kind.extension), kind) {
                    @Override
                    public OutputStream openOutputStream() {
                        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                        // The stream is stored when opened and filled by the compiler afterwards,
                        // so each nested class gets its own entry under its binary name.
                        classBytes.put(className, outputStream);
                        return outputStream;
                    }
                };
            }
        };
        // The file name in the URI is what diagnostics report, e.g. "Broken.java:1" in the
        // compile-failure test.
        JavaFileObject source = new SimpleJavaFileObject(URI.create("string:///" + fileName), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return content;
            }
        };
        //以当前程序的类路径编译，-parameters 保留源码中的参数名
        List<String> options = Arrays.asList("-classpath", System.getProperty("java.class.path"), "-parameters");
        // Compiles exactly this one source unit.
        Boolean success = compiler.getTask(null, fileManager, diagnostics, options, null, Arrays.asList(source)).call();
        // Closed before the success check, so it is also closed when compilation fails.
        fileManager.close();
        if(!success){
            throw new IllegalArgumentException("编译 " + fileName + " 失败: " + diagnostics.getDiagnostics());
        }
        // Gets the same map the compiler wrote into, now complete.
        MemoryClassLoader classLoader = new MemoryClassLoader(classBytes);
        // "UserController.java" becomes "UserController".
        String simpleName = fileName.replace(".java", "");
        for (String className : classBytes.keySet()) {
            // Exact match covers the default package; the "." suffix matches a packaged top-level
            // class, while nested classes end in "$Name" and never match.
            if(className.equals(simpleName) || className.endsWith("." + simpleName)){
                return classLoader.loadClass(className);
            }
        }
        // Reached when the source compiled but no top-level class carries the file's name.
        throw new ClassNotFoundException(simpleName);
    }

    /**
     * 先从本次编译的字节码加载类，其余交给父加载器
     */
    private static class MemoryClassLoader extends ClassLoader {

        private final Map<String, ByteArrayOutputStream> classBytes;

        MemoryClassLoader(Map<String, ByteArrayOutputStream> classBytes) {
            // The parent is the loader of this tool, so classes on the running classpath resolve
            // through it.
            super(JavaFileLoader.class.getClassLoader());
            this.classBytes = classBytes;
        }

        @Override
        protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            ByteArrayOutputStream bytes = classBytes.get(name);
            if(bytes == null){
                // Names not produced by this compilation go through normal parent delegation.
                return super.loadClass(name, resolve);
            }
            // A class already defined here is reused; defining the same name a second time in one
            // loader throws LinkageError.
            Class<?> loadedClass = findLoadedClass(name);
            if(loadedClass == null){
                loadedClass = defineClass(name, bytes.toByteArray(), 0, bytes.size());
            }
            return loadedClass;
        }
    }

}
