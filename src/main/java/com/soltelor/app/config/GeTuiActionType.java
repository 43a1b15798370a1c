/*
 * Names the kinds of action a push message can carry, each constant holding an int code, and turns
 * a code back into a constant by its position in declaration order.
 */
package com.soltelor.app.config;

public enum GeTuiActionType {

    // 无动作
    TYPE_NULL(0),
    // 外链
    TYPE_BY_LINK(1),
    // 广场的动态被评论
    TYPE_DYNAMIC_COMMENTED(2),
    // 广场的动态被赞
    TYPE_DYNAMIC_PRAISED(3),
    // 私信
    TYPE_HAVE_PRIVATE_LETTER(4),

    // 有新成员请求加入小组
    TYPE_MSG_JOIN_GROUP(5),
    // 小组推升组员为副组长
    TYPE_PROMOTED_DEPUTY_LEADER(6),
    // 小组撤销副组长
    TYPE_REVOKE_DEPUTY_LEADER(7),
    // 小组解散
    TYPE_DISSOLVE_GROUP(8),
    // 小组同意加入
    TYPE_AGREED_TO_JOIN_THE_TEAM(9),
    // 指定新组长
    TYPE_SPECIFY_A_NEW_LEADER(10),
    // 被踢出小组
    TYPE_BE_KICKED_OUT_GROUP(11),
    // 小组申请入群
    TYPE_GROUP_JOIN_REQUEST(12),
    // 我的话题被收藏
    TYPE_TOPIC_BE_LINK(13),
    // 我的话题被评论
    TYPE_TOPIC_BE_COMMENTED(14),
    // 我的话题被赞
    TYPE_TOPIC_BE_APPRECIATION(15),
    TYPE_TOPIC_REPLY_BE_16(16),
    // 我回复的话题有新的回复
    TYPE_TOPIC_REPLY_BE_COMMENTED(17),
    // 话题回复被点赞
    TYPE_TOPIC_REPLY_BE_LINKED(18),
    // 用户被关注时候触发
    TYPE_BE_ATTENTED(19),
    // 打开网页
    TYPE_OPEN_URL (20),
    // 社区话题
    TYPE_OPEN_TOPIC (21);

    // 成员变量
    public int type;

    // 构造方法
    GeTuiActionType(int type){
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * 按序号取枚举值，越界时取第一个或最后一个
     * @param type
     * @return
     */
    public static GeTuiActionType valueOf(int type){

        // The argument is used as an index into values(), not matched against the type field, so
        // the two agree only while constants stay declared in code order 0, 1, 2 and so on.
        // Out-of-range input is clamped: -3 gives TYPE_NULL, and 25 with 22 constants recurses as
        // valueOf(21), giving TYPE_OPEN_TOPIC.
        if (type < 0 ){
            return valueOf(0) ;
        }else if (type >= values().length && values().length > 1){

            return valueOf(values().length - 1);
        }else {
            return values()[type];
        }
    }
}
