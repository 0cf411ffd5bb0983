package com.fenmevia.belribex.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.fenmevia.belribex.BelribexApplication;
import com.fenmevia.belribex.entity.LoginInfo;
import com.fenmevia.belribex.entity.VipPayInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserSessionTest {

    @Test
    public void sessionReadsBackFromTheDatabaseWithVipFieldsStoredEncrypted() {
        Application app = RuntimeEnvironment.getApplication();
        LoginInfo login = new LoginInfo("token-1", "3600", "refresh-1");
        login.setUid("10001");
        login.setVipPayInfo(new VipPayInfo(null, "1", "1900000000"));
        UserSession.saveLoginInfo(app, login);

        Cursor c = ((BelribexApplication) app).getDaoSession().getDatabase()
                .rawQuery("SELECT IS_VIP, EXPIRE_DATE FROM VIP_PAY_INFO", null);
        assertTrue(c.moveToFirst());
        assertNotEquals("1", c.getString(0));
        assertNotEquals("1900000000", c.getString(1));
        c.close();

        UserSession.clearLoginInfo();
        assertTrue(UserSession.isLoggedIn(app));
        assertEquals("10001", UserSession.getUid(app));
        assertEquals("1", UserSession.getLoginInfo(app).getVipPayInfo().getIsVip());
        assertEquals("1900000000", UserSession.getLoginInfo(app).getVipPayInfo().getExpireDate());

        LoginInfo noToken = new LoginInfo();
        noToken.setUid("10001");
        UserSession.saveLoginInfo(app, noToken);
        UserSession.clearLoginInfo();
        assertFalse(UserSession.isLoggedIn(app));
    }
}
