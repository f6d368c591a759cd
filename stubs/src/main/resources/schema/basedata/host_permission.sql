-- The stand-in permission services' data: a user holds a permission item on an entity (optionally only within an app
-- or an org).
create table if not exists t_host_userperm (fuserid bigint, forgid bigint, fappid varchar(100), fentity varchar(100), fpermitem varchar(50));
-- The stand-in field-permission rules: fields a user may not read on an entity.
create table if not exists t_host_fieldperm (fuserid bigint, fentity varchar(100), ffield varchar(100));
