/*
 * Plain JUnit test of the list of added and deleted friends that CachedData reports as a string of
 * the form ADD_<uids>_DEL_<uids>_.
 */
package com.melsaza.bangyourfriends;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

public class CachedDataTest {

    @Test
    public void postActionDataListsAddsAndDeletes() {
        CachedData cachedData = new CachedData();
        for (String uid : new String[] {"1", "2", "3"}) {
            HashMap<String, String> friend = new HashMap<String, String>();
            friend.put("uid", uid);
            // "1" and "2" are added with true. "3" is added with false and then deleted, so it
            // appears only under DEL.
            cachedData.addSpecialFriend(friend, !uid.equals("3"));
            if (uid.equals("3"))
                cachedData.deleteSpecialFriend(friend);
        }
        assertEquals("ADD_1,2_DEL_3_", cachedData.getFriendPostActionData());
        cachedData.resetFriendPostActionData();
        // The reset empties both lists but keeps the ADD_ and DEL_ markers.
        assertEquals("ADD__DEL__", cachedData.getFriendPostActionData());
    }
}
