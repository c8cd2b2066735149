/*
 * Carries one onboarding load state code and, once loaded, the list of onboarding page items.
 */
package com.zenvivik.vassistant.model.onboarding;

import com.zenvivik.common.base.BaseViewData;
import com.zenvivik.vassistant.bean.item.BaseOBItem;

import java.util.List;

public class OBViewData extends BaseViewData<List<BaseOBItem>> {
    public OBViewData(int state) {
        super(state);
    }
}
