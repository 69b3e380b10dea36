// Stand-in for xUtils 2's ResponseInfo (library not served here): what a finished request hands back.
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
