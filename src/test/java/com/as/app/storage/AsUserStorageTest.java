/*
 * Checks that AsUserStorage keeps stored values apart per logged-in user: after UserRepository
 * switches user, reads see only what that user wrote, and after logout nothing is readable. Each
 * change of user is followed by idle(), so the storage's main-looper subscription has seen it
 * before the next read or write.
 */
package com.as.app.storage;

import com.as.app.bean.UserBean;
import com.as.app.repository.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static com.as.app.MainScreen.idle;
import static org.junit.Assert.*;

/**
 * AsUserStorage keeps a file per user. Own sandbox (a config of its own): the singleton subscribes on
 * the main looper, which a test sharing the sandbox may never have run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.as.app.storage")
public class AsUserStorageTest {

    /**
     * Only the user id is set, since that is all the storage and the assertions use.
     */
    private static UserBean user(String id) {
        UserBean user = new UserBean();
        user.setUserId(id);
        return user;
    }

    @Test
    public void eachUserReadsOnlyWhatWasStoredForThem() {
        // The instance is made before the first idle(), so its subscription is in place before any
        // user is set.
        AsUserStorage storage = AsUserStorage.getInstance();
        idle();
        UserRepository.setUser(user("a"));
        idle();
        assertTrue(UserRepository.isLogin());
        storage.setObjectForKey("KEY_DRAFT", "for a");

        UserRepository.setUser(user("b"));
        idle();
        // User b does not see the draft a stored under the same key.
        assertNull(storage.getObjectForKey("KEY_DRAFT", String.class));
        storage.setObjectForKey("KEY_DRAFT", "for b");

        UserRepository.setUser(user("a"));
        idle();
        // Back as a, the draft is still a's, so b's write went to b's file and did not overwrite
        // it.
        assertEquals("for a", storage.getObjectForKey("KEY_DRAFT", String.class));
        // The current user itself is kept in the shared AsStorage, not in the per-user file.
        assertEquals("a", AsStorage.getInstance().getObjectForKey("KEY_CURRENT_USER", UserBean.class).getUserId());

        UserRepository.logOut();
        idle();
        assertFalse(UserRepository.isLogin());
        assertNull(AsStorage.getInstance().getObjectForKey("KEY_CURRENT_USER", UserBean.class));
        // With no user logged in, the draft key reads as null.
        assertNull(storage.getObjectForKey("KEY_DRAFT", String.class));
    }
}
