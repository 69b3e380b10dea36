// Stand-in for Umeng push's message (an outside service, not rebuilt): the fields the app reads.
package com.umeng.message.entity;

public class UMessage {
    public String custom;
    public String title;
    public String text;
    public String ticker;
    public int builder_id;
}
