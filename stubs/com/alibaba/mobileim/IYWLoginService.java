// Stands in for the Alibaba IM SDK's login service (com.alibaba.mobileim.IYWLoginService) of one
// account's kit; see YWIMKit for how the in-memory service answers.
package com.alibaba.mobileim;

import com.alibaba.mobileim.channel.event.IWxCallback;

public interface IYWLoginService {
    void login(YWLoginParam param, IWxCallback callback);

    void logout(IWxCallback callback);
}
