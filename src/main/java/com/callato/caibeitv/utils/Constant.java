/*
 * Holds the server base address, a shared mutable flag and the relative endpoint paths used by the
 * request classes.
 */
package com.callato.caibeitv.utils;

/**
 * 接口地址。URL_* 是 HOST 下的路径，JsonRequestCallback 在请求时拼上当前 HOST。
 */
public class Constant {
    /**
     * Read from the caibeitv.host system property when the class loads, with the local address as
     * the fallback. It is not final, and RequestManager prefixes the value current at each request
     * to every relative path, so changing it redirects later requests.
     */
    public static String HOST = System.getProperty("caibeitv.host", "http://127.0.0.1:8080/");

    public static boolean isMajorCertificationExamReturn = false;

    public static final String URL_PROJECT_LIST = "project/list";
    public static final String URL_PROJECT_FOOTPRINT = "project/footprint";
    public static final String URL_PROJECT_SEARCH = "project/search";
    public static final String URL_NEW_PROJECT_CATEGORIES = "project/categories";
    public static final String URL_EXAM_PAPER = "exam/paper";
    public static final String URL_CLASS_PAPER = "class/paper";
    public static final String URL_SUBMIT_ANSWERS = "exam/submit";
    public static final String URL_MAJOR_INTRODUCE = "major/introduce";
    public static final String URL_UPLOAD_CONFIG = "upload/config";
    public static final String URL_STATISTICS = "statistics";
    public static final String URL_TRACK = "track";
}
