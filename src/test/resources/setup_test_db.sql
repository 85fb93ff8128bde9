CREATE DATABASE IF NOT EXISTS bingo_test;
CREATE USER IF NOT EXISTS 'bingo_admin'@'localhost' IDENTIFIED BY 'bingo_admin';
GRANT ALL PRIVILEGES ON *.* TO 'bingo_admin'@'localhost' WITH GRANT OPTION;
