// Stand-in for the chat SDK (not served): SDK context holding the user info cache.
package io.rong.imkit;

import io.rong.imlib.model.UserInfo;
import java.util.HashMap;
import java.util.Map;

public class RongContext {
    private static final RongContext INSTANCE = new RongContext();
    private final Map<String, UserInfo> users = new HashMap<>();

    public static RongContext getInstance() { return INSTANCE; }

    public synchronized UserInfo getUserInfoFromCache(String userId) { return users.get(userId); }

    synchronized void putUserInfo(UserInfo info) { users.put(info.getUserId(), info); }
}
