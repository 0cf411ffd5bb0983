/*
 * Builds a greenDAO session that gives one DAO to each of ten entity types, all sharing the
 * database passed in. The constructor runs in a fixed order: it copies each DAO's config out of
 * the map and sets its identity scope, then builds each DAO on that config and this session, then
 * registers each DAO under its entity class. The getters hand out those same instances for the
 * session's whole life, so all callers of one session share each DAO and its identity scope.
 */
package com.fenmevia.belribex.entity;

import java.util.Map;

public final class DaoSession extends org.greenrobot.greendao.AbstractDaoSession {
    /**
     * One config per DAO, each a copy made in the constructor, so setting its identity scope here
     * never changes the entries of the map the caller passed in.
     */
    private final org.greenrobot.greendao.internal.DaoConfig decorationBeanDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig redDotRecordDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig loginInfoResultDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig headdressBeanDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig vipPayInfoDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig colorRecordDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig pollingResultDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig cardBeanDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig noticeResultDaoConfig;
    private final org.greenrobot.greendao.internal.DaoConfig vipInfoBeanDaoConfig;

    /**
     * DAOs are created once in the constructor and never replaced, so each getter always returns
     * the same object.
     */
    private final DecorationBeanDao decorationBeanDao;
    private final RedDotRecordDao redDotRecordDao;
    private final LoginInfoResultDao loginInfoResultDao;
    private final HeaddressBeanDao headdressBeanDao;
    private final VipPayInfoDao vipPayInfoDao;
    private final ColorRecordDao colorRecordDao;
    private final PollingResultDao pollingResultDao;
    private final CardBeanDao cardBeanDao;
    private final NoticeResultDao noticeResultDao;
    private final VipInfoBeanDao vipInfoBeanDao;

    public DaoSession(org.greenrobot.greendao.database.Database db, org.greenrobot.greendao.identityscope.IdentityScopeType identityScopeType, Map<Class<? extends org.greenrobot.greendao.AbstractDao<?, ?>>, org.greenrobot.greendao.internal.DaoConfig> daoConfigMap) {
        super(db);

        // Every DAO class used here must have an entry in daoConfigMap, because the copy
        // constructor reads the table and column settings from the entry it is given.
        decorationBeanDaoConfig = new org.greenrobot.greendao.internal.DaoConfig(daoConfigMap.get(DecorationBeanDao.class));
        // The scope type is applied per config: with IdentityScopeType.Session, loading the same
        // key twice through this DAO yields the same cached object; with None, each load builds a
        // new object.
        decorationBeanDaoConfig.initIdentityScope(identityScopeType);

        redDotRecordDaoConfig = new org.greenrobot.greendao.internal.DaoConfig(daoConfigMap.get(RedDotRecordDao.class));
        redDotRecordDaoConfig.initIdentityScope(identityScopeType);

        loginInfoResultDaoConfig = new org.greenrobot.greendao.internal.DaoConfig(daoConfigMap.get(LoginInfoResultDao.class));
        loginInfoResultDaoConfig.initIdentityScope(identityScopeType);

        headdressBeanDaoConfig = new org.greenrobot.greendao.internal.DaoConfig(daoConfigMap.get(HeaddressBeanDao.class));
        headdressBeanDaoConfig.initIdentityScope(identityScopeType);

        vipPayInfoDaoConfig = new org.greenrobot.greendao.internal.DaoConfig(daoConfigMap.get(VipPayInfoDao.class));
        vipPayInfoDaoConfig.initIdentityScope(identityScopeType);

        colorRecordDaoConfig = new org.greenrobot.greendao.internal.DaoConfig(daoConfigMap.get(ColorRecordDao.class));
        colorRecordDaoConfig.initIdentityScope(identityScopeType);

        pollingResultDaoConfig = new org.greenrobot.greendao.internal.DaoConfig(daoConfigMap.get(PollingResultDao.class));
        pollingResultDaoConfig.initIdentityScope(identityScopeType);

        cardBeanDaoConfig = new org.greenrobot.greendao.internal.DaoConfig(daoConfigMap.get(CardBeanDao.class));
        cardBeanDaoConfig.initIdentityScope(identityScopeType);

        noticeResultDaoConfig = new org.greenrobot.greendao.internal.DaoConfig(daoConfigMap.get(NoticeResultDao.class));
        noticeResultDaoConfig.initIdentityScope(identityScopeType);

        vipInfoBeanDaoConfig = new org.greenrobot.greendao.internal.DaoConfig(daoConfigMap.get(VipInfoBeanDao.class));
        vipInfoBeanDaoConfig.initIdentityScope(identityScopeType);

        // The DAOs are built only after every config has its identity scope, because each DAO
        // takes its config at construction.
        decorationBeanDao = new DecorationBeanDao(decorationBeanDaoConfig, this);
        redDotRecordDao = new RedDotRecordDao(redDotRecordDaoConfig, this);
        loginInfoResultDao = new LoginInfoResultDao(loginInfoResultDaoConfig, this);
        headdressBeanDao = new HeaddressBeanDao(headdressBeanDaoConfig, this);
        vipPayInfoDao = new VipPayInfoDao(vipPayInfoDaoConfig, this);
        colorRecordDao = new ColorRecordDao(colorRecordDaoConfig, this);
        pollingResultDao = new PollingResultDao(pollingResultDaoConfig, this);
        cardBeanDao = new CardBeanDao(cardBeanDaoConfig, this);
        noticeResultDao = new NoticeResultDao(noticeResultDaoConfig, this);
        vipInfoBeanDao = new VipInfoBeanDao(vipInfoBeanDaoConfig, this);

        // Registration keys are entity classes, and several differ from their DAO names, for
        // example ColorItem2 maps to colorRecordDao and Notice to noticeResultDao; session-level
        // calls that take an entity or entity class find their DAO through these keys.
        registerDao(DecorationBean.class, decorationBeanDao);
        registerDao(RedDotRecord.class, redDotRecordDao);
        registerDao(LoginInfo.class, loginInfoResultDao);
        registerDao(HeaddressBean.class, headdressBeanDao);
        registerDao(VipPayInfo.class, vipPayInfoDao);
        registerDao(ColorItem2.class, colorRecordDao);
        registerDao(PollingResult.class, pollingResultDao);
        registerDao(CardBean.class, cardBeanDao);
        registerDao(Notice.class, noticeResultDao);
        registerDao(VipInfo.class, vipInfoBeanDao);
    }

    /**
     * Getters take no arguments and do no lookup; each one returns the field set in the
     * constructor.
     */
    public final DecorationBeanDao getDecorationBeanDao() {
        return decorationBeanDao;
    }

    public final RedDotRecordDao getRedDotRecordDao() {
        return redDotRecordDao;
    }

    public final LoginInfoResultDao getLoginInfoResultDao() {
        return loginInfoResultDao;
    }

    public final HeaddressBeanDao getHeaddressBeanDao() {
        return headdressBeanDao;
    }

    public final VipPayInfoDao getVipPayInfoDao() {
        return vipPayInfoDao;
    }

    public final ColorRecordDao getColorRecordDao() {
        return colorRecordDao;
    }

    public final PollingResultDao getPollingResultDao() {
        return pollingResultDao;
    }

    public final CardBeanDao getCardBeanDao() {
        return cardBeanDao;
    }

    public final NoticeResultDao getNoticeResultDao() {
        return noticeResultDao;
    }

    public final VipInfoBeanDao getVipInfoBeanDao() {
        return vipInfoBeanDao;
    }
}
