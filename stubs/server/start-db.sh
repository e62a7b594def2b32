#!/usr/bin/env bash
# Starts the local MariaDB that the backend stand-in uses and makes its database and user
# (garage / garage on localhost) if they are not there yet, and the tests' database garage_test
# afresh.
set -euo pipefail
service mariadb start >/dev/null
mysql -e "CREATE DATABASE IF NOT EXISTS garage;
          DROP DATABASE IF EXISTS garage_test;
          CREATE DATABASE garage_test;
          CREATE USER IF NOT EXISTS 'garage'@'localhost' IDENTIFIED BY 'garage';
          GRANT ALL ON garage.* TO 'garage'@'localhost';
          GRANT ALL ON garage_test.* TO 'garage'@'localhost';"
