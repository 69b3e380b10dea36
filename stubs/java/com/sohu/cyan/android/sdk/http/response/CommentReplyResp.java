// Stand-in for the Cyan comment SDK (an outside service, not rebuilt): a response.
package com.sohu.cyan.android.sdk.http.response;

import com.sohu.cyan.android.sdk.entity.Comment;

import java.util.List;

public class CommentReplyResp {
    public List<Comment> comments;
}
