package com.as.app.storage;

import com.as.app.bean.UserBean;
import com.as.app.repository.UserRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.as.app.AppServer.idle;
import static org.junit.Assert.*;

/** AsUserStorage keeps one file per user and switches files when UserRepository changes the user. */
@RunWith(RobolectricTestRunner.class)
public class AsUserStorageTest {

    private static UserBean user(String id) {
        UserBean user = new UserBean();
        user.setUserId(id);
        return user;
    }

    @After
    public void tearDown() {
        UserRepository.setUser(null);
        idle();
    }

    @Test
    public void eachUserReadsOnlyWhatWasStoredForThem() {
        AsUserStorage storage = AsUserStorage.getInstance();
        idle();
        UserRepository.setUser(user("a"));
        idle();
        assertTrue(UserRepository.isLogin());
        assertEquals("as_user_cache_a", storage.getStorageFileName());
        storage.setObjectForKey("KEY_DRAFT", "for a");

        UserRepository.setUser(user("b"));
        idle();
        assertNull(storage.getObjectForKey("KEY_DRAFT", String.class));
        storage.setObjectForKey("KEY_DRAFT", "for b");

        UserRepository.setUser(user("a"));
        idle();
        assertEquals("for a", storage.getObjectForKey("KEY_DRAFT", String.class));
        assertEquals("a", AsStorage.getInstance().getObjectForKey("KEY_CURRENT_USER", UserBean.class).getUserId());

        UserRepository.logOut();
        assertFalse(UserRepository.isLogin());
        assertNull(AsStorage.getInstance().getObjectForKey("KEY_CURRENT_USER", UserBean.class));
    }
}
