/*
 * Application entry point for Tinker: the constructor enables all Tinker patch types and hands
 * application logic to the ApplcationLike delegate through TinkerLoader.
 */
package com.ralreno.putuohospitaluserstate;

import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareConstants;

public class MobApplication extends TinkerApplication {

    public MobApplication() {
        super( ShareConstants.TINKER_ENABLE_ALL,
                "com.ralreno.relyAndTool.base.ApplcationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
    }
}
