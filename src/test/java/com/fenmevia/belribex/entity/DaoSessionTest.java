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

import java.util.Arrays;
import java.util.Collections;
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

    @Test
    public void headdressFrameListsReadBackAsSaved() {
        Database db = new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "test-db").getWritableDb();
        HeaddressBeanDao writer = new DaoMaster(db).newSession().getHeaddressBeanDao();
        // the server's crown has no longer frames ("dup": []); another lengthens frames 3 and 5
        HeaddressBean crown = new HeaddressBean(null, "10", "200", "105", 1, Collections.<String>emptyList(), "crown.png", "90001");
        HeaddressBean halo = new HeaddressBean(null, "10", "200", "105", 6, Arrays.asList("3:4", "5:2"), "halo.png", "90003");
        writer.insert(crown);
        writer.insert(halo);

        HeaddressBeanDao reader = new DaoMaster(db).newSession().getHeaddressBeanDao();
        assertEquals(Collections.emptyList(), reader.load(crown.getId()).getDup());
        assertEquals(Arrays.asList("3:4", "5:2"), reader.load(halo.getId()).getDup());
    }
}
