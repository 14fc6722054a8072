/*
 * All base URLs share one host, read once at class load from the system property hbzy.server or
 * the built-in default. Each path is appended to it, so the host must end with a slash.
 */
package com.frame_module.model;

/**
 * @Description: 服务器地址等配置。
 * 系统属性 hbzy.server（如 http://127.0.0.1:8080/）把各服务器地址指向本机的服务器替身，默认为占位地址。
 */
public class Configs {
    private static final String HOST = System.getProperty("hbzy.server", "http://xps.campus.example/");

    public static String ServerUrl = HOST + "xps/";
    public static String NewServerUrl = HOST + "new/";
    public static String MallUrl = HOST + "mall/";
    public static String DormUrl = HOST + "dorm/";
    public static String ShareTargetUrl = HOST + "share?";
    public static String ClientCode = "hbzy";
}
