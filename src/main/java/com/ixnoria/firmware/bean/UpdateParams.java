/*
 * Carries the inputs for one firmware update in either of two shapes: an R6 image with its
 * metadata, or separate MCU, DP and OSD images with their versions. getVersion hides which shape
 * was built. The OSD file, the OSD version, the DP CRC and the R6 fields can still be set after
 * construction.
 */
package com.ixnoria.firmware.bean;

import com.ixnoria.firmware.source.bean.R6MetaData;

import java.io.File;

public class UpdateParams {
  private final String mcuVersion;
  private final String dpVersion;
  private String osdVersion;
  private final File mcuBin;
  private final File dpBin;
  private File osdBin;
  /**
   * Stays 0 until setDpCrc is called.
   */
  private int dpCrc = 0;
  private File r6Bin;
  private R6MetaData r6MetaData;

  /**
   * Leaves every MCU and DP field null, so getVersion depends on r6MetaData for its value.
   */
  public UpdateParams(R6MetaData r6MetaData, File r6Bin) {
    this.mcuVersion = null;
    this.dpVersion = null;
    this.mcuBin = null;
    this.dpBin = null;
    this.r6MetaData = r6MetaData;
    this.r6Bin = r6Bin;
  }

  public UpdateParams(
      String mcuVersion,
      String dpVersion,
      String osdVersion,
      File mcuBin,
      File dpBin,
      File osdBin) {
    this.mcuVersion = mcuVersion;
    this.dpVersion = dpVersion;
    this.osdVersion = osdVersion;
    this.mcuBin = mcuBin;
    this.dpBin = dpBin;
    this.osdBin = osdBin;
  }

  /**
   * Prefers the R6 metadata version: the six-argument constructor leaves r6MetaData null, so this
   * returns mcuVersion, and if the metadata reports a null version the MCU version is used
   * instead.
   */
  public String getVersion() {
    String r6Version = getR6Version();
    return r6Version == null ? mcuVersion : r6Version;
  }

  public String getDpVersion() {
    return dpVersion;
  }

  public String getOsdVersion() {
    return osdVersion;
  }

  public void setOsdVersion(String osdVersion) {
    this.osdVersion = osdVersion;
  }

  public File getMcuBin() {
    return mcuBin;
  }

  public File getDpBin() {
    return dpBin;
  }

  public File getOsdBin() {
    return osdBin;
  }

  public void setOsdBin(File osdBin) {
    this.osdBin = osdBin;
  }

  /**
   * Checks the file on disk at each call, so an OSD image deleted after construction turns this
   * false.
   */
  public boolean isOsdNeeded() {
    return osdBin != null && osdBin.exists();
  }

  public int getDpCrc() {
    return dpCrc;
  }

  public void setDpCrc(int dpCrc) {
    this.dpCrc = dpCrc;
  }

  public File getR6Bin() {
    return r6Bin;
  }

  public void setR6Bin(File r6Bin) {
    this.r6Bin = r6Bin;
  }

  public R6MetaData getR6MetaData() {
    return r6MetaData;
  }

  public void setR6MetaData(R6MetaData r6UpdateMetaData) {
    this.r6MetaData = r6UpdateMetaData;
  }

  private String getR6Version() {
    if (r6MetaData != null) {
      return r6MetaData.getVersion();
    }
    return null;
  }

  @Override
  public String toString() {
    return "mcuBin=" + mcuBin + ", dpBin=" + dpBin + ", osdBin=" + osdBin + ", r6Bin=" + r6Bin;
  }
}
