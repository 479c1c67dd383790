#!/usr/bin/env bash
# Brings up what the app needs on this machine: the Debian packages of the build, MariaDB with the app's database
# and schema, and the HTTPS stand-in server of stubs/. Installs and starts only what is missing.
set -euo pipefail
cd "$(dirname "$0")/.."

mariadb_up() { mysqladmin -uroot --connect-timeout=2 ping >/dev/null 2>&1; }

need=()
command -v aapt >/dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip >/dev/null || need+=(unzip)
command -v mvn >/dev/null || need+=(maven)
command -v keytool >/dev/null || need+=(openjdk-17-jdk-headless)
if ! mariadb_up && [ ! -x /usr/sbin/mariadbd ]; then need+=(mariadb-server mariadb-client); fi
if [ ${#need[@]} -gt 0 ]; then
    apt-get update -q
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q "${need[@]}"
fi

if ! mariadb_up; then
    mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
    start-stop-daemon --start --oknodo --background --exec /usr/sbin/mariadbd
    for _ in $(seq 60); do mariadb_up && break; sleep 1; done
    mariadb_up || { echo "MariaDB did not start" >&2; exit 1; }
fi
mysql -uroot <<'SQL'
CREATE DATABASE IF NOT EXISTS group5_5 CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS 'group5_5'@'localhost' IDENTIFIED BY 'group5_5';
CREATE USER IF NOT EXISTS 'group5_5'@'127.0.0.1' IDENTIFIED BY 'group5_5';
GRANT ALL ON group5_5.* TO 'group5_5'@'localhost';
GRANT ALL ON group5_5.* TO 'group5_5'@'127.0.0.1';
SQL
mysql -uroot group5_5 < src/main/sql/schema.sql

if [ ! -f stubs/.run/server.pid ] || ! kill -0 "$(cat stubs/.run/server.pid)" 2>/dev/null; then
    rm -f stubs/.run/server.pid
    mkdir -p stubs/.run
    setsid nohup java stubs/StubServer.java < /dev/null > stubs/.run/server.log 2>&1 &
    for _ in $(seq 60); do [ -f stubs/.run/server.pid ] && break; sleep 1; done
    [ -f stubs/.run/server.pid ] || { cat stubs/.run/server.log >&2; exit 1; }
fi
