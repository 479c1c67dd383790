-- 论坛数据库表结构（MariaDB / MySQL，utf8mb4）
-- 删除模块会连带删除其话题，删除话题会连带删除其评论和回复，删除用户会连带删除其所有信息。
-- message_info.accept_uid 为 0 表示发给所有人，因此不设外键。

CREATE TABLE IF NOT EXISTS user_info (
    id              INT          NOT NULL AUTO_INCREMENT,
    username        VARCHAR(50)  NOT NULL,
    password        VARCHAR(255) NOT NULL COLLATE utf8mb4_bin,
    last_login_time DATETIME     NULL,
    PRIMARY KEY (id),
    UNIQUE KEY uk_user_info_username (username)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS user_detail (
    id           INT          NOT NULL AUTO_INCREMENT,
    uid          INT          NOT NULL,
    real_name    TEXT         NULL,
    user_brief   TEXT         NULL,
    gender       INT          NULL,
    home_address TEXT         NULL,
    phone        TEXT         NULL,
    PRIMARY KEY (id),
    CONSTRAINT fk_user_detail_uid FOREIGN KEY (uid) REFERENCES user_info (id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS user_friend (
    id         INT NOT NULL AUTO_INCREMENT,
    uid        INT NOT NULL,
    friend_uid INT NOT NULL,
    PRIMARY KEY (id),
    CONSTRAINT fk_user_friend_uid FOREIGN KEY (uid) REFERENCES user_info (id) ON DELETE CASCADE,
    CONSTRAINT fk_user_friend_friend_uid FOREIGN KEY (friend_uid) REFERENCES user_info (id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS course_discuss (
    id           INT      NOT NULL AUTO_INCREMENT,
    uid          INT      NOT NULL,
    content      TEXT     NULL,
    created_time DATETIME NULL,
    PRIMARY KEY (id),
    CONSTRAINT fk_course_discuss_uid FOREIGN KEY (uid) REFERENCES user_info (id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS feedback (
    id           INT          NOT NULL AUTO_INCREMENT,
    content      TEXT         NULL,
    contact_way  TEXT         NULL,
    created_time DATETIME     NULL,
    PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS file_info (
    id         INT          NOT NULL AUTO_INCREMENT,
    type       VARCHAR(50)  NULL,
    filename   VARCHAR(255) NULL,
    path       VARCHAR(255) NULL,
    apply_user VARCHAR(50)  NOT NULL,
    PRIMARY KEY (id),
    CONSTRAINT fk_file_info_apply_user FOREIGN KEY (apply_user) REFERENCES user_info (username) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS module (
    id           INT          NOT NULL AUTO_INCREMENT,
    master_uid   INT          NOT NULL,
    module_name  TEXT         NOT NULL,
    module_brief TEXT         NULL,
    top_topic_id INT          NULL,
    fans_id_str  TEXT         NULL,
    module_state VARCHAR(50)  NULL,
    PRIMARY KEY (id),
    CONSTRAINT fk_module_master_uid FOREIGN KEY (master_uid) REFERENCES user_info (id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS topic (
    id           INT          NOT NULL AUTO_INCREMENT,
    module_id    INT          NOT NULL,
    title        TEXT         NOT NULL,
    content      TEXT         NULL,
    like_num     TEXT         NOT NULL,
    publisher    VARCHAR(50)  NOT NULL,
    created_time DATETIME     NULL,
    PRIMARY KEY (id),
    CONSTRAINT fk_topic_module_id FOREIGN KEY (module_id) REFERENCES module (id) ON DELETE CASCADE,
    CONSTRAINT fk_topic_publisher FOREIGN KEY (publisher) REFERENCES user_info (username) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS comment (
    id           INT         NOT NULL AUTO_INCREMENT,
    topic_id     INT         NOT NULL,
    like_num     TEXT        NOT NULL,
    content      TEXT        NULL,
    comment_user VARCHAR(50) NOT NULL,
    created_time DATETIME    NULL,
    PRIMARY KEY (id),
    CONSTRAINT fk_comment_topic_id FOREIGN KEY (topic_id) REFERENCES topic (id) ON DELETE CASCADE,
    CONSTRAINT fk_comment_comment_user FOREIGN KEY (comment_user) REFERENCES user_info (username) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS comment_child (
    id                INT         NOT NULL AUTO_INCREMENT,
    topic_id          INT         NOT NULL,
    comment_parent_id INT         NOT NULL,
    like_num          TEXT        NOT NULL,
    content           TEXT        NULL,
    comment_user      VARCHAR(50) NOT NULL,
    created_time      DATETIME    NULL,
    PRIMARY KEY (id),
    CONSTRAINT fk_comment_child_topic_id FOREIGN KEY (topic_id) REFERENCES topic (id) ON DELETE CASCADE,
    CONSTRAINT fk_comment_child_parent_id FOREIGN KEY (comment_parent_id) REFERENCES comment (id) ON DELETE CASCADE,
    CONSTRAINT fk_comment_child_comment_user FOREIGN KEY (comment_user) REFERENCES user_info (username) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS message_info (
    id           INT         NOT NULL AUTO_INCREMENT,
    content      TEXT        NULL,
    created_time DATETIME    NULL,
    accept_uid   INT         NOT NULL DEFAULT 0,
    admin_name   VARCHAR(50) NOT NULL,
    PRIMARY KEY (id),
    KEY idx_message_info_accept_uid (accept_uid),
    CONSTRAINT fk_message_info_admin_name FOREIGN KEY (admin_name) REFERENCES user_info (username) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS admin_info (
    admin_uid   INT         NOT NULL,
    admin_type  VARCHAR(50) NULL,
    admin_power INT         NULL,
    PRIMARY KEY (admin_uid),
    CONSTRAINT fk_admin_info_admin_uid FOREIGN KEY (admin_uid) REFERENCES user_info (id) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE IF NOT EXISTS user_favorite (
    id         INT         NOT NULL AUTO_INCREMENT,
    target_id  INT         NOT NULL,
    apply_user VARCHAR(50) NOT NULL,
    PRIMARY KEY (id),
    CONSTRAINT fk_user_favorite_target_id FOREIGN KEY (target_id) REFERENCES topic (id) ON DELETE CASCADE,
    CONSTRAINT fk_user_favorite_apply_user FOREIGN KEY (apply_user) REFERENCES user_info (username) ON DELETE CASCADE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
