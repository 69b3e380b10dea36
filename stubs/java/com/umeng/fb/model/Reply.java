// Stand-in for Umeng feedback's reply (an outside service, not rebuilt): one message of a conversation.
package com.umeng.fb.model;

import java.util.Date;

public class Reply {
    protected final String content;
    protected final Date datetime;

    Reply(String content) {
        this.content = content;
        this.datetime = new Date();
    }

    public String getContent() {
        return content;
    }

    public Date getDatetime() {
        return datetime;
    }
}
