-- The stand-in permission service's data: a user holds a permission item on an entity (optionally within an app).
create table if not exists t_host_userperm (fuserid bigint, fappid varchar(100), fentitynum varchar(100), fpermitem varchar(50));
-- The stand-in field-permission rules: fields a user may not read on an entity.
create table if not exists t_host_fieldperm (fuserid bigint, fentitynum varchar(100), ffield varchar(100));
