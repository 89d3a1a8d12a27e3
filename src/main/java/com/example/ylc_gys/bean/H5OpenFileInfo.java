/*
 * Plain holder of a remote file path and a file name, each with a getter and setter and no checks,
 * so either may be null.
 */
package com.example.ylc_gys.bean;

/**
 * H5 openFile 传来的文件信息
 */
public class H5OpenFileInfo {
    private String httpFilePath;
    private String fileName;

    public String getHttpFilePath() {
        return httpFilePath;
    }

    public void setHttpFilePath(String httpFilePath) {
        this.httpFilePath = httpFilePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
