/*
 * Mutable holder for the role data a game reports. It is filled through setters, turned into a
 * JSONObject, and passed on by AccountManager.submitCollectData.
 */
package com.rensavex.core.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏上报的角色数据
 */
public class CollectInfo {
    private int type;
    private String serverId;
    private String roleName;
    private String roleLevel;
    private String extra;

    public void setType(int type) {
        this.type = type;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * The type field is written under the key dataType, not type, and any string never set stays
     * null and is dropped from the JSON.
     */
    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("dataType", type).put("serverId", serverId)
                .put("roleName", roleName).put("roleLevel", roleLevel).put("extra", extra);
    }
}
