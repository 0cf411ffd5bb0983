/*
 * Builds ShareBean objects that differ only in a numeric type code and payload: type 1 carries
 * user info, while types 2, 3 and 4 each carry a work. Every call returns a new bean, and the type
 * code is the only field that tells the three work variants apart.
 */
package com.fenmevia.belribex.util;

import com.fenmevia.belribex.entity.ShareBean;
import com.fenmevia.belribex.entity.UserInfoResult;
import com.fenmevia.belribex.entity.WorkBean;

public final class MessageFactory {
    public static ShareBean createUserMessage(UserInfoResult userInfoResult) {
        ShareBean shareBean = new ShareBean();
        shareBean.setType(1);
        shareBean.setUserInfo(userInfoResult);
        return shareBean;
    }

    public static ShareBean createWorkMessage(WorkBean workBean) {
        ShareBean shareBean = new ShareBean();
        shareBean.setType(2);
        shareBean.setWorkBean(workBean);
        return shareBean;
    }

    public static ShareBean createWorkFavoriteMessage(WorkBean workBean) {
        ShareBean shareBean = new ShareBean();
        shareBean.setType(3);
        shareBean.setWorkBean(workBean);
        return shareBean;
    }

    public static ShareBean createWorkCommentMessage(WorkBean workBean) {
        ShareBean shareBean = new ShareBean();
        shareBean.setType(4);
        shareBean.setWorkBean(workBean);
        return shareBean;
    }
}
