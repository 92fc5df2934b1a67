package com.lq.comment;

/**
 * 全局参数，由调用方设置
 */
public class GlobArgs {

    /**
     * 被解析项目的根目录，父类Controller从 projectPath/src/main/java 下读取
     */
    public String projectPath;

    /**
     * 被解析项目的包名前缀，以它开头的参数类型视为项目自己的JavaBean
     */
    public String packageName;

}
