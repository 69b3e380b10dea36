// Stand-in for the Cyan comment SDK (an outside service, not rebuilt): the answer to a request.
package com.sohu.cyan.android.sdk.http;

import com.sohu.cyan.android.sdk.exception.CyanException;

public interface CyanRequestListener<T> {
    void onRequestSucceeded(T resp);

    void onRequestFailed(CyanException e);
}
