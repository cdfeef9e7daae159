/*
 * Holds process-wide static atomic flags, readable and settable from any thread without locking,
 * about remote-service-triggered app setup, script calls and app initialisation.
 */
package com.dorvara.mft.decoder.service.remote.constants;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class ConstantRemoteVariable {
    //是否来自RemoteService 通过RemoteService 拉起了MainApplication的初始化逻辑
    public final static AtomicBoolean isFromRemoteServiceInitApp = new AtomicBoolean(false);
    //app是否已经完成初始化
    public final static AtomicLong isAppInitFinish = new AtomicLong(0);
    //是否来自RemoteService 调用了脚本
    public final static AtomicBoolean isFromRemoteServiceCallScript = new AtomicBoolean(false);
}
