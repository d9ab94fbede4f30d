package com.rennevan.visit.http.responseBean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * The table name is a fixed string, so renaming this class leaves the table name unchanged.
 */
@DatabaseTable(tableName = "MQTTConfigInfoInternalResponseBean")
public class MQTTConfigInfoInternalResponseBean implements Serializable{

    /**
     * Keep this value fixed; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -5428850001665895507L;

//    cid	客户ID
//    accesskey	对应用户的accesskey
//    secrectkey	对应用户的secrectkey
//    systopic	系统通知主题+权限
//    recptopic	群组点对点收消息主题+权限
//    recgtopic	群组点对群收消息主题+权限
//    recstopic	特殊发送点到点主题+权限
//    p2ptopic	点对点消息主题列表+权限
//    clientid	客户端的客户标识
//    groupid	客户端的分组实例标识
//    host	http服务地址
//    port	http服务地址端口
//    roottopic	用户ID根
//    teamsid	团队同步管理
//    uid	用户ID
//    teamtopic	即时团队主题（用于团队诊疗）

    @DatabaseField(id = true)
    public String uid;
    /**
     * uid above is the id column, so at most one stored row exists per uid.
     */
    @DatabaseField
    public String cid;
    @DatabaseField
    public String accesskey;
    @DatabaseField
    public String secrectkey;
    @DatabaseField
    public String systopic;
    @DatabaseField
    public String recptopic;
    @DatabaseField
    public String recgtopic;
    @DatabaseField
    public String recstopic;
    @DatabaseField
    public String p2ptopic;
    @DatabaseField
    public String clientid;
    @DatabaseField
    public String groupid;
    @DatabaseField
    public String host;
    @DatabaseField
    public String port;
    @DatabaseField
    public String roottopic;
    @DatabaseField
    public String teamsid;
    /**
     * Columns take their field names, so renaming a field changes its column. alivetime is the
     * only numeric column, and port is stored as text.
     */
    @DatabaseField
    public int alivetime;
    @DatabaseField
    public String teamtopic;
}
