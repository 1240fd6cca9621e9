// Stands in for the NetEase IM UI kit's contact provider (com.netease.nim.uikit.contact.ContactProvider):
// the app tells the kit the logged-in account's friends and their names.
package com.netease.nim.uikit.contact;

import java.util.List;

public interface ContactProvider {
    List<String> getUserInfoOfMyFriends();

    String getUserDisplayName(String account);
}
