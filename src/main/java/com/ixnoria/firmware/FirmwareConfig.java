/*
 * Holds the library's process-wide settings in one lazily created instance, reached through
 * instance(), whose setters return that same object so calls can be chained. FirmwareInitProvider
 * fills in the Application when Android creates it. The other settings keep their field defaults
 * until a caller changes them. The log methods pass straight through to VLog's static handlers and
 * leave this object's fields untouched.
 */
package com.ixnoria.firmware;

import android.app.Application;

import com.ixnoria.firmware.framework.log.VLog;
import com.ixnoria.firmware.util.FwConstant;

import java.util.Optional;

/** 请在源码中调用FirmwareConfig来进行配置 */
public class FirmwareConfig {

  private Application app;
  private boolean enableDebugLog = false;
  private boolean testApi = false;
  /** The cloud's base URL when set; unset, the repositories' own URLs stand. */
  private String baseUrl;
  private boolean compareVersionWhenUpdating = false;
  /**
   * Starts from FwConstant.UPDATE_LEVEL; setUpdateLevel stores any int without checking it.
   */
  private int updateLevel = FwConstant.UPDATE_LEVEL;
  private boolean forceUpdateForTest = false;

  private FirmwareConfig() {}

  /**
   * The JVM initialises this nested class only on the first instance() call, which gives lazy
   * creation with thread-safe class initialisation and no explicit locking.
   */
  private static class Holder {
    private static final FirmwareConfig INSTANCE = new FirmwareConfig();
  }

  public static FirmwareConfig instance() {
    return Holder.INSTANCE;
  }

  /**
   * Empty until setApp runs, for example before FirmwareInitProvider.onCreate or when that method
   * had no context.
   */
  public Optional<Application> getApp() {
    return Optional.ofNullable(app);
  }

  public FirmwareConfig setApp(Application app) {
    this.app = app;

    return this;
  }

  public boolean isEnableDebugLog() {
    return enableDebugLog;
  }

  public FirmwareConfig enableDebugLog(boolean enable) {
    this.enableDebugLog = enable;

    return this;
  }

  public void addLogHandler(VLog.LogHandler handler) {
    VLog.addHandler(handler);
  }

  public void removeLogHandler(VLog.LogHandler handler) {
    VLog.removeHandler(handler);
  }

  public void enableConsoleLog(boolean enable) {
    VLog.enableConsoleLog(enable);
  }

  public boolean isTestApi() {
    return testApi;
  }

  public FirmwareConfig setTestApi(boolean testApi) {
    this.testApi = testApi;

    return this;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public FirmwareConfig setBaseUrl(String baseUrl) {
    this.baseUrl = baseUrl;
    return this;
  }

  public boolean isCompareVersionWhenUpdating() {
    return compareVersionWhenUpdating;
  }

  public FirmwareConfig setCompareVersionWhenUpdating(boolean compareVersionWhenUpdating) {
    this.compareVersionWhenUpdating = compareVersionWhenUpdating;

    return this;
  }

  public int getUpdateLevel() {
    return updateLevel;
  }

  public FirmwareConfig setUpdateLevel(int updateLevel) {
    this.updateLevel = updateLevel;

    return this;
  }

  public boolean isForceUpdateForTest() {
    return forceUpdateForTest;
  }

  public FirmwareConfig setForceUpdateForTest(boolean forceUpdateForTest) {
    this.forceUpdateForTest = forceUpdateForTest;

    return this;
  }
}
