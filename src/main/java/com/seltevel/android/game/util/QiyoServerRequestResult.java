/*
 * Holds one server reply: a flat set of fields, any of which may be filled depending on the
 * service called, plus lists of rooms, servers, NPCs and notifications. Gson, used by
 * QiyoServerRequest, binds JSON members to fields by field name, which here equals each Key value.
 * Any member the reply omits stays at its Java default: 0 for numbers and null for strings and
 * lists. Four getters merge pairs of fields that carry the same value under two spellings,
 * preferring one of each pair.
 */
package com.seltevel.android.game.util;

import android.text.TextUtils;

import java.util.List;

public class QiyoServerRequestResult {

    /**
     * Stays 0 when the reply has no errorCode member, so 0 alone cannot tell an omitted code from
     * a sent zero.
     */
    @com.google.api.client.util.Key("errorCode")
    public int errorCode;

    @com.google.api.client.util.Key("error")
    public String error;

    @com.google.api.client.util.Key("vendor")
    public String vendor;

    @com.google.api.client.util.Key("openid")
    public String openid;

    @com.google.api.client.util.Key("gameId")
    public int gameId;

    @com.google.api.client.util.Key("userPointId")
    public String userPointId;

    /**
     * Sent beside userPointId; this class only stores and prints it.
     */
    @com.google.api.client.util.Key("userPointIdSig")
    public String userPointIdSig;

    @com.google.api.client.util.Key("adStatus")
    public int adStatus;

    @com.google.api.client.util.Key("subStatus")
    public int subStatus;

    @com.google.api.client.util.Key("appUpdateUrl")
    public String appUpdateUrl;

    @com.google.api.client.util.Key("usernick")
    public String usernick;

    @com.google.api.client.util.Key("nickname")
    public String nickname;

    @com.google.api.client.util.Key("userPointAmt")
    public String userPointAmt;

    @com.google.api.client.util.Key("pointamt")
    public String pointamt;

    @com.google.api.client.util.Key("rncode")
    public String rncode;

    /**
     * Paired with rncode in the same way userPointIdSig is paired with userPointId.
     */
    @com.google.api.client.util.Key("rncodeSig")
    public String rncodeSig;

    @com.google.api.client.util.Key("enterShareCode")
    public String enterShareCode;

    @com.google.api.client.util.Key("enterFriendName")
    public String enterFriendName;

    @com.google.api.client.util.Key("winScore")
    public String winScore;

    @com.google.api.client.util.Key("winScoreRank")
    public String winScoreRank;

    @com.google.api.client.util.Key("userPicture")
    public String userPicture;

    @com.google.api.client.util.Key("picture")
    public String picture;

    /**
     * This field and freerollcount differ only in case. Gson matches names case-sensitively, so
     * each picks up its own spelling, and getFreeRollCount chooses between them.
     */
    @com.google.api.client.util.Key("freeRollCount")
    public String freeRollCount;

    @com.google.api.client.util.Key("freerollcount")
    public String freerollcount;

    @com.google.api.client.util.Key("nextDailyBonusTime")
    public String nextDailyBonusTime;

    @com.google.api.client.util.Key("nextDailyBonus")
    public int nextDailyBonus;

    @com.google.api.client.util.Key("bonus")
    public int bonus;

    /**
     * The hand and chip counters are long, so counts beyond the int range still parse.
     */
    @com.google.api.client.util.Key("playHand")
    public long playHand;

    @com.google.api.client.util.Key("winHand")
    public long winHand;

    @com.google.api.client.util.Key("loseHand")
    public long loseHand;

    @com.google.api.client.util.Key("betChip")
    public long betChip;

    @com.google.api.client.util.Key("winChip")
    public long winChip;

    @com.google.api.client.util.Key("loseChip")
    public long loseChip;

    /**
     * This list and the other lists below are null, not empty, when the reply lacks the member, so
     * callers must check before iterating.
     */
    @com.google.api.client.util.Key("gameRooms")
    public List<GameRoomInfo> gameRooms;

