// Stand-in for the Cyan comment SDK (an outside service, not rebuilt): who wrote a comment.
package com.sohu.cyan.android.sdk.entity;

public class Passport {
    public String nickname;
}
