// 代替友盟自动更新（com.umeng.update）：这里没有更新服务器，所以什么也不检查
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

    public static void update(Context context) {
    }
}
