package com.zalrezo.ad.util;

public class LogFactory
{
  public static final String TAG = "ADLibrary";
  private static ADCommonLog log = null;

  public static ADCommonLog createLog()
  {
    if (log == null) {
      log = new ADCommonLog();
    }
    log.setTag(TAG);
    return log;
  }

  public static ADCommonLog createLog(String tag) {
    ADCommonLog log = new ADCommonLog(); // 每个tag各用一个, 不改别人的tag
    if (tag == null || tag.length() < 1)
      log.setTag(TAG);
    else {
      log.setTag(tag);
    }
    return log;
  }
}
