// 代替微信 SDK（com.tencent.mm.sdk）的 IWXAPI：登录与支付服务，这里只是空壳
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
