/*
 * Empty marker interface; HttpRequest keeps one as its callback.
 */
package com.growingio.android.sdk.event;

public interface Dispatcher {

}
