// Stand-in for the Cyan comment SDK (an outside service, not rebuilt): one comment or reply.
package com.sohu.cyan.android.sdk.entity;

import java.util.ArrayList;
import java.util.List;

public class Comment {
    public long comment_id;
    public String content;
    public long create_time;
    public String ip_location = "";
    public Passport passport = new Passport();
    public int reply_count;
    public float score;
    public int support_count;
    public List<Comment> comments = new ArrayList<Comment>();
}
