-- Stand-in for the device's vnap_user.device table that ISysOptionSdk.execCertFun updates,
-- for a local MariaDB: mysql -u root < stubs/vnap_user.sql
CREATE DATABASE IF NOT EXISTS vnap_user;
CREATE TABLE IF NOT EXISTS vnap_user.device (
    id INT PRIMARY KEY,
    NAME VARCHAR(64),
    description VARCHAR(255),
    address VARCHAR(64),
    data_server VARCHAR(64)
);
INSERT IGNORE INTO vnap_user.device VALUES (1, '192_0_2_10', '192.0.2.10', '192.0.2.10', '192.0.2.10');
