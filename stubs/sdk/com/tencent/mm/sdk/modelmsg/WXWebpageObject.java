// Stand-in for the old WeChat SDK (libammsdk 3.x, com.tencent.mm.sdk.modelmsg.WXWebpageObject), never
// published to Maven: a web page link to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
