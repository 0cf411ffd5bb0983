package com.fenmevia.belribex.entity;

import java.util.List;

/**
 * The envelope of every answer of the app's API: code "1" means success, msg tells why not, and the
 * payload comes as data or, for lists, dataList.
 */
public class ApiResult<T> {
    private String code;
    private String msg;
    private T data;
    private List<T> dataList;

    public String getCode() { return code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public T getData() { return data; }
    public List<T> getDataList() { return dataList; }
}
