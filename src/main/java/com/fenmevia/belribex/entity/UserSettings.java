/*
 * Holds one user's settings: a uid and a nested SwitchList whose only value is the disturb string.
 * switchList stays null until set, so check it before calling getDisturb.
 */
package com.fenmevia.belribex.entity;

public final class UserSettings {

    private  String uid;
    private SwitchList switchList;

    public final String getUid() {
        return this.uid;
    }

    public final void setUid(String uid) {
        this.uid = uid;
    }

    public final SwitchList getSwitchList() {
        return this.switchList;
    }

    public final void setSwitchList(SwitchList switchList) {
        this.switchList = switchList;
    }

    public static final class SwitchList {
        private String disturb;

        public final String getDisturb() {
            return this.disturb;
        }

        public final void setDisturb(String disturb) {
            this.disturb = disturb;
        }
    }
}
