package com.belribex.kuafu.jni;

/**
 * 封装一个传给节点 shader 参数的整数值.
 */
public final class ParamValue {
    /**
     * Defaults to 0 when unset. A null ParamValue is skipped by setParam.
     */
    int value;
}
