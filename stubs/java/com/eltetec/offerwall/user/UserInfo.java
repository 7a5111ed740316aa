// Stand-in for the Eltetec offerwall SDK: the publisher key, user id and display settings.
package com.eltetec.offerwall.user;

import com.eltetec.offerwall.model.OfferwallConfig;

import java.io.Serializable;

public class UserInfo implements Serializable {
    private final String pubKey;
    private final String uid;
    private final OfferwallConfig config;

    public UserInfo(String pubKey, String uid, OfferwallConfig config) {
        this.pubKey = pubKey;
        this.uid = uid;
        this.config = config;
    }

    public OfferwallConfig getConfig() {
        return config;
    }
}
