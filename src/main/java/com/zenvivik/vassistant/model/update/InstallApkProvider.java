/*
 * Subclasses FileProvider without adding any behaviour, so it serves files exactly as FileProvider
 * does.
 */
package com.zenvivik.vassistant.model.update;

import androidx.core.content.FileProvider;

/**
 * 安装apk时所需要的provider
 **/

public class InstallApkProvider extends FileProvider {
    public InstallApkProvider() {
        super();
    }
}
