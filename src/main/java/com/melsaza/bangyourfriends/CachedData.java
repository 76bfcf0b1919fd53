/*
 * Holds the state that screens share for the whole process: the signed-in Facebook user, the
 * editable special-friends list with a snapshot for undo, the preferences store, and the uids
 * added or deleted since the last save. Edits go through addSpecialFriend and deleteSpecialFriend,
 * which also queue the uid. saveSpecialFriends makes the current list the revert point, and
 * revertSpecialFriends restores it and drops the queued edits.
 */
package com.melsaza.bangyourfriends;

import android.content.Context;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.HashMap;

public class CachedData {
    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * gets the same object.
     */
    private static CachedData instance = new CachedData();
    public static CachedData getInstance()
    {
        return instance;
    }

    //user data:
    private GraphUser user;
    public void setUser(GraphUser u)
    {
        user = u;
    }
    public GraphUser getUser()
    {
        return user;
    }

    private ArrayList<HashMap<String, String>> specialFriendsSaved = new ArrayList<HashMap<String, String> >();
    private ArrayList<HashMap<String, String>> specialFriends = new ArrayList<HashMap<String, String> >();
    public void clearSpecialFriends()
    {
        specialFriends.clear();
    }
    public ArrayList<HashMap<String, String>> getSpecialFriends()
    {
        return specialFriends;
    }
    /**
     * Only entries with isNew set are queued for the ADD part of getFriendPostActionData; lists
     * loaded from the server pass false.
     */
    public void addSpecialFriend(HashMap<String, String> friend, boolean isNew)
    {
        specialFriends.add(friend);
        if (isNew)
            newFriendIDs.add(friend.get("uid"));
    }
    /**
     * ArrayList.remove matches by HashMap equality, so any map with the same entries is removed;
     * the uid is queued for deletion even if nothing matched.
     */
    public void deleteSpecialFriend(HashMap<String, String> friend)
    {
        specialFriends.remove(friend);
        deletedFriendIDs.add(friend.get("uid"));
    }

    private SecurePreferences preferences;
    public SecurePreferences getPreferences()
    {
        return preferences;
    }
    /**
     * getPreferences returns null until this has run.
     */
    public void initPreferences(Context context)
    {
        preferences = new SecurePreferences(context, "pref", "XXX", true);
    }

    private ArrayList<String> newFriendIDs = new ArrayList<String>();
    private ArrayList<String> deletedFriendIDs = new ArrayList<String>();
    public void resetFriendPostActionData()
    {
        newFriendIDs.clear();
        deletedFriendIDs.clear();
    }
    public void saveSpecialFriends()
    {
        // Copies the list but not the maps, so the live list and the snapshot share the same
        // friend entries.
        specialFriendsSaved = new ArrayList<HashMap<String, String> >(specialFriends);
    }
    public void revertSpecialFriends()
    {
        specialFriends = new ArrayList<HashMap<String, String> >(specialFriendsSaved);
        resetFriendPostActionData();
    }
    /**
     * For added uids [a, b] and deleted [c] this builds ADD_a,b_DEL_c_; with nothing queued it
     * builds ADD__DEL__.
     */
    public String getFriendPostActionData()
    {
        StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append("ADD_");
        for (int i = 0; i < newFriendIDs.size(); i++)
        {
            stringBuilder.append(newFriendIDs.get(i));
            if (i < (newFriendIDs.size() - 1))
                stringBuilder.append(',');
        }
        stringBuilder.append("_DEL_");
        for (int i = 0; i < deletedFriendIDs.size(); i++)
        {
            stringBuilder.append(deletedFriendIDs.get(i));
            if (i < (deletedFriendIDs.size() - 1))
                stringBuilder.append(',');
        }
        stringBuilder.append('_');

        return stringBuilder.toString();
    }
}
