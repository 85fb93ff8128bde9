-- The program's account. schema.SchemaManagerMysql runs this file first, connected as
-- the admin user to the database $service$, which must already exist.
-- A statement ends at a blank line or at a line starting with two dashes.
-- $user$, $password$ and $service$ are replaced with the values given in the login dialog.
CREATE USER IF NOT EXISTS '$user$'@'localhost' IDENTIFIED BY '$password$'

CREATE USER IF NOT EXISTS '$user$'@'%' IDENTIFIED BY '$password$'

-- A second run with a new password changes it.
ALTER USER '$user$'@'localhost' IDENTIFIED BY '$password$'

ALTER USER '$user$'@'%' IDENTIFIED BY '$password$'

GRANT ALL PRIVILEGES ON $service$.* TO '$user$'@'localhost'

GRANT ALL PRIVILEGES ON $service$.* TO '$user$'@'%'

FLUSH PRIVILEGES