    @com.google.api.client.util.Key("gameServers")
    public List<GameServerInfo> gameServers;

    @com.google.api.client.util.Key("npcs")
    public List<NpcInfo> npcs;

    @com.google.api.client.util.Key("npcLimit")
    public int npcLimit;

    @com.google.api.client.util.Key("npcPeriod")
    public int npcPeriod;

    @com.google.api.client.util.Key("stableTimeout")
    public int stableTimeout;

    @com.google.api.client.util.Key("stableAlertPeriod")
    public int stableAlertPeriod;

    @com.google.api.client.util.Key("gameMessage")
    public String gameMessage;

    @com.google.api.client.util.Key("pid")
    public String pid;

    @com.google.api.client.util.Key("showLeaderboard")
    public int showLeaderboard;

    @com.google.api.client.util.Key("paymentid")
    public String paymentid;

    @com.google.api.client.util.Key("state")
    public int state;

    @com.google.api.client.util.Key("updateGameStatusResult")
    public int updateGameStatusResult;

    @com.google.api.client.util.Key("notifications")
    public List<PolledNotification> notifications;

    @com.google.api.client.util.Key("allowNextReward")
    public int allowNextReward;

    /**
     * An empty usernick counts as missing: usernick "" with nickname "abc" returns "abc".
     */
    public String getNickname() {
        if (!TextUtils.isEmpty(usernick))
            return usernick;
        else
            return nickname;
    }

    /**
     * Unlike getNickname, only null falls back here: pointamt "" is returned as "" even when
     * userPointAmt holds "500".
     */
    public String getUserPointAmt() {
        if (pointamt != null)
            return pointamt;
        else
            return userPointAmt;
    }

    /**
     * Uses the same empty check as getNickname, so an empty userPicture yields picture.
     */
    public String getAvatarUrl() {
        if (!TextUtils.isEmpty(userPicture))
            return userPicture;
        else
            return picture;
    }

    /**
     * Uses the null-only check of getUserPointAmt, so an empty freerollcount still wins over
     * freeRollCount.
     */
    public String getFreeRollCount() {
        if (freerollcount != null)
            return freerollcount;
        else
            return freeRollCount;
    }

    @Override
    public String toString() {
        // Prints both spellings of every merged pair, so the raw source of each getter stays
        // visible. The nested lists print through their elements' own toString.
        return "QiyoServerRequestResult{" +
                "errorCode=" + errorCode +
                ", error='" + error + '\'' +
                ", vendor='" + vendor + '\'' +
                ", openid='" + openid + '\'' +
                ", gameId=" + gameId +
                ", userPointId='" + userPointId + '\'' +
                ", userPointIdSig='" + userPointIdSig + '\'' +
                ", adStatus=" + adStatus +
                ", subStatus=" + subStatus +
                ", appUpdateUrl='" + appUpdateUrl + '\'' +
                ", usernick='" + usernick + '\'' +
                ", nickname='" + nickname + '\'' +
                ", userPointAmt='" + userPointAmt + '\'' +
                ", pointamt='" + pointamt + '\'' +
                ", rncode='" + rncode + '\'' +
                ", rncodeSig='" + rncodeSig + '\'' +
                ", enterShareCode='" + enterShareCode + '\'' +
                ", enterFriendName='" + enterFriendName + '\'' +
                ", winScore='" + winScore + '\'' +
                ", winScoreRank='" + winScoreRank + '\'' +
                ", userPicture='" + userPicture + '\'' +
                ", picture='" + picture + '\'' +
                ", freeRollCount='" + freeRollCount + '\'' +
                ", freerollcount='" + freerollcount + '\'' +
                ", nextDailyBonusTime='" + nextDailyBonusTime + '\'' +
                ", nextDailyBonus=" + nextDailyBonus +
                ", bonus=" + bonus +
                ", playHand=" + playHand +
                ", winHand=" + winHand +
                ", loseHand=" + loseHand +
                ", betChip=" + betChip +
                ", winChip=" + winChip +
                ", loseChip=" + loseChip +
                ", gameRooms=" + gameRooms +
                ", gameServers=" + gameServers +
                ", npcs=" + npcs +
                ", npcLimit=" + npcLimit +
                ", npcPeriod=" + npcPeriod +
                ", stableTimeout=" + stableTimeout +
                ", stableAlertPeriod=" + stableAlertPeriod +
                ", gameMessage='" + gameMessage + '\'' +
                ", pid='" + pid + '\'' +
                ", showLeaderboard=" + showLeaderboard +
                ", paymentid='" + paymentid + '\'' +
                ", state=" + state +
                ", notifications=" + notifications +
                ", allowNextReward=" + allowNextReward +
                '}';
    }

