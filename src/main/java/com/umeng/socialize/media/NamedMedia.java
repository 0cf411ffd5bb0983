/*
 * Abstract base that carries only a public media key string.
 */
package com.umeng.socialize.media;

public abstract class NamedMedia {
    public String mediaKey;
}
