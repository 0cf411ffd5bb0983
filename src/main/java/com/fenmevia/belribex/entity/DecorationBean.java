/*
 * Parcelable entity that links one headdress and one card to a record through the ids headdressId
 * and cardId. It can also hold the linked objects themselves, and getHeaddress can load the
 * headdress through an attached DaoSession when none is cached. A parcel carries id, headdress and
 * card, but not headdressId, cardId or the session, so a copy rebuilt from a parcel has both ids
 * at 0 and no session.
 */
package com.fenmevia.belribex.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DecorationBean  implements Parcelable {
    private Long id;

    private long headdressId;

    private long cardId;

    private HeaddressBean headdress;

    private CardBean card;

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Uses the cached headdress when one is set. Otherwise, with a session attached, it loads the
     * row by headdressId on every call and does not store the result, so repeated calls query
     * again or hit the identity scope. It returns null when there is no session or no matching
     * row.
     */
    public HeaddressBean getHeaddress() {
        if (headdress != null) {
            return headdress;
        }
        if (daoSession != null) {
            HeaddressBeanDao targetDao = daoSession.getHeaddressBeanDao();
            if (targetDao != null) {
                HeaddressBean headdressNew = targetDao.load(headdressId);
                return headdressNew;
            }
        }
        return null;
    }

    public void setHeaddress(HeaddressBean headdress) {
        this.headdress = headdress;
    }

    /**
     * Unlike getHeaddress, this never loads by cardId; it returns only what setCard stored or what
     * came from a parcel.
     */
    public CardBean getCard() {
        return this.card;
    }

    public void setCard(CardBean card) {
        this.card = card;
    }

    public DecorationBean() {
        super();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order id, headdress, card must match the read order in the Parcel constructor,
        // or fields are read into the wrong slots.
        dest.writeValue(this.id);
        dest.writeParcelable(this.headdress, flags);
        dest.writeParcelable(this.card, flags);
    }

    /**
     * Used for active entity operations.
     */
    transient DaoSession daoSession;
    /**
     * Stays null until code assigns it; without a session, getHeaddress can only return an already
     * set headdress.
     */
    transient DecorationBeanDao decorationBeanDao;

    public long getHeaddressId() {
        return this.headdressId;
    }

    public void setHeaddressId(long headdressId) {
        this.headdressId = headdressId;
    }

    public long getCardId() {
        return this.cardId;
    }

    public void setCardId(long cardId) {
        this.cardId = cardId;
    }

    protected DecorationBean(Parcel in) {
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.headdress = in.readParcelable(HeaddressBean.class.getClassLoader());
        this.card = in.readParcelable(CardBean.class.getClassLoader());
    }

    public static final Parcelable.Creator<DecorationBean> CREATOR = new Parcelable.Creator<DecorationBean>() {
        @Override
        public DecorationBean createFromParcel(Parcel source) {
            return new DecorationBean(source);
        }

        @Override
        public DecorationBean[] newArray(int size) {
            return new DecorationBean[size];
        }
    };

    /**
     * Takes only keys, so headdress and card stay null until they are set or, for headdress,
     * loaded through a session.
     */
    public DecorationBean(Long id, long headdressId, long cardId) {
        this.id = id;
        this.headdressId = headdressId;
        this.cardId = cardId;
    }
}
