/*
 * Reads the connection settings once when the class loads and opens a new connection for every
 * public call. Each call binds its arguments positionally and closes the statement and connection
 * through try-with-resources. query maps each row onto a new object by reflection, matching
 * camel-cased column labels to declared fields. execute, getSingleNum, getSingleString and
 * getMapString print any failure and return -1, null or an empty result instead. isExist lets
 * SQLException reach the caller. Callers must therefore tell a real 0 or empty result apart from
 * these failure values.
 */
package com.example.group5_5.utils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 数据库工具类。连接参数（url、user、password）读取自类路径下的 jdbc.properties，
 * 所有参数都通过 PreparedStatement 绑定。
 */
public class MyJDBCUtil {

    /**
     * Filled once by the static block; getConnection reads url, user and password from it on every
     * call.
     */
    private static final Properties PROPS = new Properties();

    static {
        // If loading or driver lookup fails, the error is only printed and class loading still
        // succeeds. The failure then shows up later as a failed getConnection. Because
        // Class.forName comes after load in the same try, a failed load also skips registering the
        // driver.
        try (InputStream in = MyJDBCUtil.class.getClassLoader().getResourceAsStream("jdbc.properties")) {
            PROPS.load(in);
            // 显式加载驱动（在 Robolectric 的类加载器中不会自动注册）
            Class.forName("org.mariadb.jdbc.Driver");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取数据库连接
     */
    public static Connection getConnection() throws SQLException {
        // Nothing is pooled, so each call opens a new connection and the caller must close it.
        // Every method in this class does so with try-with-resources.
        return DriverManager.getConnection(PROPS.getProperty("url"),
                PROPS.getProperty("user"), PROPS.getProperty("password"));
    }

    // 依次绑定参数，params 为 null 表示没有参数
    private static void setParams(PreparedStatement ps, Object[] params) throws SQLException {
        if (params == null) return;
        // JDBC parameter indexes start at 1, hence i + 1: params[0] binds the first "?", params[1]
        // the second.
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }

    // 列名转驼峰字段名，例如 module_id -> moduleId
    private static String toFieldName(String column) {
        // Traces "module_id" as follows: the letters m, o, d, u, l, e are copied, '_' sets the
        // flag, 'i' becomes 'I', and 'd' is copied, giving "moduleId". An underscore is never
        // copied, so "_x" gives "X", "a__b" gives "aB", and a trailing underscore just vanishes.
        StringBuilder sb = new StringBuilder();
        boolean upper = false;
        for (char ch : column.toCharArray()) {
            if (ch == '_') {
                upper = true;
            } else {
                sb.append(upper ? Character.toUpperCase(ch) : ch);
                upper = false;
            }
        }
        return sb.toString();
    }

    /**
     * 查询并把每一行映射为一个对象（列名对应驼峰字段名，没有对应字段的列忽略）
     *
     * @return 结果列表，查询失败时为空列表
     */
    public static <T> List<T> query(String sql, Object[] params, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            setParams(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData meta = rs.getMetaData();
                while (rs.next()) {
                    // This needs a no-argument constructor. For a class without one, such as
                    // UserFriend, the exception falls to the outer catch and the call returns an
                    // empty list.
                    T obj = clazz.getDeclaredConstructor().newInstance();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        Field field;
                        try {
                            // The column label is used, not the name, so an alias in the SQL picks
                            // the target field. getDeclaredField sees only fields declared in
                            // clazz itself, not inherited ones.
                            field = clazz.getDeclaredField(toFieldName(meta.getColumnLabel(i)));
                        } catch (NoSuchFieldException e) {
                            // A column without a matching field is skipped. Extra columns in a
                            // select therefore do no harm, and a misspelled alias silently leaves
                            // the field null.
                            continue;
                        }
                        field.setAccessible(true);
                        // The driver is asked to convert the value to the field's own type, for
                        // example an int column into Integer or a datetime column into Timestamp.
                        // A conversion it cannot make throws, and the whole query then yields an
                        // empty list.
                        field.set(obj, rs.getObject(i, field.getType()));
                    }
                    list.add(obj);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A new empty list is returned instead of the partly filled one. A failure after some
            // rows have been read therefore gives no rows at all, never a partial result.
            return new ArrayList<>();
        }
        return list;
    }

    /**
     * 执行增删改
     *
     * @return 受影响的行数，失败（连接失败、SQL错误等）返回 -1
     */
    public static int execute(String sql, Object[] params) {
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            setParams(ps, params);
            // This returns the update count. 0 means the statement matched no rows and differs
            // from the -1 returned on failure.
            return ps.executeUpdate();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 查询第一行第一列的整数值
     *
     * @return 没有结果返回 0，失败返回 -1
     */
    public static int getSingleNum(String sql, Object[] params) {
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            setParams(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // getInt gives 0 for SQL NULL. "select min(id)" on an empty table therefore
                    // returns 0, the same as when no row comes back.
                    return rs.getInt(1);
                }
                return 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * 查询第一行第一列的字符串值
     *
     * @return 没有结果或失败返回 null
     */
    public static String getSingleString(String sql, Object[] params) {
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            setParams(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    // getString gives null for SQL NULL. A NULL value, no row and a failure all
                    // look the same to the caller.
                    return rs.getString(1);
                }
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 查询两列，第一列为键，第二列为值
     *
     * @return 结果映射，失败时为空映射
     */
    public static Map<String, String> getMapString(String sql) {
        // This takes no parameters, so any value must already be written into the SQL. When two
        // rows share a first-column key, map.put keeps the later row's value.
        Map<String, String> map = new HashMap<>();
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql);
             ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                map.put(rs.getString(1), rs.getString(2));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return new HashMap<>();
        }
        return map;
    }

    /**
     * 判断查询结果是否存在
     *
     * @return true 表示至少有一行
     * @throws SQLException 连接或查询失败
     */
    public static boolean isExist(String sql, Object[] params) throws SQLException {
        // Unlike the other helpers, this catches nothing, so a caller can tell "no row" (false)
        // apart from a failed connection or query (an exception).
        try (Connection conn = getConnection(); PreparedStatement ps = conn.prepareStatement(sql)) {
            setParams(ps, params);
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next();
            }
        }
    }
}
