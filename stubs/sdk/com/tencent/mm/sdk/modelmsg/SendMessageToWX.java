// Stand-in for the old WeChat SDK (libammsdk 3.x, com.tencent.mm.sdk.modelmsg.SendMessageToWX), never
// published to Maven: the share request (scene 0 = chat, 1 = Moments).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

    public static class Req extends BaseReq {

        public WXMediaMessage message;
        public int scene;
    }
}
