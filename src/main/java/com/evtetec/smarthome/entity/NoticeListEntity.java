/*
 * Holds one notice's id, title, content, creation date and url as strings, each field marked for
 * FindJNode mapping.
 */
package com.evtetec.smarthome.entity;

import android.framework.entity.FindJNode;
import android.framework.entity.PullEntity;

public class NoticeListEntity extends PullEntity {
    private static final long serialVersionUID = 1L;

    @FindJNode
    public String noticeId;
    @FindJNode
    public String title;
    @FindJNode
    public String content;
    @FindJNode
    public String creatDate;
    @FindJNode
    public String url;
}
