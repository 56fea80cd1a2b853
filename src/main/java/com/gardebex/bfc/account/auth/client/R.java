package com.gardebex.bfc.account.auth.client;

public final class R {

    /**
     * 禁止实例化
     */
    private R() {

    }
}
