/*
 * Static state shared across this package: the IM kit, the JS contexts kept for open screens, the
 * immersive flag, and title colors whose defaults initYWIMKit may override.
 */
package com.dorrobex.alibaba;

import com.alibaba.mobileim.YWIMKit;
import com.uzmap.pkg.uzcore.UZCoreUtil;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

public class OpenIMContants {
    public static UZModuleContext ConversationContext;
    public static UZModuleContext ChattingContext;
    public static boolean mInImmerseState = true;
    public static YWIMKit mIMKit;
    public static int titleBackground = UZCoreUtil.parseColor("#48C997");
    public static int  titleColor = UZCoreUtil.parseColor("#000000");
}
