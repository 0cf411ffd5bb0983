/*
 * Mutable VIP state record with a Long id, an isVip string and an expiry date string, plus a copy
 * method built on Object.clone.
 */
package com.fenmevia.belribex.entity;

public class VipPayInfo implements Cloneable {

    /**
     * Named values for isVip, though the field is not limited to them, since setIsVip stores any
     * String.
     */
    public static final String VIP_NO = "0";
    public static final String VIP_YES = "1";

    private Long id;
    private String isVip;
    private String expireDate;

    public VipPayInfo(Long id, String isVip, String expireDate) {
        this.id = id;
        this.isVip = isVip;
        this.expireDate = expireDate;
    }

    public VipPayInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(String expireDate) {
        this.expireDate = expireDate;
    }

    /**
     * Object.clone makes a shallow field copy and works here because the class implements
     * Cloneable. The Long and String fields are immutable, so sharing them leaves the two objects
     * independent. The checked exception is still declared because Object.clone declares it.
     */
    public final VipPayInfo copy() throws CloneNotSupportedException {
        return (VipPayInfo)super.clone();
    }
}
