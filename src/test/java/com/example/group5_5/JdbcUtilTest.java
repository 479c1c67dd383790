/*
 * Calls MyJDBCUtil directly against the emptied database. The first test inserts a user, a module
 * and a topic, reads the topic back and checks each column lands in the camel-case field of
 * matching type; a lookup that matches no row gives 0. The second checks the results callers read
 * on failure, for bad SQL and for an unreachable database alike: -1 from execute, a negative
 * number from getSingleNum, an empty list from query and null from getSingleString.
 */
package com.example.group5_5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.group5_5.entity.Topic;
import com.example.group5_5.utils.MyJDBCUtil;

import org.junit.Test;

import java.sql.Timestamp;
import java.util.List;

/** MyJDBCUtil, which every DAO uses: row mapping and the failure codes its callers read. */
public class JdbcUtilTest extends ForumTestBase {

    @Test
    public void queryMapsColumnsToCamelCaseFieldsOfTheirTypes() {
        int uid = addUser("alice", "pw");
        int moduleId = insert("module", "master_uid,module_name", uid, "数码");
        Timestamp time = Timestamp.valueOf("2024-05-06 07:08:09");
        // like_num is stored as the text "3-5" and comes back as the same string.
        int topicId = insert("topic", "module_id,title,content,like_num,publisher,created_time",
                moduleId, "标题", "内容", "3-5", "alice", time);

        List<Topic> topics = MyJDBCUtil.query("select * from topic where id=?", new Object[]{topicId}, Topic.class);
        assertEquals(1, topics.size());
        Topic topic = topics.get(0);
        assertEquals(Integer.valueOf(topicId), topic.getId());
        assertEquals(Integer.valueOf(moduleId), topic.getModuleId());
        assertEquals("标题", topic.getTitle());
        assertEquals("内容", topic.getContent());
        assertEquals("3-5", topic.getLikeNum());
        assertEquals("alice", topic.getPublisher());
        assertEquals(time, topic.getCreatedTime());
        // No topic has id topicId + 1, so getSingleNum gives 0.
        assertEquals(0, MyJDBCUtil.getSingleNum("select id from topic where id=?", new Object[]{topicId + 1}));
    }

    @Test
    public void failuresGiveTheCodesCallersRead() {
        addUser("alice", "pw");
        String badSql = "select * from no_such_table";
        assertEquals(-1, MyJDBCUtil.execute("update no_such_table set a=1", null));
        // Only the sign is fixed, not the exact negative value.
        assertTrue(MyJDBCUtil.getSingleNum(badSql, null) < 0);
        assertTrue(MyJDBCUtil.query(badSql, null, Topic.class).isEmpty());

        withDatabaseDown(() -> {
            assertEquals(-1, MyJDBCUtil.execute("delete from user_info", null));
            assertTrue(MyJDBCUtil.getSingleNum("select count(1) from user_info", null) < 0);
            assertTrue(MyJDBCUtil.query("select * from topic", null, Topic.class).isEmpty());
            assertNull(MyJDBCUtil.getSingleString("select username from user_info", null));
        });
        // The single row left shows the delete run while the database was down changed nothing.
        assertEquals(1, count("select count(1) from user_info"));
    }
}
