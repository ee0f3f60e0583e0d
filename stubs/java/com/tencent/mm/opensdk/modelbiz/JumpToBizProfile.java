// Stand-in for WeChat OpenSDK's JumpToBizProfile (open an official-account profile), which the served
// opensdk 6.8.0 no longer contains; it plugs into the served BaseReq like the SDK's own requests.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class JumpToBizProfile {

    public static class Req extends BaseReq {
        public String toUserName;
        public String extMsg;
        public int profileType;

        @Override
        public int getType() {
            return 7;
        }

        @Override
        public boolean checkArgs() {
            return toUserName != null && toUserName.length() > 0;
        }
    }
}
