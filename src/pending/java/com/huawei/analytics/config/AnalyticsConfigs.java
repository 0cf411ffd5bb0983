/*
 * Gathers four option sets plus an application context, then on create() builds each set into a
 * HiAnalyticsConf and registers all four under "_default_config_tag" with AnalyticsManager. The
 * deprecated setters each switch one flag on in all four option sets at once. create() initializes
 * AnalyticsManager and EventManager with the context, adds the config, passes on the source tag
 * and finally starts reporting with the listener.
 */
package com.huawei.analytics.config;

import android.content.Context;

import com.huawei.analytics.core.AnalyticsManager;
import com.huawei.analytics.core.ConfigBuilder;
import com.huawei.analytics.core.EventManager;
import com.huawei.analytics.core.HiAnalyticsConf;
import com.huawei.analytics.core.ReportCallback;
import com.huawei.analytics.log.Logger;

public final class AnalyticsConfigs
{
  public static final class Builder
  {
    /**
     * Holds the application context, not the one passed in, and stays null when null was passed,
     * which makes create() give up.
     */
    Context appContext;
    HiAnalyticsConf.Builder primaryConfig;
    /**
     * The four option sets below are filled independently and become the primary to quaternary
     * options of the registered config.
     */
    public HiAnalyticsConf.Builder secondaryConfig;
    HiAnalyticsConf.Builder tertiaryConfig;
    HiAnalyticsConf.Builder quaternaryConfig;
    /**
     * The constructor leaves listener and sourceTag null, and create() passes them on as they are.
     */
    ReportCallback listener;
    String sourceTag;

    /**
     * A null context is accepted here; the failure is only reported later by create().
     */
    public Builder(Context paramContext)
    {
      if (paramContext != null)
        this.appContext = paramContext.getApplicationContext();
      this.primaryConfig = new HiAnalyticsConf.Builder();
      this.secondaryConfig = new HiAnalyticsConf.Builder();
      this.tertiaryConfig = new HiAnalyticsConf.Builder();
      this.quaternaryConfig = new HiAnalyticsConf.Builder();
    }

    @Deprecated
    public final Builder setEnableSN()
    {
      Logger.i("HianalyticsSDK", "Builder.setEnableSN(boolean isReportSN) is execute.");
      Logger.d("HianalyticsSDK", "HiAnalyticsConf.Builder.setEnableSN() is executed.");
      this.primaryConfig.enableSN = true;
      Logger.d("HianalyticsSDK", "HiAnalyticsConf.Builder.setEnableSN() is executed.");
      this.secondaryConfig.enableSN = true;
      Logger.d("HianalyticsSDK", "HiAnalyticsConf.Builder.setEnableSN() is executed.");
      this.tertiaryConfig.enableSN = true;
      Logger.d("HianalyticsSDK", "HiAnalyticsConf.Builder.setEnableSN() is executed.");
      this.quaternaryConfig.enableSN = true;
      return this;
    }

    @Deprecated
    public final Builder setEnableUDID()
    {
      Logger.i("HianalyticsSDK", "Builder.setEnableUDID(boolean isReportUDID) is execute.");
      Logger.d("HianalyticsSDK", "HiAnalyticsConf.Builder.setEnableUDID() is executed.");
      this.primaryConfig.enableUDID = true;
      Logger.d("HianalyticsSDK", "HiAnalyticsConf.Builder.setEnableUDID() is executed.");
      this.secondaryConfig.enableUDID = true;
      Logger.d("HianalyticsSDK", "HiAnalyticsConf.Builder.setEnableUDID() is executed.");
      this.tertiaryConfig.enableUDID = true;
      Logger.d("HianalyticsSDK", "HiAnalyticsConf.Builder.setEnableUDID() is executed.");
      this.quaternaryConfig.enableUDID = true;
      return this;
    }

    @Deprecated
    public final Builder setEnableImei()
    {
      Logger.i("HianalyticsSDK", "Builder.setEnableImei(boolean isReportAndroidImei) is execute.");
      Logger.d("HianalyticsSDK", "HiAnalyticsConf.Builder.setEnableImei() is executed.");
      this.secondaryConfig.enableImei = true;
      Logger.d("HianalyticsSDK", "HiAnalyticsConf.Builder.setEnableImei() is executed.");
      this.primaryConfig.enableImei = true;
      Logger.d("HianalyticsSDK", "HiAnalyticsConf.Builder.setEnableImei() is executed.");
      this.tertiaryConfig.enableImei = true;
      Logger.d("HianalyticsSDK", "HiAnalyticsConf.Builder.setEnableImei() is executed.");
      this.quaternaryConfig.enableImei = true;
      return this;
    }

    /**
     * Nothing is returned; the result is the config registered with AnalyticsManager under the
     * default tag.
     */
    public final void create()
    {
      // Without a context nothing is built or registered; the error is only logged and no
      // exception is thrown.
      if (this.appContext == null)
      {
        Logger.e("HianalyticsSDK", "analyticsConf create(): context is null,create failed!");
        return;
      }
      Logger.i("HianalyticsSDK", "Builder.create() is execute.");
      Logger.d("HianalyticsSDK", "HiAnalyticsConf.Builder.build() is executed.");
      HiAnalyticsConf localHiAnalyticsConf1 = new HiAnalyticsConf(this.primaryConfig, (byte) 0);
      Logger.d("HianalyticsSDK", "HiAnalyticsConf.Builder.build() is executed.");
      HiAnalyticsConf localHiAnalyticsConf2 = new HiAnalyticsConf(this.secondaryConfig, (byte) 0);
      Logger.d("HianalyticsSDK", "HiAnalyticsConf.Builder.build() is executed.");
      HiAnalyticsConf localHiAnalyticsConf3 = new HiAnalyticsConf(this.tertiaryConfig, (byte) 0);
      Logger.d("HianalyticsSDK", "HiAnalyticsConf.Builder.build() is executed.");
      HiAnalyticsConf localHiAnalyticsConf4 = new HiAnalyticsConf(this.quaternaryConfig, (byte) 0);
      // AnalyticsDefaults looks up this same tag, so changing it here breaks that lookup.
      ConfigBuilder localConfigBuilder = new ConfigBuilder("_default_config_tag");
      localConfigBuilder.setSecondaryOptions(localHiAnalyticsConf2);
      localConfigBuilder.setPrimaryOptions(localHiAnalyticsConf1);
      localConfigBuilder.setTertiaryOptions(localHiAnalyticsConf3);
      localConfigBuilder.setQuaternaryOptions(localHiAnalyticsConf4);
      // The managers get the context before the config is added, and initReport runs last, after
      // the config and source tag have been set.
      AnalyticsManager.getInstance().init(this.appContext);
      EventManager.getInstance().init(this.appContext);
      AnalyticsManager.getInstance().addConfig("_default_config_tag", localConfigBuilder);
      AnalyticsManager.getInstance().setSourceTag(this.sourceTag);
      AnalyticsManager.getInstance().initReport(this.appContext, this.listener);
    }
  }
}
