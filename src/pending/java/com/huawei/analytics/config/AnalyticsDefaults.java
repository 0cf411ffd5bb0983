/*
 * Lazily fetches the reporter registered under "_default_config_tag" and forwards deprecated
 * reportEvent calls to it, doing nothing while no such reporter exists.
 */
package com.huawei.analytics.config;

import android.content.Context;

import com.huawei.analytics.core.AnalyticsManager;
import com.huawei.analytics.core.AnalyticsReporter;

public abstract class AnalyticsDefaults
{
  private static AnalyticsReporter defaultConfig = null;

  /**
   * A null lookup is not cached, so a later call retries once AnalyticsConfigs.Builder.create()
   * has registered the config.
   */
  private static synchronized AnalyticsReporter getDefaultConfig()
  {
    if (defaultConfig == null)
      defaultConfig = AnalyticsManager.getInstance().getReporter("_default_config_tag");
    return defaultConfig;
  }

  public static boolean hasDefaultConfig()
  {
    return AnalyticsManager.getInstance().hasConfig("_default_config_tag");
  }

  @Deprecated
  public static void reportEvent(Context paramContext, String paramString1, String paramString2)
  {
    if (getDefaultConfig() != null)
      defaultConfig.reportEvent(paramContext, paramString1, paramString2);
  }
}
