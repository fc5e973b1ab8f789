/*
 * Plain data holder for one system message. MessageListAdapter shows its message and createTime.
 * Every field keeps its Java default (null, or 0 for type) until the matching setter is called.
 */
package com.zendatix.changan.models;

/**
 * 系统消息
 */
public class MessageBean {

    private int type;
    private String value;
    private String message;
    private String createTime;

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
