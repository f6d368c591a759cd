-- The stand-in user settings: a user's saved setting (JSON) under a key, e.g. the columns of an entry grid.
create table if not exists t_host_usersetting (fuserid bigint, fkey varchar(200), fsetting varchar(4000));
