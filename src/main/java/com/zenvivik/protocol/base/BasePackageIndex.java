/*
 * Adds offsets 1 to 4 after the event id: package id, index, text size and state.
 */
package com.zenvivik.protocol.base;

public abstract class BasePackageIndex extends BaseIndex {

    public static final int PACKAGE_ID = 1;

    public static final int PACKAGE_INDEX = 2;

    public static final int TEXT_SIZE = 3;

    public static final int PACKAGE_STATE = 4;

}
