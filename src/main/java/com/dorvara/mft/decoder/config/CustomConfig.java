/*
 * Mutable runtime switch for the Xiaoyun service, starting true; the tests turn it off to check
 * that binding and showing then do nothing.
 */
package com.dorvara.mft.decoder.config;

public class CustomConfig {

    // This build ships the Xiaoyun overlay.
    private boolean supportXiaoYunService = true;

    public boolean isSupportXiaoYunService() {
        return supportXiaoYunService;
    }

    public void setSupportXiaoYunService(boolean supportXiaoYunService) {
        this.supportXiaoYunService = supportXiaoYunService;
    }
}
