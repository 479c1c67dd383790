/*
 * Calls the service layer directly against the database, with no screen involved, and checks each
 * result against rows counted or read back through SQL. Each test seeds its own users, modules,
 * topics, comments and messages through the base helpers, so ids are whatever the database hands
 * out. Ids that must not exist are formed as a real id plus 100. Two checks pin argument order:
 * deleteFriend takes the owner and then the friend, and updateTopTopic takes the module and then
 * the topic, which a second module placed at the topic's id makes visible.
 */
package com.example.group5_5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.example.group5_5.entity.Module;
import com.example.group5_5.entity.Topic;
import com.example.group5_5.entity.UserDetail;
import com.example.group5_5.entity.UserFriend;
import com.example.group5_5.service.ModuleService;
import com.example.group5_5.service.UserService;
import com.example.group5_5.service.impl.MessageServiceImpl;
import com.example.group5_5.service.impl.ModuleServiceImpl;
import com.example.group5_5.service.impl.TopicServiceImpl;
import com.example.group5_5.service.impl.UserServiceImpl;
import com.example.group5_5.utils.MyJDBCUtil;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The service calls no screen makes yet, on MariaDB, and the two mended argument orders. */
public class ServiceCallsTest extends ForumTestBase {

    /**
     * JUnit builds a new test instance for each test method, so each test gets a fresh
     * ModuleServiceImpl.
     */
    private final ModuleService modules = new ModuleServiceImpl();

    /**
     * Seeds a topic whose content is its title plus 的内容, with like_num as the string 0. It returns
     * the value insert gives back, which the tests use as the topic id.
     */
    private static int topic(int module, String title) {
        return insert("topic", "module_id,title,content,like_num,publisher", module, title, title + "的内容", "0", "alice");
    }

    /**
     * Counts the one-way row from uid to friendUid. Friendship is stored per direction, so 0 or 1
     * is expected.
     */
    private static int friendship(int uid, int friendUid) {
        return count("select count(1) from user_friend where uid=? and friend_uid=?", uid, friendUid);
    }

    /**
     * Collects the uids into a set so the assertions do not depend on the order in which the
     * friend list comes back.
     */
    private static Set<Integer> uids(List<UserDetail> details) {
        Set<Integer> uids = new HashSet<>();
        for (UserDetail detail : details) {
            uids.add(detail.getUid());
        }
        return uids;
    }

    @Test
    public void friendsAndGender() {
        int alice = addUser("alice", "pw1");
        int bob = addUser("bob", "pw2");
        int carol = addUser("carol", "pw3");
        UserService users = new UserServiceImpl();
        // alice and bob become friends in both directions, and carol only as alice's friend. Each
        // add reports one row.
        assertEquals(1, users.addUserFriend(new UserFriend(alice, bob)));
        assertEquals(1, users.addUserFriend(new UserFriend(bob, alice)));
        assertEquals(1, users.addUserFriend(new UserFriend(alice, carol)));
        // alice's list holds bob and carol, read from her outgoing rows only.
        assertEquals(new HashSet<>(Arrays.asList(bob, carol)), uids(users.listAllFriendDetailInfo(alice)));

        // deleteFriend(uid, fid): alice drops bob; bob keeps alice
        assertEquals(1, users.deleteFriend(alice, bob));
        assertEquals(0, friendship(alice, bob));
        assertEquals(1, friendship(bob, alice));
        assertEquals(Collections.singleton(carol), uids(users.listAllFriendDetailInfo(alice)));
        // Deleting the same pair again finds no row and reports 0.
        assertEquals(0, users.deleteFriend(alice, bob));

        MyJDBCUtil.execute("update user_detail set gender=1 where uid=?", new Object[]{alice});
        // Gender follows user_detail: 1 for alice after the update, 0 for bob as seeded, and -1
        // for a name with no user.
        assertEquals(1, users.getGender("alice"));
        assertEquals(0, users.getGender("bob"));
        assertEquals(-1, users.getGender("nobody"));
    }

