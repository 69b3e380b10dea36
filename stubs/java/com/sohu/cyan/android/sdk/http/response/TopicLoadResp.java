// Stand-in for the Cyan comment SDK (an outside service, not rebuilt): a response.
package com.sohu.cyan.android.sdk.http.response;

public class TopicLoadResp {
    public long topic_id;
    public int total_page_no;
}
