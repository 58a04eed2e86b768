/*
 * Holds the signed-in user's two identifiers, id and idLegacy, set once by the constructor and
 * only read afterwards.
 */
package com.sydato.android;

/**
 * The signed-in user.
 */
public class CurrentUser {
    private final String id;
    private final String idLegacy;

    public CurrentUser(String id, String idLegacy) {
        this.id = id;
        this.idLegacy = idLegacy;
    }

    public String getId() {
        return id;
    }

    public String getIdLegacy() {
        return idLegacy;
    }
}