    /**
     * Every room figure, including fees, bets and player counts, is kept as a String. Gson accepts
     * a JSON number for a String field and stores its text, so callers must parse these values
     * themselves.
     */
    public static class GameRoomInfo {
        @com.google.api.client.util.Key("level")
        public String level;

        @com.google.api.client.util.Key("entryfee")
        public String entryfee;

        @com.google.api.client.util.Key("prize")
        public String prize;

        @com.google.api.client.util.Key("prizeratio")
        public String prizeratio;

        @com.google.api.client.util.Key("racechips")
        public String racechips;

        @com.google.api.client.util.Key("minbet")
        public String minbet;

        @com.google.api.client.util.Key("maxbet")
        public String maxbet;

        @com.google.api.client.util.Key("minplayers")
        public String minplayers;

        @com.google.api.client.util.Key("maxplayers")
        public String maxplayers;

        @com.google.api.client.util.Key("handsperplayer")
        public String handsperplayer;

        @com.google.api.client.util.Key("scorefactor")
        public String scorefactor;

        @Override
        public String toString() {
            return "GameRoomInfo [level=" + level + ", entryfee=" + entryfee
                    + ", prize=" + prize + ", prizeratio=" + prizeratio
                    + ", racechips=" + racechips + ", minbet=" + minbet
                    + ", maxbet=" + maxbet + ", minplayers=" + minplayers
                    + ", maxplayers=" + maxplayers + ", handsperplayer="
                    + handsperplayer + ", scorefactor=" + scorefactor + "]";
        }
    }

    /**
     * port is also a String, so it must be parsed before it can be used as a socket port number.
     */
    public static class GameServerInfo {
        @com.google.api.client.util.Key("serverip")
        public String serverip;

        @com.google.api.client.util.Key("port")
        public String port;

        @com.google.api.client.util.Key("zone")
        public String zone;

        @com.google.api.client.util.Key("status")
        public String status;

        @Override
        public String toString() {
            // Some labels differ from the field names, for example serverIp for serverip.
            return "GameServerInfo [serverIp=" + serverip + ", port=" + port
                    + ", zone=" + zone + ", status=" + status + "]";
        }
    }

    /**
     * One NPC's display name and picture reference, exactly as the server sends them.
     */
    public static class NpcInfo {
        @com.google.api.client.util.Key("nick")
        public String nick;

        @com.google.api.client.util.Key("pic")
        public String pic;

        @Override
        public String toString() {
            // Labels the values nickname and avatarUrl, although the fields are named nick and
            // pic.
            return "NpcInfo [nickname=" + nick
                    + ", avatarUrl=" + pic + "]";
        }
    }

    /**
     * Has no toString, so notifications inside the outer toString print in Object's default
     * class-and-hash form.
     */
    public static class PolledNotification {
        @com.google.api.client.util.Key("id")
        public String id;

        @com.google.api.client.util.Key("msg")
        public String msg;

        @com.google.api.client.util.Key("template")
        public String template;
    }
}
