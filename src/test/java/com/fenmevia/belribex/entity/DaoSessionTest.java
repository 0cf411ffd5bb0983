package com.fenmevia.belribex.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.database.sqlite.SQLiteConstraintException;

import org.greenrobot.greendao.database.Database;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DaoSessionTest {

    @Test
    public void loginReadsBackWithItsPayInfoAndOneRowPerUid() {
        Database db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "test-db").getWritableDb();
        DaoSession writer = new DaoMaster(db).newSession();
        VipPayInfo pay = new VipPayInfo(null, "1", "1900000000");
        writer.getVipPayInfoDao().insert(pay);
        LoginInfo login = new LoginInfo("tok", "3600", "refresh");
        login.setUid("42");
        login.setVipPayInfoId(pay.getId());
        writer.getLoginInfoResultDao().insert(login);

        List<LoginInfo> rows = new DaoMaster(db).newSession().getLoginInfoResultDao().queryBuilder().list();
        assertEquals(1, rows.size());
        assertEquals("tok", rows.get(0).getToken());
        assertEquals("1900000000", rows.get(0).getVipPayInfo().getExpireDate());
        assertNull(new LoginInfo().getVipPayInfo());

        LoginInfo same = new LoginInfo("other", "1", "r");
        same.setUid("42");
        try {
            writer.getLoginInfoResultDao().insert(same);
            fail("UID is unique");
        } catch (SQLiteConstraintException expected) {
        }
    }
}
