/*
 * Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.modelmsg): the shared content, a title,
 * a description and one media object. Written for the app's share helper.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /** 消息所带的媒体对象 */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public IMediaObject mediaObject;

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