    @Test
    public void moduleAndTopicQueries() {
        int alice = addUser("alice", "pw1");
        int bob = addUser("bob", "pw2");
        int mine = insert("module", "master_uid,module_name,module_brief", alice, "学习", "学习交流");
        int other = insert("module", "master_uid,module_name,module_brief", bob, "游戏", "游戏交流");
        int first = topic(mine, "第一帖");
        topic(mine, "第二帖");
        topic(other, "别处的帖");

        // The module read by id carries the master and brief it was seeded with.
        Module module = modules.queryModuleById(mine);
        assertEquals(Integer.valueOf(alice), module.getMasterUid());
        assertEquals("学习交流", module.getModuleBrief());
        // other + 100 is taken to be free among the few seeded rows, so both lookups by it give
        // null.
        assertNull(modules.queryModuleById(other + 100));
        assertEquals("游戏", modules.getModuleNameById(other));
        assertNull(modules.getModuleNameById(other + 100));

        List<Module> bobs = modules.queryModuleByMasterUid(bob);
        assertEquals(1, bobs.size());
        assertEquals(Integer.valueOf(other), bobs.get(0).getId());

        // Only the two topics of mine come back, in insertion order; the topic in bob's module is
        // left out.
        List<Topic> topics = modules.queryTopicByModuleId(mine);
        assertEquals(2, topics.size());
        assertEquals("第一帖", topics.get(0).getTitle());
        assertEquals("第二帖", topics.get(1).getTitle());

        Topic topic = new TopicServiceImpl().getTopicInfoById(first);
        assertEquals("第一帖的内容", topic.getContent());
        assertEquals(Integer.valueOf(mine), topic.getModuleId());
        assertNull(new TopicServiceImpl().getTopicInfoById(first + 100));
    }

    @Test
    public void moduleMasterTopicEditsAndMessageDelete() {
        int alice = addUser("alice", "pw1");
        int module = insert("module", "master_uid,module_name", alice, "学习");
        int gone = topic(module, "要删的帖");
        int kept = topic(module, "旧标题");
        // A comment on the topic about to be deleted, so the delete can be seen to remove it too.
        insert("comment", "topic_id,like_num,content,comment_user", gone, "0", "评论", "alice");

        // both act on a topic id, as the DAO's SQL says
        assertEquals(1, modules.deleteTopicByModuleMaster(gone));
        assertEquals(0, count("select count(1) from topic where id=?", gone));
        // Deleting the topic also removed its comment, which leaves the comment table empty.
        assertEquals(0, count("select count(1) from comment"));
        assertEquals(1, modules.updateTopicInfoByTypeByModuleMaster(kept, "title", "新标题"));
        assertEquals("新标题", new TopicServiceImpl().getTopicInfoById(kept).getTitle());
        // A type that is not a plain column name updates nothing: 0 rows, and the title stays 新标题.
        assertEquals(0, modules.updateTopicInfoByTypeByModuleMaster(kept, "title='x' where 1=1 -- ", "坏"));
        assertEquals("新标题", new TopicServiceImpl().getTopicInfoById(kept).getTitle());

        int notice = insert("message_info", "content,accept_uid,admin_name", "通知", 0, "alice");
        insert("message_info", "content,accept_uid,admin_name", "另一条", 0, "alice");
        // Only the message with that id goes; the other message is left.
        assertEquals(1, new MessageServiceImpl().deleteMessage(notice));
        assertEquals(0, count("select count(1) from message_info where id=?", notice));
        assertEquals(1, count("select count(1) from message_info"));
    }

    @Test
    public void updateTopTopicSetsTheNamedModule() {
        int alice = addUser("alice", "pw1");
        int module = insert("module", "master_uid,module_name", alice, "学习");
        int topic = topic(module, "置顶帖");
        // If the new topic got the same id as the module, swapped arguments could not be told
        // apart, so a second topic is taken. For example, module 1 and topic 1 give topic 2.
        if (topic == module) {
            topic = topic(module, "置顶帖二");
        }
        // another module whose id is the topic id: the swapped order would write there
        insert("module", "id,master_uid,module_name", topic, alice, "游戏");

        // Module first, topic second: the named module gets the topic as its top topic, while the
        // module whose id equals the topic id keeps null.
        assertEquals(1, modules.updateTopTopic(module, topic));
        assertEquals(Integer.valueOf(topic), modules.queryModuleById(module).getTopTopicId());
        assertNull(modules.queryModuleById(topic).getTopTopicId());
    }
}
