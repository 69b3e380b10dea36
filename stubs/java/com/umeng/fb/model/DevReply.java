// Stand-in for Umeng feedback's developer reply (an outside service, not rebuilt).
package com.umeng.fb.model;

public class DevReply extends Reply {
    private DevReply(String content, String appkey, String userid, String feedbackId, String userName) {
        super(content);
    }
}
