/*
 * Reports how an update ended: success, or a failure category from the FAILED_ constants plus a
 * message, usually built through failure().
 */
package com.ixnoria.firmware.bean;

public class UpdateResult {
  public static final int FAILED_UNKNOWN = 0;
  public static final int FAILED_DOWNLOAD = 1;
  public static final int FAILED_APP_TO_BOOT = 2;
  public static final int FAILED_MCU = 3;
  public static final int FAILED_BOOT_TO_APP = 4;
  public static final int FAILED_DP = 5;
  public static final int FAILED_OSD = 6;

  /**
   * One shared instance; its public setters would change it for every caller holding SUCCESS.
   */
  public final static UpdateResult SUCCESS = new UpdateResult(true);

  private final boolean success;
  /**
   * Stays FAILED_UNKNOWN when a result comes from the constructor and is never given a type, as
   * successful results are.
   */
  private int failedType = FAILED_UNKNOWN;
  private String errorMessage;

  public UpdateResult(boolean success) {
    this.success = success;
  }

  public static UpdateResult failure(int failedType, String message) {
    UpdateResult result = new UpdateResult(false);
    result.setFailedType(failedType);
    result.setErrorMessage(message);
    return result;
  }

  public boolean isSuccess() {
    return success;
  }

  public int getFailedType() {
    return failedType;
  }

  public void setFailedType(int failedType) {
    this.failedType = failedType;
  }

  public void setErrorMessage(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public String getMessage() {
    return errorMessage;
  }
}
