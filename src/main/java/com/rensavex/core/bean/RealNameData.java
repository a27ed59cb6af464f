/*
 * Immutable carrier for the birthday returned by real-name verification.
 */
package com.rensavex.core.bean;

/**
 * 实名认证结果
 */
public class RealNameData {
    private final String birthday;

    public RealNameData(String birthday) {
        this.birthday = birthday;
    }

    public String getBirthday() {
        return birthday;
    }
}
