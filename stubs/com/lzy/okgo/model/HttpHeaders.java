// Stand-in for OkGo 3's com.lzy.okgo.model.HttpHeaders (see com.lzy.okgo.OkGo): request headers.
package com.lzy.okgo.model;

import java.util.LinkedHashMap;

public class HttpHeaders {
    public LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        if (key != null && value != null) headersMap.put(key, value);
    }
}
